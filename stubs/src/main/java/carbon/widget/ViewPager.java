// Stand-in for Carbon's ViewPager: only the members this app calls (none beyond androidx.viewpager.widget.ViewPager's).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
