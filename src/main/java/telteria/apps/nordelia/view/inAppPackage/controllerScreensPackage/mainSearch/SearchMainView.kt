/*
 * Runs a search screen that lists recent searches and trending terms from SearchViewModel and
 * opens a result screen for a chosen or typed query. init wires every view and listener once the
 * view exists; performSearch records the key, rebuilds the recent list, clears the field and
 * pushes SearchResultView through HomeScreenView.addFragment. While the search field has focus, a
 * background overlay and a cancel button are shown, and onBack hides them first, consuming the
 * back press. The single adapter field is shared by both lists, so it holds whichever
 * SearchAdapter was built last.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.search_main_view_layout.view.*
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.GraphicsUtil
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView

@ALayoutableView(layoutId = R.layout.search_main_view_layout)
class SearchMainView : BaseView() {

    /**
     * Lazy, so the activity cast runs on first use in init, after the view is created; before the
     * fragment is attached, activity is null and the cast would throw.
     */
    private val viewModel: SearchViewModel by lazy { SearchViewModel(activity as Context) }
    /**
     * Both lists assign this field, so with both lists shown it ends up holding the trending
     * adapter until performSearch replaces it with a new recent-searches adapter.
     */
    private lateinit var adapter: SearchAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the status bar to the screen's background colour; skipped when the fragment has no
        // activity.
        activity?.let { GeneralUtils.changeStatusBarColor(it, ContextCompat.getColor(it, R.color.background)) }
        init()
    }

    private fun init(){
        /**
         *  initialise recent search list
         */
        val search = viewModel.getSearch()
        // With no history, the recent header, list and clear-all button are hidden, and trending
        // loses its top margin so it sits at the top of the screen.
        if (search.isEmpty()) {
            requireView().rv_searches_list.visibility = View.GONE
            requireView().clear_all.visibility = View.GONE
            requireView().recent_searches.visibility = View.GONE
            (requireView().trending.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 0
                // Assigning the params back makes the view request a new layout; changing the
                // margin on the object alone would not redraw it.
                requireView().trending.layoutParams = this
            }
        }else {
            (requireView().trending.layoutParams as LinearLayout.LayoutParams).apply {
                // With history shown, trending gets a 32dp gap, converted to pixels, below the
                // recent list.
                topMargin = GraphicsUtil.pxFromDp(32f, activity as Context)
                requireView().trending.layoutParams = this
            }
            requireView().rv_searches_list.visibility = View.VISIBLE
            requireView().clear_all.visibility = View.VISIBLE
            requireView().recent_searches.visibility = View.VISIBLE
            requireView().rv_searches_list.apply {
                layoutManager = LinearLayoutManager(activity)
                // The qualified name targets the fragment's field, because inside apply a bare
                // adapter means the RecyclerView's own property, which the next assignment sets.
                this@SearchMainView.adapter = SearchAdapter(
                    activity as Context, search,
                    object: OnSearchItemClicked{
                        override fun onSearchClicked(item: String, position: Int) {
                            // Tapping a recent entry runs the same path as typing it, so it is
                            // added to history again.
                            performSearch(item)
                        }
                    })
                adapter = this@SearchMainView.adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        // close_view is looked up with a safe call and gets its listener whether or not recent
        // searches exist.
        requireView().close_view?.setOnClickListener {
            // The overlay is dismissed first; only when onBack reports nothing to close does the
            // activity handle back.
            if (!onBack()) activity?.onBackPressed()
        }
        /**
         * initialise trending list
         */
        val trending = viewModel.getTrending()
        // With no trending terms, both the trending header and its list are hidden.
        if (trending.isEmpty()) {
            requireView().trending.visibility = View.GONE
            requireView().rv_trending_list.visibility = View.GONE
        }else {
            requireView().trending.visibility = View.VISIBLE
            requireView().rv_trending_list.visibility = View.VISIBLE
            requireView().rv_trending_list.apply {
                layoutManager = LinearLayoutManager(activity)
                this@SearchMainView.adapter = SearchAdapter(activity as Context, trending,
                    object: OnSearchItemClicked{
                        override fun onSearchClicked(item: String, position: Int) {
                            performSearch(item)
                        }
                    }
                )
                adapter = this@SearchMainView.adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }

        /**
         * initialise search key on done click
         */
        requireView().et_search.setOnEditorActionListener(object: android.widget.TextView.OnEditorActionListener {
            override fun onEditorAction(v: android.widget.TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled; an empty query is still consumed
                // but does nothing, and any other action returns false so default handling
                // applies.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    val query = requireView().et_search.getTextAsString()
                    if (query.isNotEmpty())
                        performSearch(query)
                    return true
                }
                return false
            }
        })
        /**
         * initialise on focus change
         */
        requireView().et_search.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // The overlay and cancel button exist only while the field has focus, so clearing
                // focus anywhere hides them.
                requireView().findViewById<RelativeLayout>(R.id.background).visibility = View.VISIBLE
                requireView().cancel.visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.background).visibility = View.GONE
                requireView().cancel.visibility = View.GONE
            }
        }
        /**
         * initialise on touch
         */
        requireView().et_search.setOnTouchListener(object : android.view.View.OnTouchListener {
            override fun onTouch(v: android.view.View, event: android.view.MotionEvent): Boolean {
                if (event.action == android.view.MotionEvent.ACTION_UP) {
                    // touch on the right-hand drawable triggers the search
                    if (event.rawX >= (requireView().et_search.right - requireView().et_search.compoundDrawables[2].bounds.width() - 50)) {
                        val query = requireView().et_search.getTextAsString()
                        if (query.isNotEmpty())
                            performSearch(query)
                        return true
                    }
                }
                // Other touches fall through, so the field still gains focus and places the cursor
                // normally.
                return false
            }
        })
        /**
         * initialise background on click
         */
        requireView().findViewById<RelativeLayout>(R.id.background).setOnClickListener {
            // Clearing focus triggers the focus listener, which hides this overlay and the cancel
            // button.
            requireView().et_search.clearFocus()
            GeneralUtils.hideKeyboard(activity as AppCompatActivity)
        }
        /**
         * initialise cancel on click
         */
        requireView().cancel.setOnClickListener {
            // Empties the field, then drops focus, which hides the overlay and cancel button
            // through the focus listener.
            requireView().et_search.setText("")
            requireView().et_search.clearFocus()
            GeneralUtils.hideKeyboard(activity as AppCompatActivity)
        }
        /**
         * initialise clear all on click
         */
        requireView().clear_all.setOnClickListener {
            // Wipes stored history, then applies the same empty-state layout that init uses.
            viewModel.clearSearchHistory()
            requireView().rv_searches_list.visibility = View.GONE
            requireView().clear_all.visibility = View.GONE
            requireView().recent_searches.visibility = View.GONE
            (requireView().trending.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 0
                requireView().trending.layoutParams = this
            }
        }

    }

    private fun performSearch(key: String) {
        // The key is stored before the history is read back, so the rebuilt recent list already
        // contains it.
        GeneralUtils.hideKeyboard(activity as AppCompatActivity)
        viewModel.addSearchKey(key)
        val query = viewModel.getSearch()
        if (query.isEmpty()) {
            requireView().rv_searches_list.visibility = View.GONE
            requireView().clear_all.visibility = View.GONE
            requireView().recent_searches.visibility = View.GONE
            (requireView().trending.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 0
                requireView().trending.layoutParams = this
            }
        }else {
            (requireView().trending.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = GraphicsUtil.pxFromDp(32f, activity as Context)
                requireView().trending.layoutParams = this
            }
            requireView().rv_searches_list.visibility = View.VISIBLE
            requireView().clear_all.visibility = View.VISIBLE
            requireView().recent_searches.visibility = View.VISIBLE
            requireView().rv_searches_list.apply {
                layoutManager = LinearLayoutManager(activity)
                this@SearchMainView.adapter = SearchAdapter(
                    activity as Context, query,
                    object: OnSearchItemClicked{
                        override fun onSearchClicked(item: String, position: Int) {
                            performSearch(item)
                        }
                    })
                adapter = this@SearchMainView.adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        // Clears the field before navigating, so returning to this screen shows an empty search
        // box.
        requireView().et_search.setText("")
        val bundle = Bundle()
        // The result screen receives the query under the "key" argument.
        bundle.putString("key", key)
        HomeScreenView.addFragment(SearchResultView(), bundle)
    }

    override fun onBack(): Boolean {
        // Returns true and hides the overlay when it is showing; otherwise returns false so the
        // caller's back handling proceeds.
        if (requireView().findViewById<RelativeLayout>(R.id.background).visibility == View.VISIBLE) {
            requireView().findViewById<RelativeLayout>(R.id.background).visibility = View.GONE
            requireView().cancel.visibility = View.GONE
            requireView().et_search.clearFocus()
            GeneralUtils.hideKeyboard(activity as AppCompatActivity)
            return true
        }
        return false
    }

}
