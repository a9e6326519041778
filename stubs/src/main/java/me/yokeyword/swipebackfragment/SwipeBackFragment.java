// Stand-in for SwipeBackFragment's SwipeBackFragment: only the members this app calls.
package me.yokeyword.swipebackfragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackFragment() {
    }

    /** Wraps the fragment's view in the swipe-back layout; return the result from onCreateView. */
    protected View attachToSwipeBack(View view) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.attach(this, view);
        return layout;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(requireContext());
        }
        return swipeBackLayout;
    }
}
