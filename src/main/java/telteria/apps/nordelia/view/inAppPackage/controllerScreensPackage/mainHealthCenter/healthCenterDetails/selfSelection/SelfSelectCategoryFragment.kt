/*
 * Shows a doctor's header and the user's currently subscribed self-selection topics for that
 * doctor, lets the user drop topics, and opens two grouped sub-screens. onViewCreated reads the
 * cached profile and the doctor argument, fills the header, attaches the observer and starts the
 * load; each result goes through bindData, which splits the tree into two grouped lists and
 * collects subscribed children into selectedData for the adapter. Removing a topic moves it into
 * unSelectedData before the whole selection is sent to the server; a failure moves it back through
 * addSelected. EventBus events, received only between onStart and onStop, let other screens add or
 * remove topics through the same methods, so both counters stay in step.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.events.SelfSelectSelectionChanged
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.OnSubscribtionInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.SelectedCategoryAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details.PrescriptionCategoriesViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionAdapter.CategorySelfSelectListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Subscriptions
import nordelia.telteria.net.service.store.models.SubscriptionsCategory
import nordelia.telteria.net.service.store.models.UnSubscriptionsCategory
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse
import nordelia.telteria.net.service.store.response.SubscriptionResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Nearly every method looks up widgets through requireView(), so they must only run while the
 * fragment has a view.
 */
class SelfSelectCategoryFragment : BaseView() {


    var data: java.util.ArrayList<Feed> = ArrayList()
    /**
     * Children of the loaded categories that currently carry a subscription; the adapter shows
     * this list directly, so any change needs notifyDataSetChanged. Items move between this list
     * and unSelectedData as topics are removed or re-added.
     */
    var selectedData: java.util.ArrayList<Feed> = ArrayList()
    /**
     * Topics removed in this session; getSubscribtion turns those that still hold a subscription
     * into unsubscribe entries.
     */
    var unSelectedData: java.util.ArrayList<Feed> = ArrayList()
    private var adapter: CategorySelfSelectListAdapter?=null
    var mLayoutManager: LinearLayoutManager? = null
    var mGridLayoutManager: GridLayoutManager? = null
    /**
     * Top-level feeds whose parentId matches one fixed value, passed to the surgeries sub-screen;
     * chronicDiseases holds those matching another value and goes to the channels sub-screen.
     */
    var surgeryData:java.util.ArrayList<Feed> = ArrayList()
    var chronicDiseases:java.util.ArrayList<Feed> = ArrayList()
    private var requestOptions = RequestOptions()
    /**
     * Counter shown in count2; set from the server's subscription_count, then moved by addSelected
     * and removeSelected.
     */
    var subTopicSelected = 0
    var user: UserProfileResponse? = null
    var doctorContent: DoctorContent? = null
    /**
     * Kept between 0 and self_enrollment_count by addSelected and removeSelected, and copied into
     * doctorContent.poc.subscription_count after each change so the shared doctor model follows
     * the screen.
     */
    var subscriptionCount = 0
    /**
     * Last response from the view model; changeSelectedStatus walks its content tree and expects
     * it to be non-null.
     */
    var selfSelectData : MyPrescriptionCategoriesResponse? = null
    var selectedAdapter : SelectedCategoryAdapter?=null



