/*
 * Shows the user's selected interests and diagnoses as a two-column grid and lets each tile be
 * toggled. A tap sets the Category to loading, asks the interest or diagnosis view model to save
 * or remove it by list position, and posts an isInterestNeedRefresh event. The four LiveData
 * observers then set the tile's checked and loading state from the ApiResult, whose result is that
 * position. On success they move the shared selectedCount up or down and post a count event 200 ms
 * later. The list itself changes only through isInterestNeedRefresh events marked as coming from
 * search, received while the fragment is started.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.adapter.SelectedInterestsAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumber
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumberInterest
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.MyProfileDiagnosisViewModel
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyProfileInterestsFragmentNew : BaseView() , SelectedInterestsAdapter.OnItemClicked {

    private lateinit var adapter : SelectedInterestsAdapter
    /**
     * Interest and diagnosis results share this counter, starting from the list size set in init.
     * Each successful save adds one and each successful remove subtracts one, whatever the kind.
     * For example, with 3 items, saving an interest and then removing a diagnosis posts 4 and then
     * 3.
     */
    var selectedCount = 0

    /**
     * The same list instance is handed to the adapter in init, so edits made in
     * onNotificationRefreshRequired appear after notifyDataSetChanged. The positions sent to the
     * view models index into this list.
     */
    var selectedData = ArrayList<Category>()

    /**
     * For an unchecked item only the loading flag is set here; isChecked becomes true only when
     * the save observer gets a result that is not offline. For a checked item isChecked is cleared
     * at once, and the remove observer sets it back to true on an offline result. In both cases
     * the refresh event is posted before any result arrives.
     */
    override fun onInterestClicked(interest: Category, position: Int) {


        if (!interest.isChecked) {

            interest.setLoading(true)
            adapter.notifyItemChanged(position)
            viewModel.saveNewInterest(activity as Context,interest.id!!, position)
            notifyAddOrRemove(interest,position,true,true)
        } else {
            interest.isChecked = false
            interest.setLoading(true)
            adapter.notifyItemChanged(position)
            viewModel.removeInterest(activity as Context,interest.id!!, position)
            notifyAddOrRemove(interest,position,false,true)
        }
    }

    /**
     * Toggles the same way as onInterestClicked, but through the diagnosis view model. On a save,
     * the refresh event is posted before the request is made. The false isInterest flag marks the
     * event as a diagnosis.
     */
    override fun onDiagnosisClicked(diagnoses: Category, position: Int) {


        if (!diagnoses.isChecked) {
            diagnoses.setLoading(true)
            adapter.notifyItemChanged(position)
            notifyAddOrRemove(diagnoses,position,true,false)
            diagnosisViewModel.saveNewDiagnosis(activity as Context,diagnoses.id!!, position)
        } else {
            diagnoses.isChecked = false
            diagnoses.setLoading(true)
            adapter.notifyItemChanged(position)
            diagnosisViewModel.removeDiagnosis(activity as Context,diagnoses.id!!, position)
            notifyAddOrRemove(diagnoses,position,false,false)
        }
    }

    /**
     * Each read asks ViewModelProviders for the fragment-scoped instance, which is the same object
     * for the fragment's lifetime, so clicks and observers share one view model.
     */
    private val viewModel : MyProfileInterestsViewModel
        get() = ViewModelProviders.of(this)[MyProfileInterestsViewModel::class.java]

    private val diagnosisViewModel : MyProfileDiagnosisViewModel
        get() = ViewModelProviders.of(this)[MyProfileDiagnosisViewModel::class.java]

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_profile_interests_new, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list comes from the arguments bundle under the key selectedData, through an
        // unchecked cast.
        selectedData = arguments?.getSerializable("selectedData") as ArrayList<Category>
        addObservers()

        // init creates the adapter and posts the starting count, and it runs only when the
        // fragment is already visible at this point.
        if (isVisible) {
            init()
        }
    }


    private fun addObservers() {
        saveInterestObserver()
        removeInterestObserver()
        saveDiagnosisObserver()
        removeDiagnosisObserver()
    }

    /**
     * Observes saveDiagnosisResult on the interest view model. The Int result is the position sent
     * with saveNewInterest; it is used both to find the Category and to refresh its tile.
     */
    fun saveInterestObserver() {
        viewModel.saveDiagnosisResult.observe(viewLifecycleOwner, Observer<ApiResult<Int>>() {

          // This needs a non-null value whose result is a valid index into selectedData.
          val interest =  selectedData[viewModel.saveDiagnosisResult.value!!.result!!]

            // An offline result only clears the loading flag and leaves isChecked false, so the
            // tile goes back to unselected.
            if( viewModel.saveDiagnosisResult.value != null &&  ! viewModel.saveDiagnosisResult.value!!.isOffline)
            {


                interest.isChecked = true
                interest.setLoading(false)
                adapter.notifyItemChanged(viewModel.saveDiagnosisResult.value!!.result!!)

                selectedCount = selectedCount + 1;
                // Interest counts go out as SelectedCountNumberInterest with type 0, while
                // diagnosis counts use SelectedCountNumber with type 1.
                val selectedCountObject = SelectedCountNumberInterest()
                selectedCountObject.selectedCountNumberInterest = selectedCount
                selectedCountObject.type = 0
                // Handler() binds to the main looper here, so the post runs on the main thread 200
                // ms later. It carries the count as it stood when this result arrived.
                Handler().postDelayed({

                    EventBus.getDefault().post(selectedCountObject)


                },200)

            }
            else
            {
                interest.setLoading(false)
                adapter.notifyItemChanged( viewModel.saveDiagnosisResult.value!!.result!!)

            }
        })
    }

    fun removeInterestObserver() {

        viewModel.removeDiagnosisResult.observe(viewLifecycleOwner, Observer<ApiResult<Int>>() {

            val interest =  selectedData[viewModel.removeDiagnosisResult.value!!.result!!]

            // On success isChecked stays false, as set at click time. On an offline result the
            // else branch sets it back to true, because the item was not removed.
            if( viewModel.removeDiagnosisResult.value != null &&  ! viewModel.removeDiagnosisResult.value!!.isOffline)
            {


                interest.setLoading(false)
                adapter.notifyItemChanged( viewModel.removeDiagnosisResult.value!!.result!!)

                selectedCount = selectedCount - 1;
                val selectedCountObject = SelectedCountNumberInterest()
                selectedCountObject.selectedCountNumberInterest = selectedCount
                selectedCountObject.type = 0
                Handler().postDelayed({

                    EventBus.getDefault().post(selectedCountObject)


                },200)

            }
            else
            {
                interest.isChecked = true
                interest.setLoading(false)
                adapter.notifyItemChanged( viewModel.removeDiagnosisResult.value!!.result!!)

            }
        })

    }


    /**
     * Works like saveInterestObserver, but reads the diagnosis view model and reports through
     * SelectedCountNumber.
     */
    fun saveDiagnosisObserver() {
        diagnosisViewModel.saveDiagnosisResult.observe(viewLifecycleOwner, Observer<ApiResult<Int>>() {

            val interest =  selectedData[diagnosisViewModel.saveDiagnosisResult.value!!.result!!]

            if( diagnosisViewModel.saveDiagnosisResult.value != null &&  ! diagnosisViewModel.saveDiagnosisResult.value!!.isOffline)
            {


                interest.isChecked = true
                interest.setLoading(false)
                adapter.notifyItemChanged(diagnosisViewModel.saveDiagnosisResult.value!!.result!!)

                selectedCount = selectedCount + 1;
                val selectedCountObject = SelectedCountNumber()
                selectedCountObject.selectedCountNumber = selectedCount
                selectedCountObject.type = 1
                Handler().postDelayed({

                    EventBus.getDefault().post(selectedCountObject)


                },200)

            }
            else
            {
                interest.setLoading(false)
                adapter.notifyItemChanged( diagnosisViewModel.saveDiagnosisResult.value!!.result!!)

            }
        })
    }

    fun removeDiagnosisObserver() {

        // Works like removeInterestObserver for diagnoses: an offline result puts the check mark
        // back, and success lowers the shared counter.
        diagnosisViewModel.removeDiagnosisResult.observe(viewLifecycleOwner, Observer<ApiResult<Int>>() {

            val interest =  selectedData[diagnosisViewModel.removeDiagnosisResult.value!!.result!!]

            if( diagnosisViewModel.removeDiagnosisResult.value != null &&  ! diagnosisViewModel.removeDiagnosisResult.value!!.isOffline)
            {


                interest.setLoading(false)
                adapter.notifyItemChanged( diagnosisViewModel.removeDiagnosisResult.value!!.result!!)

                selectedCount = selectedCount - 1;
                val selectedCountObject = SelectedCountNumber()
                selectedCountObject.selectedCountNumber = selectedCount
                selectedCountObject.type = 1
                Handler().postDelayed({

                    EventBus.getDefault().post(selectedCountObject)


                },200)

            }
            else
            {
                interest.isChecked = true
                interest.setLoading(false)
                adapter.notifyItemChanged( diagnosisViewModel.removeDiagnosisResult.value!!.result!!)

            }
        })

    }



    private fun init() {

        // The counter starts at selectedData.size, as the first post below reports, so later posts
        // count from the list size.
        selectedCount = selectedData.size

        // Toggles between the list view and the empty-state view based on the size the list has at
        // this moment.
        setEmptyState()

        requireView().findViewById<RecyclerView>(R.id.list)?.apply {
            // The grid shows two columns of tiles.
            layoutManager = GridLayoutManager(activity!! ,2)
        }

        adapter = SelectedInterestsAdapter(
            activity as Context ,
            selectedData,
            this
        )


        requireView().findViewById<RecyclerView>(R.id.list)?.apply {
            adapter = this@MyProfileInterestsFragmentNew.adapter
        }

        val selectedCountObject = SelectedCountNumberInterest()
        selectedCountObject.selectedCountNumberInterest = selectedData.size
        selectedCountObject.type = 0
        Handler().postDelayed({

            EventBus.getDefault().post(selectedCountObject)


        },200)

    }

     fun setEmptyState() {

        // A non-empty list shows the grid. An empty list hides it and fills the noData layout with
        // the interest image and messages. Note that selectYourIntrest is only ever hidden here
        // and is not shown again when items return.
        if (selectedData.size>0 )
        {

            requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.noData).visibility = View.GONE

        }
        else
        {


            requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            requireView().findViewById<View>(R.id.noData).visibility = View.VISIBLE


            val mLogo = requireView().findViewById<ImageView>(R.id.logo)
            // The logo may be absent from the inflated layout, so the image is set only when the
            // view is found.
            if (mLogo != null) {
                mLogo.setImageResource(R.drawable.ic_undraw_choose_bwbs)

            }

            requireView().findViewById<CustomTextViewBold>(R.id.title).text = getString(R.string.no_data_interest_msg)
            requireView().findViewById<CustomTextView>(R.id.text).text = context?.getString(R.string.my_interest_hint)

            requireView().findViewById<CustomTextView>(R.id.selectYourIntrest).visibility = View.GONE


        }


        }

    override fun onStart() {
        super.onStart()
        // EventBus throws if this subscriber is already registered; the exception is printed and
        // the existing registration stays.
        try {
            EventBus.getDefault().register(this)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()

        try {
            // After this, neither subscriber method runs, so search changes posted while the
            // fragment is stopped are not applied to selectedData.
            EventBus.getDefault().unregister(this)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds an isInterestNeedRefresh event with the tapped Category, its id and position, and the
     * add and interest flags, then posts it to the default bus. isFromSearchInterest is not set
     * here.
     */
    fun notifyAddOrRemove(category: Category?, position: Int, isAdd: Boolean, isInterest: Boolean)
    {

        val isNeedRefesh = isInterestNeedRefresh()
        isNeedRefesh.element = category
        isNeedRefesh.id = category?.id
        isNeedRefesh.position = position
        isNeedRefesh.isAdd = isAdd
        isNeedRefesh.isInteret = isInterest
        EventBus.getDefault().post(isNeedRefesh)

    }

    /**
     * Scrolls the grid back to the top on the main thread. If the view is gone, requireView
     * throws, and the exception is printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
        try {
            requireView().findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(0)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so a poster on the main thread continues
     * without running this handler inline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationRefreshRequired(refresh : isInterestNeedRefresh)
    {
        try{
            // Events not marked as coming from search change nothing here.
            if(refresh.isFromSearchInterest) {   //comeFromSearch
                // Interest and diagnosis events are handled the same way, and a null isAdd counts
                // as a remove. For example, isInteret false with isAdd true checks the element and
                // appends it. A null isInteret changes no item but still refreshes the grid and
                // the empty state.
                if (refresh.isInteret !== null && refresh.isInteret!!) {

                    if (refresh.isAdd == false || refresh.isAdd == null) {
                        refresh.element?.isChecked = false
                        // remove finds the element through Category equality. selectedCount is not
                        // changed by adds or removes here.
                        selectedData.remove(refresh.element!!)
                    } else {
                        refresh.element?.isChecked = true
                        selectedData.add(refresh.element!!)
                    }
                } else if(refresh.isInteret !== null) {
                    if(!refresh.isInteret!!){
                        if (refresh.isAdd == false || refresh.isAdd == null) {
                            refresh.element?.isChecked = false
                            selectedData.remove(refresh.element!!)
                        } else {
                            refresh.element?.isChecked = true
                            selectedData.add(refresh.element!!)
                        }
                    }

                }
                adapter.notifyDataSetChanged()
                // This runs after the list changes, so the empty state shows the size after this
                // event.
                setEmptyState()
            }

        }
        catch (e : Exception)
        {
            // Any exception, such as a null element or an adapter that init has not yet created,
            // is printed and the event is dropped.
            e.printStackTrace()
        }
    }



}
