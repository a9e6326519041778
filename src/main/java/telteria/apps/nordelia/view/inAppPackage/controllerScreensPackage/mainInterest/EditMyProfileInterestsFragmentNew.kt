/*
 * Builds the profile interests screen by chaining two loads: the diagnosis list is requested
 * first, and its observer then requests the interests list. Each observer adds the items marked
 * checked to selectedData. Once interests arrive, addFragment tags every item by source, sets the
 * follow count from selectedData and hands all three lists to MyProfileInterestsFragment inside
 * main_container. Between onStart and onStop, EventBus events nudge the shown count up or down
 * without reloading.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.gson.internal.LinkedTreeMap
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.MyProfileDiagnosisViewModel

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * interestNo is the count shown in the label; selectedData collects checked items from both lists
 * and feeds that count.
 */
class EditMyProfileInterestsFragmentNew : BaseView() {
    var interestNo = 0
    var isFirstTimeShowen: Boolean? = null
    var user :UserProfileResponse ?=null
    var interestData: ArrayList<Category> = ArrayList()
    var diagnosesData: ArrayList<Category> = ArrayList()
    var selectedData: ArrayList<Category> = ArrayList()
    var data: ArrayList<Category> = ArrayList()
    var selectedCount = 0
    /**
     * Each read asks the provider again, but the provider keeps one instance per fragment, so
     * every access reaches the same view model and the same LiveData.
     */
    private val viewModel: MyProfileInterestsViewModel
        get() = ViewModelProviders.of(this).get(MyProfileInterestsViewModel::class.java!!)

