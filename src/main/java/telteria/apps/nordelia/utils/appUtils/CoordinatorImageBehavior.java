/*
 * Resizes and moves a LinearLayout holding an image as a sibling AppBarLayout collapses inside a
 * CoordinatorLayout. On the first dependency change it records the child's starting size and
 * position and the app bar's height. Each later change turns the app bar's offset into a
 * percentage of its travel. That percentage scales the outer size, the inner ImageView's size and
 * top margin, and the x and y position linearly from their start values toward the final values
 * read from XML.
 */
package telteria.apps.nordelia.utils.appUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import telteria.apps.nordelia.R;

public class CoordinatorImageBehavior extends CoordinatorLayout.Behavior<LinearLayout> {
    /**
     * Guards initProperties so start values are captured once, before this behavior has changed
     * the child.
     */
    private boolean initialised = false;
    private int startYPositionImage;
    private int startXPositionImage;
    private int startToolbarHeight;
    private int startHeight;


    private float amountToMoveXPosition;
    private float amountToMoveYPosition;
    private float amountOfToolbarToMove;
    private float amountOfImageToReduce;
    private float amountOfInnerImageToReduce;

    private float marginTop;
    private float innerWidth;
    private float innerFinalWidth;
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;
    private float amountOfInnerMariginImageToReduce;


    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Multiplies by the system display density, not the view's own context density; used for the
     * inner image's top margin.
     */
    public static double dpToPx(double dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }


    public CoordinatorImageBehavior(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable array; with null attrs every final
        // dimension stays 0, so at full collapse the child reaches zero size and the origin.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordiatorImageBehavior);

            marginTop = a.getDimension(6, 0);

            innerWidth = a.getDimension(5, 0);
            innerFinalWidth = a.getDimension(4, 0);

            finalXPosition = a.getDimension(2, 0);
            finalYPosition = a.getDimension(3, 0);

            finalHeight = a.getDimension(0, 0);
            finalToolbarHeight = a.getDimension(1, 0);

            a.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        initProperties(child, dependency);

        // Adding the app bar's y offset, which is negative once it has moved up, gives its visible
        // height; the clamp below stops it at the final toolbar height.
        float currentToolBarHeight = startToolbarHeight + dependency.getY();

        if (currentToolBarHeight < finalToolbarHeight) {
            currentToolBarHeight = finalToolbarHeight;
        }

        // Example: start height 600 and final 200 give 400 of travel; at getY -100 the height is
        // 500 and percentage 25, and at getY -500 the clamp to 200 gives 100.
        float percentage = ((startToolbarHeight - currentToolBarHeight) * 100) / amountOfToolbarToMove;

        // Example: a 300 px child with finalHeight 100 reduces by 200 * 25 / 100 = 50 and is laid
        // out 250 square.
        float reduceAmount = (amountOfImageToReduce * percentage) / 100;

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        lp.width = (int) (startHeight - reduceAmount);
        lp.height = (int) (startHeight - reduceAmount);
        child.setLayoutParams(lp);


        float reduceInnerImageAmount = (amountOfInnerImageToReduce * percentage) / 100;
        float reduceInnerMarginImageAmount = (amountOfInnerMariginImageToReduce * percentage) / 100;


        // The child's first child must be an ImageView with LinearLayout params, or these casts
        // throw.
        ImageView imageView = (ImageView) child.getChildAt(0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();


        lp1.width = (int) (innerWidth - reduceInnerImageAmount);
        lp1.height = (int) (innerWidth - reduceInnerImageAmount);
        // The margin falls from 10 dp at 0 percent to 4.5 dp at 100 percent, since its reduction
        // range is the gap between those two values.
        lp1.topMargin = (int) (dpToPx(10) - reduceInnerMarginImageAmount);
        System.out.println("CoordiatorImageBehavior.onDependentViewChanged: =" + lp1.topMargin);


        imageView.setLayoutParams(lp1);


        float reducePositionXAmount = (amountToMoveXPosition * percentage) / 100;
        float reducePositionYAmount = (amountToMoveYPosition * percentage) / 100;

        // At 100 percent the subtraction lands exactly on finalXPosition and finalYPosition.
        child.setX(startXPositionImage - reducePositionXAmount);
        child.setY(startYPositionImage - reducePositionYAmount);

        // Returning true tells CoordinatorLayout that the child's size or position was changed.
        return true;
    }


    private void initProperties(LinearLayout child, View dependency) {
        if (!initialised) {
            // Taken from the first call only; later calls would see the child already shrunk and
            // moved by this behavior.
            startHeight = child.getHeight();
            startXPositionImage = (int) child.getX();
            startYPositionImage = (int) child.getY();

            startToolbarHeight = dependency.getHeight();
            amountOfToolbarToMove = startToolbarHeight - finalToolbarHeight;

            amountOfImageToReduce = startHeight - finalHeight;
            amountOfInnerImageToReduce = innerWidth - innerFinalWidth;
            amountOfInnerMariginImageToReduce = (float) (dpToPx(10) - dpToPx(4.5));


            amountToMoveXPosition = startXPositionImage - finalXPosition;
            amountToMoveYPosition = startYPositionImage - finalYPosition;

            initialised = true;
        }
    }


}
