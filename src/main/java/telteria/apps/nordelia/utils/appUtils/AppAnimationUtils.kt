/*
 * Fades a view in or out over 200 ms with the YoYo library. Visibility is toggled so the view is
 * shown when a fade-in starts and removed from layout after a fade-out.
 */
package telteria.apps.nordelia.utils.appUtils

import android.animation.Animator
import android.view.View
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

object AppAnimationUtils  {

    /**
     * True plays FadeIn and false plays FadeOut. The call returns at once, and the visibility
     * change happens later in the listener.
     */
    fun animateViewFadeInFadeOut(view: View, fadeIn: Boolean){
        println("AppAnimationUtils.")
        if (fadeIn){
            YoYo.with(Techniques.FadeIn)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}
                        // Setting VISIBLE at start lets a view that was GONE be seen while it
                        // fades in.
                        override fun onAnimationStart(animation: Animator?) {
                            if (view != null) {
                                view.visibility = View.VISIBLE
                            }
                        }
                    })
                    .duration(200L)
                    .playOn(view)
        }else {
            YoYo.with(Techniques.FadeOut)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                        // GONE is set only when the fade-out ends, so the view stays visible while
                        // fading and then stops taking layout space. A cancelled fade-out leaves
                        // it visible.
                        override fun onAnimationEnd(animation: Animator?) {
                            if (view != null) {
                                view.visibility = View.GONE
                            }
                        }
                    })
                    .duration(200L)
                    .playOn(view)

        }
    }

}