    /**
     * ViewModelProviders.of(this) returns the same instance on every access for this fragment, so
     * the observer and the load call share one apiResult.
     */
    val viewModel: PrescriptionCategoriesViewModel
        get() = ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_self_select_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cached profile supplies user.id for each subscribe entry built in getSubscribtion.
        user = CachingUtils.getProfile(context!!)
        println("TrackSelf: SelfSelectCategoryFragment.onViewCreated")
        // The caller must pass a DoctorContent under "doctorModel"; the cast to a non-null type
        // throws if it is absent.
        doctorContent = arguments?.getSerializable("doctorModel") as DoctorContent
        requireView().findViewById<FrameLayout>(R.id.close_view)?.setOnClickListener {
            activity!!.onBackPressed()
        }
        // Header, observer and first load are set up only when the fragment reports itself
        // visible; the observer is attached before init sends the request.
        if (isVisible){
            // "\\" in a Kotlin literal is one backslash, so the counter starts as 0\0 followed by
            // the subject label until data arrives.
            requireView().findViewById<CustomTextView>(R.id.count2).text = "0\\0 "+GeneralUtils.getSelfSelectionSubjectContTxt(doctorContent?.poc?.self_enrollment_count)
            setDoctorData(doctorContent!!)
            initObserverHealthCenter()
            init()
        }
        // Runs even when the block above was skipped; subTopicSelected is still 0 here, so the
        // default header text is chosen.
        updateHeaderText()
    }

    /**
     * Handles each apiResult emission: a non-offline result fills the list and counters, otherwise
     * the error is alerted and any result that came with it is still bound.
     */
    private fun initObserverHealthCenter() {
        viewModel.apiResult.observe(this, Observer<ApiResult<MyPrescriptionCategoriesResponse>> {
            if (viewModel.apiResult.value != null) {
                requireView().findViewById<FrameLayout>(R.id.no_data).visibility =View.GONE
                viewModel.apiResult.value?.result?.content
                // Only a non-null, non-offline result takes this path; isAdded skips the work once
                // the fragment is detached.
                if (viewModel.apiResult.value!!.result != null && !viewModel.apiResult.value!!.isOffline) {

                    if (isAdded){
                        selfSelectData = viewModel.apiResult.value!!.result
                        if (viewModel.apiResult.value!!.result?.subscription_count != null) {
                            subscriptionCount = viewModel.apiResult.value!!.result!!.subscription_count!!
                            doctorContent?.poc?.subscription_count =subscriptionCount;
                        }
                        // An empty content list hides the data layout and shows the no-data
                        // message instead of binding.
                        if (selfSelectData!!.content.size > 0) {
                            requireView().findViewById<FrameLayout>(R.id.no_data).visibility =View.GONE
                            requireView().findViewById<CustomTextViewBold>(R.id.no_dataMsg).visibility =View.GONE
                            bindData(selfSelectData!!.content)

                            // Example: subscription_count 2 and self_enrollment_count 5 give the
                            // text 2\5 followed by the subject label.
                            requireView().findViewById<CustomTextView>(R.id.count2).text = viewModel.apiResult.value!!.result?.subscription_count.toString() +"\\"+viewModel.apiResult.value!!.result?.self_enrollment_count+" "+GeneralUtils.getSelfSelectionSubjectContTxt(doctorContent?.poc?.self_enrollment_count!!)

                        }else{
                            requireView().findViewById<FrameLayout>(R.id.no_data).visibility =View.GONE
                            requireView().findViewById<CustomTextViewBold>(R.id.no_dataMsg).visibility =View.VISIBLE
                            requireView().findViewById<CoordinatorLayout>(R.id.dataLayout).visibility =View.GONE
                        }
                        // subTopicSelected restarts from the server count on each emission,
                        // replacing any local add or remove adjustments.
                        if (viewModel.apiResult.value!!.result?.subscription_count != null) {
                            subTopicSelected = viewModel.apiResult.value!!.result?.subscription_count!!
                            updateHeaderText()

                        }
                    }
                    // Returning here skips the error branch, which is reached only for offline
                    // results or a null result.
                    return@Observer
                }

                // The error branch expects a non-null error string; the !! throws otherwise.
                val error = viewModel.apiResult.value!!.error!!
                // For the no-internet message the alert appears only when no result came with it;
                // any other error always alerts.
                if (error == getString(R.string.no_internet_connection)) {
                    val result=  viewModel.apiResult.value?.result ?: null
                    if (result == null) {
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    }
                } else {
                    GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                }
                // An offline result can still carry content, which is bound; without it only the
                // progress indicator is hidden.
                selfSelectData = viewModel.apiResult.value!!.result
                if (selfSelectData != null)
                    bindData(selfSelectData!!.content)
                else
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).hide()
            }

        })
    }

    /**
     * Fills name, first speciality and photo; requestOptions is a field, so the same object
     * receives the placeholder and error drawables on each call.
     */
    fun setDoctorData(doctorModel: DoctorContent) {
        requestOptions.placeholder(R.drawable.user_place_holder)
        requestOptions.error(R.drawable.user_place_holder)
        requireView().findViewById<CustomTextViewBold>(R.id.txt_doctorName)?.setText(doctorModel.poc.name)
        if (doctorModel.poc.specialities.size > 0) {
            requireView().findViewById<CustomTextView>(R.id.txt_sp)?.setText("${context!!.getString(R.string.sp_title)} ${doctorModel.poc.specialities[0].name}")
        }
        if (doctorModel.poc != null && doctorModel.poc.image != null) {
            Glide.with(context!!).load(doctorModel.poc.image.url)
                .apply(requestOptions)
                .into(requireView().findViewById<CircleImageView>(R.id.doctor_photo)!!)
        }
        // The active background is set whether or not the doctor has an image.
        requireView().findViewById<CircleImageView>(R.id.doctor_photo)!!
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.ic_active_small))
    }

    /**
     * Requests the categories for the doctor's poc id; the result arrives through apiResult.
     * Selected topics are laid out in a three-column grid.
     */
    private fun init() {
        viewModel.getSelfSelectCategory(context!!,doctorContent?.poc?.id!!)

        mGridLayoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.selectedRecyclerView).apply {
            setLayoutManager(mGridLayoutManager)
        }
    }

    /**
     * Appends to surgeryData, chronicDiseases and selectedData from the loaded tree, then builds a
     * new adapter and wires the two group cells.
     */
    fun bindData(selfSelectData: ArrayList<Feed>) {

        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).hide()
        requireView().findViewById<CoordinatorLayout>(R.id.dataLayout).visibility =View.VISIBLE
        surgeryData.addAll(selfSelectData.filter {
            it.parentId.equals("9343")
        })
        chronicDiseases.addAll(selfSelectData.filter {
            it.parentId.equals("9511")
        })
        // Only second-level children with a non-null subscription count as selected; deeper levels
        // are not visited.
        for (index in 0 until selfSelectData.size){
            if (selfSelectData.get(index).children != null && selfSelectData.get(index).children!!.size > 0){
                selectedData.addAll(selfSelectData.get(index).children!!.filter { it.subscription != null })
            }
        }


        // The table header is visible exactly when at least one topic is selected; addSelected and
        // removeSelected repeat this check.
        if (selectedData.size > 0){
            requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility =View.VISIBLE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility =View.GONE
        }

        selectedAdapter = SelectedCategoryAdapter(
            context!!,
            selectedData, object : SelectedCategoryAdapter.OnItemClicked {

                override fun onInterestClicked(interest: Feed, position: Int) {

                    // The topic is removed locally first, so getSubscribtion builds the request
                    // from the updated lists: the topic leaves the subscribe list and enters the
                    // unsubscribe list.
                    removeSelected(interest, position)
                    // Writes false for SELECTIONALERT in PrefFile on every removal.
                    SharedPreferencesUtils.saveBooleanToSharedPreference(context!!, "PrefFile", "SELECTIONALERT", false)
                    viewModel.subscribtion(
                        context!!,
                        getSubscribtion(selectedData,unSelectedData),
                        object : OnSubscribtionInterface {
                            // On success the topic's checked and loading flags are cleared in the
                            // loaded tree and the grouped lists, and an isNeedRefresh with
                            // isFromSelfSelect true is posted.
                            override fun onSuccess(subscriptions: SubscriptionResponse) {
                                changeSelectedStatus(interest)
                                interest.setLoading(false)
                                var obj = isNeedRefresh()
                                obj.isFromSelfSelect = true
                                EventBus.getDefault().post(obj)
                            }

                            // On failure addSelected restores the topic, subject to the enrollment
                            // limit, and its unsubscribed flag is reset.
                            override fun onFailure() {
                                addSelected(interest)
                                interest.setLoading(false)
                                interest.setUnsubScribed(false)
                            }

                        },
                        false
                    )

                }

            })
        requireView().findViewById<RecyclerView>(R.id.selectedRecyclerView).apply {
            adapter = selectedAdapter
        }


        // The safe calls leave a listener unset when its cell is not found; the surgery cell opens
        // the screen fed by surgeryData, the channel cell the one fed by chronicDiseases.
        requireView().findViewById<carbon.widget.ConstraintLayout>(R.id.serguryCell)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                openSurgeriesScreen()
            }
        })
        requireView().findViewById<carbon.widget.ConstraintLayout>(R.id.channelCell)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                openChannelsScreen()
            }
        })
    }

    /**
     * Registration here and unregistration in onStop limit event delivery to the started state; an
     * exception from registering twice is printed and ignored.
     */
    override fun onStart() {
        super.onStart()
        try {

            EventBus.getDefault().register(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStop() {
        super.onStop()
        try {

            EventBus.getDefault().unregister(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the fragment is removed after the
     * posting code returns rather than inside the post call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)

    fun onDeepLinkingHealthAlsoFromDoctorEvent(deepLinkingVideoArticleEvent: DeepLinkingHealthMainEvent) {
        try {
            // BaseActivity.manager is nullable; nothing happens when it is null.
            BaseActivity.manager?.removeFragment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Builds a full snapshot request: one subscribe entry per selected topic and one unsubscribe
     * entry per unselected topic that still has a subscription. Each subscribe entry carries the
     * topic id as a string, the user id, the doctor's poc id and an end date one year ahead.
     * Example: 3 selected and 2 unselected, one with a subscription, give 3 subscribe and 1
     * unsubscribe entries.
     */
    fun getSubscribtion(selectedData:ArrayList<Feed>,unselectedData:ArrayList<Feed>): Subscriptions {
        var subscriptionsCategory: ArrayList<SubscriptionsCategory> = arrayListOf()
        var unSubscriptionsCategory: java.util.ArrayList<UnSubscriptionsCategory> = arrayListOf()

        subscriptionsCategory.clear()
        unSubscriptionsCategory.clear()

        if (selectedData.size > 0) {
            for (i in 0 until selectedData.size) {

                subscriptionsCategory.add(
                    SubscriptionsCategory(
                        selectedData.get(i).id.toString(),
                        user!!.user.id,
                        doctorContent?.poc!!.id,
                        getNextSubScriptionDate()
                    )
                )
            }
        }
        if (unselectedData.size > 0) {
            Log.d("sizeArraySubscribtion1", "inside")

            for (i in 0 until unselectedData.size) {
                if (unselectedData.get(i).subscription != null) {
                    Log.d("sizeArraySubscribtion2", "inside")
                    var feed = unselectedData.get(i).subscription
                    unSubscriptionsCategory.add(UnSubscriptionsCategory(feed!!.subscribe_id))
                }
            }
        }
        Log.d("sizeArraySubscribtion7", subscriptionsCategory.size.toString()+",,,"+unSubscriptionsCategory!!.size.toString())
        return Subscriptions(

            subscriptionsCategory,
            unSubscriptionsCategory
        )
    }

    /**
     * Marks the topic loading and unsubscribed, moves it from selectedData to unSelectedData,
     * lowers the counters, redraws counter and header, and posts SelfSelectSelectionChanged so
     * other listeners can uncheck the same topic.
     */
    fun removeSelected(selectedFeed: Feed, position: Int) {

        selectedFeed.setLoading(true)
        selectedFeed.setUnsubScribed(true)
        // subTopicSelected drives the displayed count, while subscriptionCount, which stops at 0,
        // feeds the doctor model, so the two can differ.
        subTopicSelected--
        unSelectedData.add(selectedFeed)
        selectedData.remove(selectedFeed)
        if (subscriptionCount > 0){
            subscriptionCount--;
        }
        doctorContent?.poc?.subscription_count =subscriptionCount;

        // Example: subTopicSelected 3 and self_enrollment_count 5 give 3\5 followed by the subject
        // label for 5.
        requireView().findViewById<CustomTextView>(R.id.count2).text = subTopicSelected.toString() +"\\"+doctorContent?.poc?.self_enrollment_count+" "+GeneralUtils.getSelfSelectionSubjectContTxt(doctorContent?.poc?.self_enrollment_count!!)

        if (selectedData.size > 0){
            requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility =View.VISIBLE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility =View.GONE
        }
        selectedAdapter?.notifyDataSetChanged()
        var obj = SelfSelectSelectionChanged()
        obj.feedToUnSelect = selectedFeed
        EventBus.getDefault().post(obj)
        updateHeaderText()
    }

    /**
     * Both branches hide descoverTxt2; only the main text depends on whether any topic is
     * selected.
     */
    private fun updateHeaderText() {
        if (subTopicSelected > 0){
            requireView().findViewById<CustomTextViewBold>(R.id.descoverTxt)?.setText(getString(R.string.chooseMoreAlbums))
            requireView().findViewById<CustomTextView>(R.id.descoverTxt2)?.visibility =View.GONE
        }
        else{
            requireView().findViewById<CustomTextViewBold>(R.id.descoverTxt)?.setText(getString(R.string.chooseYourFavoriteAlbums))
            requireView().findViewById<CustomTextView>(R.id.descoverTxt2)?.visibility =View.GONE
        }
    }

    /**
     * Adds only while fewer than self_enrollment_count topics are selected. Example: with a limit
     * of 5 and 5 selected, lists and counters stay unchanged and only the header text is
     * refreshed.
     */
    fun addSelected(selectedFeed: Feed) {

        if (selectedData.size < doctorContent!!.poc!!.self_enrollment_count!!){
            selectedFeed.setLoading(true)
            subTopicSelected++
            selectedData.add(selectedFeed)
            unSelectedData.remove(selectedFeed)

            // subscriptionCount is capped at the enrollment limit, matching the floor of 0 in
            // removeSelected.
            if (subscriptionCount < doctorContent!!.poc!!.self_enrollment_count!!){

            subscriptionCount++;
                }
            doctorContent?.poc?.subscription_count =subscriptionCount;

            // Each widget is looked up and null-checked before its text or visibility is written.
            if (requireView().findViewById<CustomTextView>(R.id.count2) != null) {
                requireView().findViewById<CustomTextView>(R.id.count2).text = subTopicSelected.toString() + "\\" + doctorContent?.poc?.self_enrollment_count + " " + GeneralUtils.getSelfSelectionSubjectContTxt(doctorContent?.poc?.self_enrollment_count!!)
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.headerTable) != null) {
                if (selectedData.size > 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.headerTable).visibility = View.GONE
                }
            }

            selectedAdapter?.notifyDataSetChanged()
            Log.d("sizeOfArrys", selectedData.size.toString()+",,,"+unSelectedData.size.toString())
        }
        updateHeaderText()
    }

    /**
     * Applies add or remove requests posted by other screens; any exception, including a null
     * selected item, is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    fun selfSelectionEvent(selfSelectionEvent: SelfSelectionEvent) {
        try {
            if (selfSelectionEvent.isAdded) {
                //add
                addSelected(selfSelectionEvent.getSelectedItem()!!)
            } else {

                //remove
                removeSelected(selfSelectionEvent.getSelectedItem()!!, selectedData.indexOf(selfSelectionEvent.getSelectedItem()!!))

                // Removal through an event clears the topic's flags at once, whereas the adapter
                // path waits for the server reply.
                changeSelectedStatus(selfSelectionEvent.getSelectedItem()!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the checked flag on each child in the loaded tree with the same id and the loading
     * flag on every child, then updates the matching entry in the grouped lists.
     */
    fun changeSelectedStatus(selctedfeed: Feed){


        val data = selfSelectData!!
        for (i in 0 until data.content.size){
            if (data.content.get(i).children != null && data.content.get(i).children!!.size > 0){
                for(j in 0 until data.content.get(i).children!!.size){
                    if (data.content.get(i).children!![j].id.equals(selctedfeed.id)){
                        data.content.get(i).children!![j].setChecked(false);
                    }
                    data.content.get(i).children!![j].setLoading(false);
                }
            }

                // surgeryData is searched first; chronicDiseases only when the id is not found
                // there. This lookup repeats once per top-level entry.
                val feed = surgeryData.firstOrNull { it.id==selctedfeed.id }
                if (feed == null) {
                    val feed = chronicDiseases.firstOrNull { it.id==selctedfeed.id }
                    if (feed != null) {
                        val data = chronicDiseases.indexOf(feed)
                        chronicDiseases.get(data).setChecked(false)
                        chronicDiseases.get(data).setLoading(false)
                    }
                }else{
                    val data = surgeryData.indexOf(feed)
                    surgeryData.get(data).setChecked(false)
                    surgeryData.get(data).setLoading(false)
                }


        }


    }

    /**
     * Replaces the content of innerScreenFrameLayout without a back stack entry, passing
     * chronicDiseases, the current count, the doctor and the chronic diseases title.
     */
    private fun openChannelsScreen() {
        var fragment = SelfSelectionParentTypeFragment()
        var bundle = Bundle()

        bundle.putSerializable("CHANNELS_MODELS", chronicDiseases)
        bundle.putSerializable("SELECTIONCOUNT", subTopicSelected)
        bundle.putSerializable("doctorModel", doctorContent)
        bundle.putSerializable("title", getString(R.string.chronic_diseases))
        fragment.arguments = bundle

        val ft = fragmentManager!!.beginTransaction()
        ft.replace(
            R.id.innerScreenFrameLayout,
            fragment,
            SelfSelectionParentTypeFragment::class.java.name
        )
        ft.commitAllowingStateLoss()
        // executePendingTransactions runs the commit at once instead of on a later main-thread
        // pass.
        fragmentManager!!.executePendingTransactions()
    }

    /**
     * Unlike openChannelsScreen, adds the screen on top and records it on the back stack, so Back
     * returns to this fragment with its state kept.
     */
    private fun openSurgeriesScreen() {
        var fragment = SelfSelectionParentTypeFragment()
        var bundle = Bundle()

        bundle.putSerializable("CHANNELS_MODELS", surgeryData)
        bundle.putSerializable("SELECTIONCOUNT", subTopicSelected)
        bundle.putSerializable("doctorModel", doctorContent)
        bundle.putSerializable("title", getString(R.string.surgerytitle))

        fragment.arguments = bundle

        val ft = fragmentManager!!.beginTransaction()
        ft.add(
            R.id.innerScreenFrameLayout,
            fragment,
            SelfSelectionParentTypeFragment::class.java.name
        )
        ft.addToBackStack(SelfSelectionParentTypeFragment::class.java.name)
        ft.commitAllowingStateLoss()
        fragmentManager!!.executePendingTransactions()
    }

    /**
     * Returns local date and time one year from now as yyyy-MM-dd HH:mm:ss; the fixed locale keeps
     * the digits and symbols independent of the device locale.
     */
    fun getNextSubScriptionDate(): String {

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA)
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, 1)
        return dateFormat.format(c.time);
    }

    /**
     * Posts the exit refresh event before the fragment is torn down.
     */
    override fun onDestroy() {

        notifyScreen()
        super.onDestroy()
    }

    /**
     * isFromSelfSelect false separates this exit notice from the one posted after a successful
     * unsubscribe.
     */
    fun notifyScreen() {

        var obj = isNeedRefresh()
        obj.isFromSelfSelect = false
        EventBus.getDefault().post(obj)

    }

}
