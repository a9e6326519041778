/*
 * A search screen that fills its field from the "key" argument and lists publications from
 * SearchResultViewModel through a FeedListAdapter. The adapter calls back into this fragment when
 * an item is liked, favored, shared or opened. Like and favorite requests go to
 * FeedViewModel.action along with the row position. The actionsResult observer then sets the
 * matching flag on that row and redraws it. init runs after the observer is registered and must
 * assign adapter before the first result arrives. Submitting a non-empty query only shows it in a
 * toast, and emptying the field hides the keyboard and navigates back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomEditText
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment

import nordelia.telteria.net.service.store.models.Feed

class SearchResultView : BaseView(), FeedInterface {
    /**
     * Built directly with the host activity on first use, which is in init when the adapter is
     * created.
     */
    private val viewModel by lazy { SearchResultViewModel(activity!!) }
    private lateinit var adapter: FeedListAdapter
    /**
     * Falls back to an empty string only when the fragment has no arguments bundle at all.
     */
    private val key by lazy { if (arguments != null) arguments!!.getString("key") else "" }
    /**
     * Each read asks ViewModelProviders again, which returns the same instance scoped to this
     * fragment, so the observer and the action calls below share one LiveData.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The result is read back from actionsResult rather than from the lambda parameter. It is
        // applied only when error is null: first is the adapter position and second is the action
        // code.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if (feedViewModel.actionsResult.value?.error == null) {
                val position = feedViewModel.actionsResult.value!!.result!!.first
                // Action codes other than these four are ignored. For example, the pair (3,
                // LIKE_ACTION) marks row 3 as liked and redraws only that row.
                when (feedViewModel.actionsResult.value!!.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        // If getItem returns null, the flag is skipped but the row is still
                        // notified.
                        adapter.getItem(position)?.likedByMe = true
                        adapter.notifyItemChanged(position)
                    }
                    FeedViewModel.UNLIKE_ACTION -> {
                        adapter.getItem(position)?.likedByMe = false
                        adapter.notifyItemChanged(position)
                    }
                    FeedViewModel.FAVORITE_ACTION -> {
                        adapter.getItem(position)?.favoredByMe = true
                        adapter.notifyItemChanged(position)
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        adapter.getItem(position)?.favoredByMe = false
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })


        init()
    }


    private fun init() {
        // The text is set before the TextWatcher below is attached, so an empty key does not
        // trigger the empty-text back navigation.
        requireView().findViewById<CustomEditText>(R.id.et_search).setText(key)
        requireView().findViewById<ImageView>(R.id.back_image).setOnClickListener {
            activity!!.onBackPressed()
        }
        // A search action is consumed (true) even when the text is empty, so nothing else handles
        // it.
        requireView().findViewById<CustomEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    var searchString =
                        requireView().findViewById<CustomEditText>(R.id.et_search).textAsString
                    if (searchString.isNotEmpty()) {
                        performSearch(searchString)
                    }
                    true
                }
                else -> false
            }
        }
        requireView().findViewById<CustomEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Reaching zero length, including through the clear button, hides the keyboard and
            // leaves the screen. Any other length shows the clear button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length == 0) {
                    requireView().findViewById<ImageView>(R.id.clear_button)?.visibility =
                        View.GONE
                    GeneralUtils.hideKeyboard(activity!! as AppCompatActivity)
                    activity?.onBackPressed()
                } else
                    requireView().findViewById<ImageView>(R.id.clear_button)?.visibility =
                        View.VISIBLE
            }
        })


        // A background overlay is visible only while the field has focus, and tapping it clears
        // focus again.
        requireView().findViewById<CustomEditText>(R.id.et_search).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                requireView().findViewById<RelativeLayout>(R.id.background).visibility =
                    View.VISIBLE
            else
                requireView().findViewById<RelativeLayout>(R.id.background).visibility =
                    View.GONE

        }

        // Index 2 is the right drawable in the left, top, right, bottom order of
        // getCompoundDrawables. With getRight at 1000 and a drawable width of 64, an up event at
        // rawX 936 or more counts as a tap on the icon.
        requireView().findViewById<CustomEditText>(R.id.et_search).setOnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2

            if (event.action == MotionEvent.ACTION_UP) {
                // Search when the tap lands on the right-hand drawable
                if (event.rawX >= (requireView().findViewById<CustomEditText>(R.id.et_search)
                        .getRight() - requireView().findViewById<CustomEditText>(R.id.et_search)
                        .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())
                ) {
                    val searchString =
                        requireView().findViewById<CustomEditText>(R.id.et_search).textAsString

                    if (searchString.isNotEmpty()) {
                        performSearch(searchString)
                    }


                    // Consuming the up event stops the field from handling that tap. Other events
                    // return false and behave normally.
                    true
                } else
                    false
            } else
                false


        }

        requireView().findViewById<RelativeLayout>(R.id.background).setOnClickListener {

            requireView().findViewById<CustomEditText>(R.id.et_search).clearFocus()

            GeneralUtils.hideKeyboard(activity!! as AppCompatActivity)
        }

        requireView().findViewById<ImageView>(R.id.clear_button).setOnClickListener {
            requireView().findViewById<CustomEditText>(R.id.et_search).setText("")
        }

        requireView().findViewById<RecyclerView>(R.id.publication_list).layoutManager =
            LinearLayoutManager(activity)
        // Passing this as the FeedInterface routes item clicks, likes, favorites, share and
        // more-options back to the overrides below.
        adapter = FeedListAdapter(viewModel.getPublicationSearch(), activity!!, 0, this, true)
        // Change animations are turned off next, so the notifyItemChanged calls from the observer
        // redraw the row in place.
        requireView().findViewById<RecyclerView>(R.id.publication_list).adapter = adapter

            (requireView().findViewById<RecyclerView>(R.id.publication_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // store_list only receives a layout manager here and no adapter.
        requireView().findViewById<RecyclerView>(R.id.store_list).layoutManager =
            LinearLayoutManager(activity)

    }

    private fun performSearch(searchString: String) {

// The query is shown in a long toast; no request is made.
Toast.makeText(activity!!,searchString, Toast.LENGTH_LONG).show()

    }

    override fun onPostClicked(item: Feed, position: Int) {

        // Both article types open ArticleFragment, and every other type opens
        // VideoArticleFragment.
        val fragment: BaseView =
            if (item.typeInt == Feed.TYPE_ARTICLE || item.typeInt == Feed.TYPE_ARTICLE_IMAGE)
                ArticleFragment()
            else
                VideoArticleFragment()


        val bundle = Bundle()
        // The whole Feed travels as a Serializable under "post" to the full-screen fragment added
        // by the host BaseActivity.
        bundle.putSerializable("post", item)
        (activity as BaseActivity).addFullScreenFragment(
            fragment, bundle
        )

    }


    /**
     * The position goes along with the id so the observer in onViewCreated can update the same row
     * when the result comes back.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position, "feed")
    }

    /**
     * Removes the favorite mark; the observer clears favoredByMe at postion on success.
     */
    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, postion, "feed")
    }


    /**
     * A successful LIKE_ACTION sets likedByMe on the row at position.
     */
    override fun likeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.LIKE_ACTION, position, "feed")
    }

    /**
     * A successful UNLIKE_ACTION clears likedByMe on the row at position.
     */
    override fun dislikeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "feed")
    }

    override fun share(feedModel: Feed, position: Int) {
        // Sharing goes straight to GeneralUtils and does not update any row.
        GeneralUtils.shareContent(context!!, feedModel)
    }

    override fun moreOption(feedModel: Feed, position: Int, view: View) {
        // The context is cast to Activity, and the dialog receives this fragment so its choices
        // can call back into the overrides above.
        GeneralUtils.showOptionDialog((context as Activity?)!!, feedModel, position, this).show()
    }
}
