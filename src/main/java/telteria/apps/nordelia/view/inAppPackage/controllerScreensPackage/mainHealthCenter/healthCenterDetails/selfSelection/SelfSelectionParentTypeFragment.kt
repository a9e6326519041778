/*
 * Shows a titled two-column grid of Feed items taken from its arguments, and opens a sub-category
 * screen for an item when it is tapped. onViewCreated reads the argument bundle first, then init
 * sets the header text and setUpAdapter builds the grid, because both depend on the values just
 * read. A tap goes through the adapter callback to openChaptersView. That method hands the tapped
 * item's children, the selection count, the doctor content and the item's title to a
 * SelfSelectionSubCategoryFragment stacked above this one.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomRecyclerView.CustomRecyclerView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.adapter.CategoryViewAdapter

import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

class SelfSelectionParentTypeFragment : BaseView() {

    var adapter: CategoryViewAdapter? = null

    var subTopicSelected: Int? = null
    var title: String? = null
    private lateinit var allItems: ArrayList<ChannelModel>
    /**
     * Replaced by the selectedModels argument in onViewCreated, and reset to an empty list when
     * that argument is absent.
     */
    var selectedData: ArrayList<Feed>? = ArrayList<Feed>()
    var mGridLayoutManager: GridLayoutManager? = null


    /**
     * Items shown in the grid; it starts empty and is replaced by the CHANNELS_MODELS argument
     * before the adapter is built.
     */
    private var allSurgeries: ArrayList<Feed> = arrayListOf()

    private var requestOptions = RequestOptions()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(telteria.apps.nordelia.R.layout.fragment_self_select, container, false)
    }

    private var searchShowing = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { GeneralUtils.changeStatusBarColor(it, ContextCompat.getColor(activity!!, R.color.background)) }

        // Only selectedModels is cast as nullable. A missing CHANNELS_MODELS, SELECTIONCOUNT,
        // title or doctorModel argument makes its non-null cast throw here.
        allSurgeries = arguments?.getSerializable("CHANNELS_MODELS") as ArrayList<Feed>
        subTopicSelected = arguments?.getSerializable("SELECTIONCOUNT") as Int
        selectedData = arguments?.getSerializable("selectedModels") as ArrayList<Feed>?
        title = arguments?.getSerializable("title") as String
        if (selectedData == null) {
            selectedData = ArrayList<Feed>()
        }
        doctorContent = arguments?.getSerializable("doctorModel") as DoctorContent

        // Runs after the arguments are read because init uses title and setUpAdapter uses
        // allSurgeries; both look up child views of the view returned by onCreateView.
        init()
        setUpAdapter()
    }

    var doctorContent: DoctorContent? = null

    private fun init() {
        mGridLayoutManager = GridLayoutManager(context, 3)
        // view is null until onCreateView returns, and the let skips the header update in that
        // case.
        view?.let {
            val title = it.findViewById<CustomTextViewBold>(R.id.descoverTxt)
            title.text = this.title

            val title2 = it.findViewById<CustomTextView>(R.id.descoverTxt2)
            // Hides the second text line so only the title shows above the grid.
            title2.visibility = View.GONE
        }
    }

    private fun setUpAdapter() {
        // Two cells per row, so for example five items fill three rows and the last row holds one
        // cell.
        view!!.findViewById<CustomRecyclerView>(R.id.listOfFeedsRecyclerView).layoutManager = GridLayoutManager(context, 2)
        adapter = CategoryViewAdapter(
            context!!,
            allSurgeries,
            object :
                    CategoryViewAdapter.OnItemClicked {
                // The position argument is ignored; the tapped Feed alone decides which
                // sub-category screen opens.
                override fun onFeatureContentClicked(channelModel: Feed,position:Int) {
                    openChaptersView(channelModel)

                    Log.d("onClickParent","ccccc")
                }
            })
        view!!.findViewById<CustomRecyclerView>(R.id.listOfFeedsRecyclerView).adapter = adapter
    }

    /**
     * Builds the sub-category fragment's arguments from the tapped item and this screen's own
     * state, then shows it in innerScreenFrameLayout.
     */
    fun openChaptersView(channelModel: Feed) {
        val fragmentTransaction: SelfSelectionSubCategoryFragment =
                SelfSelectionSubCategoryFragment()
        val args = Bundle()
        // The tapped item's children become the next screen's CHANNELS_MODELS, so that screen
        // lists one level further down.
        args.putSerializable("CHANNELS_MODELS", channelModel.children)
        args.putSerializable("SELECTIONCOUNT", subTopicSelected)
        args.putSerializable("doctorModel", doctorContent)
        args.putSerializable("title", channelModel.title)
        fragmentTransaction.arguments = args
        val fragmentManager: FragmentManager = fragmentManager!!
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        // add keeps this fragment and its view in place underneath, and popping the back-stack
        // entry removes only the sub-category screen, which shows this grid again.
        ft.add(
            R.id.innerScreenFrameLayout,
            fragmentTransaction,
            SelfSelectionSubCategoryFragment::class.java.name
        )
        ft.addToBackStack(SelfSelectionSubCategoryFragment::class.java.name)
        // commitAllowingStateLoss still commits after the activity has saved its state, and that
        // change can be lost if the activity is recreated. executePendingTransactions then applies
        // it at once rather than on a later main-loop pass.
        ft.commitAllowingStateLoss()
        this.fragmentManager!!.executePendingTransactions()
    }

    /**
     * This override and the two after it only print a trace line to standard output after calling
     * super.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        println("SELF: SelfSelectionParentTypeFragment.onAttach")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        println("SELF: SelfSelectionParentTypeFragment.onViewStateRestored")
    }

    override fun onResume() {
        super.onResume()
        println("SELF: SelfSelectionParentTypeFragment.onResume")
    }
}