    private val diagnosisViewModel: MyProfileDiagnosisViewModel
        get() = ViewModelProviders.of(this).get(MyProfileDiagnosisViewModel::class.java!!)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_my_profile_interests_2, container, false)
    }

    /**
     * Observers are attached before init so that the diagnosis result requested inside init is
     * delivered to getDiagnosisObserver.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addObservers()

        // init runs only if the fragment is already visible at this point; otherwise the profile
        // header and the first load are not started here.
        if (isVisible) {
            init()
        }
        }
    private fun init() {
        user = CachingUtils.getProfile(activity as Context)

        if(user?.image != null){
            // The profile image arrives as an untyped Gson map, so its "url" entry is read by key
            // and loaded only when non-empty.
            if (user?.image is com.google.gson.internal.LinkedTreeMap<*, *>){

                var s:String = (user!!.image as LinkedTreeMap<String, String>)["url"] as String
                if (s.length>0) {
                    Glide.with(this).load(s).into(requireView().findViewById<CircleImageView>(R.id.doctor_photo))
                }
            }
        }

        user?.user?.firstName?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<CustomTextViewBold>(R.id.txt_doctorName).setText(user?.user?.firstName + " "+
                        user?.user?.lastName )
            }
        }

        showWelcomeMsg()
        // Starts the chain: a diagnosis result leads to the interests request, which leads to
        // addFragment.
        diagnosisViewModel.getDiagnosisList(context!!)

        requireView().findViewById<CustomTextViewBold>(R.id.selectMyinterest)?.setOnClickListener {
            addSelectFragment()
        }
        // interestNo is still 0 here, so the label reads zero until addFragment sets the real
        // count.
        requireView().findViewById<CustomTextView>(R.id.count).text = getString(R.string.follow_for)+" "+ interestNo+" "+ getString(R.string.interest)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Emptied before reloading because both observers append to selectedData; without this
            // a refresh would count every checked item twice.
            selectedData.clear()
            diagnosisViewModel.getDiagnosisList(context!!)
        }
   }
    fun showWelcomeMsg() {
        // A null stored flag is treated like false, so the dialog appears once and the flag is
        // saved as true before it shows.
        isFirstTimeShowen = CachingUtils.getInterestFirstTime(context!!)
        if (isFirstTimeShowen == null || isFirstTimeShowen == false) {
            CachingUtils.saveInterestFirstTime(context!!, true)
            GeneralUtils.customAlertDialogForWellcome(activity!!,
                R.drawable.ic_more_option_selected,
                getString(R.string.tab_profile) ,
                getString( R.string.interest_msg)).show()
        }
}

    override fun onStart() {
        super.onStart()
        // EventBus throws if this instance is already registered; the catch logs that instead of
        // crashing the screen.
        try{
            EventBus.getDefault().register(this)
        }catch (ex : Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Unregistering here means count events sent while the fragment is stopped are not received.
     */
    override fun onStop() {
        super.onStop()
        try{
            EventBus.getDefault().unregister(this)
        }catch (ex : Exception){
            ex.printStackTrace()
        }
    }


    private fun addObservers() {
        getDiagnosisObserver()
        getInterestObserver()
    }
    fun getDiagnosisObserver() {
        // Online and offline results both go through the same collection step; only online results
        // reach the first branch, and either way the interests request follows.
        diagnosisViewModel.apiResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<ArrayList<Category>>> { result ->
            if (diagnosisViewModel.apiResult.getValue()?.result != null && !diagnosisViewModel.apiResult.getValue()!!.isOffline) {
                diagnosesData = diagnosisViewModel.apiResult.getValue()?.result!!
                for(u in diagnosesData){
                    if(u.isInterest){
                        break
                    }

                }
                for (i in diagnosesData.indices){
                    selectedCount=0
                    if(diagnosesData.get(i).isChecked){
                        // Checked diagnoses are flagged as non-interest before joining
                        // selectedData, so the shared list keeps each item's source.
                        diagnosesData.get(i).isInterest = false
                        selectedData.add(diagnosesData.get(i))
                        selectedCount++
                    }
                }

                viewModel.getInterestsList(activity as Context)
            }else {
                diagnosesData = diagnosisViewModel.apiResult.getValue()?.result!!
                for (i in diagnosesData.indices){
                    if(diagnosesData.get(i).isChecked){
                        diagnosesData.get(i).isInterest = false
                        selectedData.add(diagnosesData.get(i))
                        selectedCount++
                    }
                }
                viewModel.getInterestsList(activity as Context)
            }
        })
    }

    fun getInterestObserver() {
        // The progress indicator is hidden for every outcome, success or error.
        viewModel.apiResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<ArrayList<Category>>> { result ->
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.setVisibility(View.GONE)

            if (viewModel.apiResult.getValue()?.result != null && !viewModel.apiResult.getValue()!!.isOffline) {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.setVisibility(View.GONE)
                if (activity != null) {
                    // The activity check guards the context-dependent work; addFragment below is
                    // still called even when the fragment is detached.
                    interestData = viewModel.apiResult.getValue()?.result!!
                    for(u in diagnosesData){
                        if(!u.isInterest){
                            break
                        }

                    }
                    for (i in interestData.indices){
                        if(interestData.get(i).isChecked){
                            // Checked interests are flagged as interests before they join
                            // selectedData.
                            interestData.get(i).isInterest = true
                            selectedData.add(interestData.get(i))
                            selectedCount++
                        }
                    }
                }
                addFragment()
            }else if (viewModel.apiResult.getValue()!!.error.equals(getString(R.string.no_internet_connection))
            ) {

                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).setVisibility(View.GONE)
                if (viewModel.apiResult.value?.result!!.isEmpty()) {
                    GeneralUtils.alert(activity!!,viewModel.apiResult.getValue()!!.error!!, R.color.alertred)
                        .show()
                }
                interestData = viewModel.apiResult.getValue()?.result!!

                for (i in interestData.indices){
                    if(interestData.get(i).isChecked){
                        interestData.get(i).isInterest = true
                        selectedData.add(interestData.get(i))
                        selectedCount++
                    }

                }

                addFragment()
            } else {

                // Any other error always shows its message, then still builds the screen from
                // whatever list came back.
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).setVisibility(View.GONE)
                GeneralUtils.alert(activity!!, viewModel.apiResult.value!!.error!!, R.color.alertred)
                    .show()

                interestData = viewModel.apiResult.getValue()?.result!!

                for (i in interestData.indices){
                    if(interestData.get(i).isChecked){
                        interestData.get(i).isInterest = true
                        selectedData.add(interestData.get(i))
                        selectedCount++
                    }
                }
                addFragment()


            }
        })
    }


    fun addFragment(){
        // Ends a pull-to-refresh started in init, since every load path ends here.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.setVisibility(View.GONE)

        val fragmentManager = activity!!.getSupportFragmentManager()
        val transaction = fragmentManager!!.beginTransaction()
        var bundle = Bundle()
        // Flags are reset across whole lists, not just checked items, so the next fragment can
        // tell every entry's source.
        for (i in interestData.indices){
            interestData.get(i).isInterest = true
        }
        for (j in diagnosesData.indices){
            diagnosesData.get(j).isInterest = false
        }

        // The count comes from the collected selections; for example, 2 checked diagnoses and 3
        // checked interests give selectedData size 5, so the label shows 5.
        interestNo = selectedData.size
        requireView().findViewById<CustomTextView>(R.id.count).text = getString(R.string.follow_for)+" "+ interestNo+" "+ getString(R.string.interest)


        // The same list objects are serialised into the arguments, so the child fragment gets them
        // under these three keys.
        bundle.putSerializable("selectedData", selectedData);
        bundle.putSerializable("interestData", interestData);
        bundle.putSerializable("diagnosesData", diagnosesData);

        var fragment: MyProfileInterestsFragment = MyProfileInterestsFragment()





        fragment!!.setArguments(bundle)
        // The transaction is committed only while this fragment is attached to its activity.
        if (isAdded){
            transaction?.replace(R.id.main_container, fragment!!)
            transaction?.commit()
        }
    }
    /**
     * Opens the selection screen full screen through the shared manager, passing the same three
     * lists as addFragment.
     */
    fun addSelectFragment(){
        val fragmentManager = activity!!.getSupportFragmentManager()
        val transaction = fragmentManager!!.beginTransaction()
        var bundle = Bundle()

        bundle.putSerializable("selectedData", selectedData);
        bundle.putSerializable("interestData", interestData);
        bundle.putSerializable("diagnosesData", diagnosesData);

        var fragment: SelectMyInterestFragment = SelectMyInterestFragment()


        fragment!!.setArguments(bundle)
        BaseActivity.manager?.addFullScreenFragment(fragment.javaClass, bundle)

    }
    /**
     * MAIN_ORDERED queues delivery on the main thread, so the view updates here run after the
     * posting code finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationRefreshRequired(refresh: isInterestNeedRefresh) {
        try {


        // Both branches apply the same rule: an add raises the count by one and anything else
        // lowers it, then the label is rewritten. For example, 5 with isAdd false becomes 4.
        if(refresh?.isInteret == true){
                if(refresh?.isAdd == true){
                    interestNo++
                    requireView().findViewById<CustomTextView>(R.id.count).text = getString(
                        R.string.follow_for
                    ) + " " + interestNo + " " + getString(R.string.interest)
                }else interestNo--
            requireView().findViewById<CustomTextView>(R.id.count).text = getString(
                R.string.follow_for
            ) + " " + interestNo + " " + getString(R.string.interest)
        }else if(refresh?.isInteret == false){
            // Same adjustment for the non-interest case; a null flag matches neither branch, so
            // the count stays unchanged.
            if(refresh?.isAdd == true){
                interestNo++
                requireView().findViewById<CustomTextView>(R.id.count).text = getString(
                    R.string.follow_for
                ) + " " + interestNo + " " + getString(R.string.interest)
            }else interestNo--
            requireView().findViewById<CustomTextView>(R.id.count).text = getString(
                R.string.follow_for
            ) + " " + interestNo + " " + getString(R.string.interest)
        }
        }catch (ex:Exception){
            // requireView throws once the view is gone; catching it here stops a late event from
            // crashing the app.
            ex.printStackTrace()
        }

    }
}
