/*
 * Wraps a RecyclerView so a list can be pulled down to refresh and shows a centered text when the
 * list has no items. The constructor builds the list and the text in one frame. setIAdapter hooks
 * an observer onto the adapter so that inserts, removals and full changes re-check the item count.
 * The other methods pass calls through to the inner RecyclerView.
 */
package telteria.apps.nordelia.utils.customViews.CustomRecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh list: a RecyclerView inside a SwipeRefreshLayout, with a text shown in its
 * place while the adapter set by setIAdapter has no items. setRefreshing and setOnRefreshListener
 * come from SwipeRefreshLayout.
 */
public class CustomRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;

    private final TextView emptyView;

    private RecyclerView.Adapter<?> observedAdapter;

    /**
     * Item changes and moves leave the count as it is, so only these three events can switch the
     * empty text.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * The list and the text share one FrameLayout, so the SwipeRefreshLayout has a single content
     * child. The text is added second and so draws over the list.
     */
    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the adapter and the text shown while it is empty.
     */
    public void setIAdapter(RecyclerView.Adapter<?> adapter, String emptyText) {
        emptyView.setText(emptyText);
        // The old adapter is unhooked first, so its later changes cannot toggle the text meant for
        // the new one.
        if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(emptyObserver);
        observedAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(emptyObserver);
        recyclerView.setAdapter(adapter);
        // Registering an observer fires no event, so the current count is checked once here. An
        // adapter that starts empty shows the text at once.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // With no adapter the text stays hidden; it appears only for an adapter holding zero
        // items.
        boolean empty = observedAdapter != null && observedAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    /**
     * No observer is attached here, so the empty text keeps whatever visibility it last had.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * The pull gesture starts a refresh only when the list is at its top.
     */
    @Override
    public boolean canChildScrollUp() {
        // A value of -1 asks about scrolling toward the top, so any list scrolled down blocks the
        // refresh pull.
        return recyclerView.canScrollVertically(-1);
    }
}
