/*
 * Shows a two-column grid of Feed items for one doctor's point of care and lets the user check or
 * uncheck them, sending subscribe or unsubscribe requests through PrescriptionCategoriesViewModel.
 * onViewCreated reads the feeds, starting count, DoctorContent and title from the arguments, and
 * setUpAdapter binds them to SubCategorySelfSelectAdapter. A click goes to addSelection or
 * removeSelection, which update the item and running count, post a SelfSelectionEvent and build a
 * request with getSubscribtion. On failure they call each other with isNeedUpdate false, rolling
 * the item back without a second request. While started, the fragment also unchecks feeds named by
 * SelfSelectSelectionChanged events.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SelfSelectSelectionChanged
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.OnSubscribtionInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.SubCategorySelfSelectAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details.PrescriptionCategoriesViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh

import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Subscription
import nordelia.telteria.net.service.store.models.Subscriptions
import nordelia.telteria.net.service.store.models.SubscriptionsCategory
import nordelia.telteria.net.service.store.models.UnSubscriptionsCategory
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.SubscriptionResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelfSelectionSubCategoryFragment : BaseView() {
    var listOfSubCategoryRecyclerView: RecyclerView? = null
    var adapter: SubCategorySelfSelectAdapter? = null
    private var searchShowing = false
    /**
     * Running count of checked items, seeded from the SELECTIONCOUNT argument; add and remove move
     * it by one, so a rollback restores it (3 becomes 2 on remove, and 3 again when the failure
     * re-adds).
     */
    var subTopicSelected: Int? = 0
    var user: UserProfileResponse? = null
    private var requestOptions = RequestOptions()
    var title: String? = null
    /**
     * selectedData and unSelectedData hold only the item of the current add or remove; both are
     * cleared at the end of each call, so a request never carries earlier toggles.
     */
    var data = ArrayList<Feed>()
    var selectedData = ArrayList<Feed>()
    var unSelectedData = ArrayList<Feed>()
    private var allItems: ArrayList<ChannelModel>? = null
    /**
     * Backing list handed to the adapter; the Feed objects in it are changed in place by clicks,
     * rollbacks and incoming events.
     */
    private var allSurgeries = ArrayList<Feed>()
    private var localSelectedData = ArrayList<Feed>()
    /**
     * Supplies poc.id for requests and the subscription_count and self_enrollment_count limits
     * checked before a selection is kept.
     */
    var doctorContent: DoctorContent? = null


    /**
     * Each access asks ViewModelProviders for this fragment's store, which returns the same
     * instance while the fragment lives.
     */
    private val viewModel: PrescriptionCategoriesViewModel
        get() = ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java)

    // Date one year from now, used as the end of a new subscription
    val nextSubScriptionDate: String
        get() {
            // Recomputed on every read, in the device's default time zone, and formatted as
            // yyyy-MM-dd HH:mm:ss.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA)
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, 1)
            return dateFormat.format(c.time)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_self_select, container, false)
    }

    /**
     * All four arguments must be present, since each is cast to a non-null type; setUpAdapter then
     * needs the view and the recycler found here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = CachingUtils.getProfile(context!!)
        if(activity!=null){
            GeneralUtils.changeStatusBarColor(activity as Activity, ContextCompat.getColor(activity!!,R.color.background))
        }

        allSurgeries = arguments?.getSerializable("CHANNELS_MODELS") as ArrayList<Feed>
        subTopicSelected = arguments?.getSerializable("SELECTIONCOUNT") as Int
        doctorContent = arguments?.getSerializable("doctorModel") as DoctorContent
        title = arguments?.getSerializable("title") as String

        listOfSubCategoryRecyclerView = view.findViewById(R.id.recyclerViewDataSelect)

        setUpAdapter()


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        println("SELF: SelfSelectionSubCategoryFragment.onAttach")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        println("SELF: SelfSelectionSubCategoryFragment.onViewStateRestored")
    }

    /**
     * Delivered in posting order on the main thread, and only between onStart and onStop, when the
     * fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onSelectedDataChangedFromTheCategory(selfSelectSelectionChanged: SelfSelectSelectionChanged) {
        try {
            if (selfSelectSelectionChanged.feedToUnSelect != null) {
                // Matches by id, not by reference, so a Feed copy from another screen still clears
                // the local item; isLoading is reset too so the cell stops showing progress.
                for (interest in allSurgeries) {
                    if (interest.id == selfSelectSelectionChanged.feedToUnSelect!!.id) {
                        interest.isChecked = (false)
                        interest.isLoading = (false)
                    }
                }
                // A new adapter is built rather than notifying one position, since the matched
                // index isn't kept.
                setUpAdapter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Registering here and unregistering in onStop ties event delivery to the visible lifecycle;
     * the catch swallows a failed register so the screen still starts.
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

    override fun onResume() {
        super.onResume()
        println("SELF: SelfSelectionSubCategoryFragment.onResume")
    }

    /**
     * Called on first display and again after each external uncheck; each call replaces the
     * adapter and layout manager over the same allSurgeries list.
     */
    private fun setUpAdapter() {

        view!!.findViewById<CustomTextViewBold>(R.id.descoverTxt).setText(title)
        val nextBtn2 = view!!.findViewById<CustomTextView>(R.id.descoverTxt2)
        nextBtn2.visibility = View.VISIBLE
        listOfSubCategoryRecyclerView?.layoutManager = GridLayoutManager(context, 2)

        adapter = SubCategorySelfSelectAdapter(
            context!!,
            allSurgeries,
            object : SubCategorySelfSelectAdapter.OnItemClicked {
                override fun onInterestClicked(interest: Feed, position: Int) {
                    Log.d("sizeArraySub1", "SubCategorySelfSelectAdapter")
                    // isChecked must be non-null here, or the !! throws on click.
                    if (interest.isChecked!!) {
                        Log.d("sizeArraySub2", "SubCategorySelfSelectAdapter")

                        removeSelection(interest, position, true)
                    } else {
                        Log.d("sizeArraySub3", "SubCategorySelfSelectAdapter")

                        // Blocks a new selection once the point of care's subscription_count
                        // reaches self_enrollment_count, e.g. 5 of 5; the alert shows the limit
                        // and no local state changes.
                        if (doctorContent?.poc!!.subscription_count != null && doctorContent?.poc!!.subscription_count!! >= doctorContent?.poc!!.self_enrollment_count!!) {
                            val message = String.format(
                                GeneralUtils.getSelfSelectionSubjectContErrorTxt(doctorContent?.poc?.self_enrollment_count!!),
                                doctorContent?.poc?.self_enrollment_count
                            )
                            GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
                            return
                        }
                        addSelection(interest, position, true)
                    }

                }

            })
        listOfSubCategoryRecyclerView?.adapter = adapter


    }

    /**
     * Copies into fresh lists, so the caller clearing selectedData afterwards does not change the
     * built request. One selected feed and one unselected feed with a subscription yield one
     * SubscriptionsCategory and one UnSubscriptionsCategory.
     */
    fun getSubscribtion(
        selectedData: ArrayList<Feed>,
        unselectedData: ArrayList<Feed>
    ): Subscriptions {
        val subscriptions = ArrayList<SubscriptionsCategory>()
        val unSubscriptions = ArrayList<UnSubscriptionsCategory>()
        subscriptions.clear()
        unSubscriptions.clear()
        if (selectedData.size > 0) {
            for (i in 0 until selectedData.size) {
                val subscribe =
                    SubscriptionsCategory(
                        selectedData[i].id.toString(),
                        user!!.user.id,
                        doctorContent?.poc!!.id,
                        nextSubScriptionDate
                    )
                subscriptions.add(subscribe)
            }
        }
        if (unselectedData.size > 0) {
            Log.d("sizeArraySubscribtion1", "inside")
            for (i in 0 until unselectedData.size) {
                // A feed with no Subscription has no subscribe_id to cancel and is left out of the
                // unsubscribe list.
                if (unselectedData[i].subscription != null) {
                    Log.d("sizeArraySubscribtion2", "inside")
                    val uSubscribe = UnSubscriptionsCategory(
                        unselectedData[i].subscription!!.subscribe_id
                    )
                    unSubscriptions.add(uSubscribe)
                }
            }
        }
        Log.d("sizeArraySubscribtion7", "${subscriptions.size}" + ",,," + "${unSubscriptions.size}")
        return Subscriptions(subscriptions, unSubscriptions)
    }

    /**
     * Unchecks locally first, then confirms with the server when isNeedUpdate is true; with false
     * it only mirrors the change, which is how addSelection rolls back a failed subscribe.
     */
    fun removeSelection(interest: Feed, position: Int, isNeedUpdate: Boolean) {
        interest.isChecked = false
        interest.isUnsubScribed = true
        unSelectedData.add(interest)
        selectedData.remove(interest)
        subTopicSelected = subTopicSelected!! - 1
        val selfSelectionEvent = SelfSelectionEvent()
        selfSelectionEvent.setSelectedItem(interest)
        selfSelectionEvent.isAdded = false
        // Posted before any request, so listeners see the change even if it is later rolled back
        // by addSelection.
        EventBus.getDefault().post(selfSelectionEvent)
        Log.d("sizeArrayRemove", "${selectedData.size}" + ",,," + "${unSelectedData.size}")
        // Example: with self_enrollment_count 2 and subTopicSelected 3 after the decrement, the
        // check fails and the item is checked again.
        if (isNeedUpdate) {
            // Both the pending list and the running count must stay within self_enrollment_count,
            // or the alert is shown and the item is rolled back locally.
            if (selectedData.size <= doctorContent?.poc?.self_enrollment_count!! && subTopicSelected!! <= doctorContent?.poc?.self_enrollment_count!!) {
                SharedPreferencesUtils.saveBooleanToSharedPreference(
                    context!!,
                    "PrefFile",
                    "SELECTIONALERT",
                    false
                )
                // The same callback object handles both paths; onSuccess can still route to
                // onFailure when the server rejects the unsubscribe.
                viewModel.subscribtion(
                    context!!, getSubscribtion(selectedData, unSelectedData),
                    object : OnSubscribtionInterface {
                        override fun onSuccess(subscriptions: SubscriptionResponse) {
                            Log.d("sizeArrayRemoveFailure", "" + subscriptions)
                            // Only the first unsubscription result is inspected, and only a
                            // Boolean false counts as rejection; other values are treated as
                            // success.
                            if (subscriptions.result.unsubscriptions_category!!.size > 0 && subscriptions.result.unsubscriptions_category!![0].result is Boolean && subscriptions.result.unsubscriptions_category!![0].result == false) {
                                onFailure()
                            } else {
                                interest.isLoading = false
                            }

                            // Tells other subscribers that profile data changed, whether the
                            // unsubscribe succeeded or was rolled back.
                            EventBus.getDefault().post(isNeedRefresh())
                            selectedData.clear()
                            unSelectedData.clear()
                        }

                        override fun onFailure() {
                            addSelection(interest, position, false)
                            Log.d(
                                "sizeArrayRemoveFailure",
                                "${selectedData.size}" + ",,," + "${unSelectedData.size}"
                            )
                        }

                    }, false
                )
            } else {
                val message = String.format(
                    GeneralUtils.getSelfSelectionSubjectContErrorTxt(doctorContent?.poc?.self_enrollment_count!!),
                    doctorContent?.poc?.self_enrollment_count
                )
                GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
                addSelection(interest, position, false)
            }
        }
        // Runs on every path, including rollbacks, so the cell redraws from the Feed's current
        // isChecked.
        adapter?.notifyItemChanged(position)
        selectedData.clear()
        unSelectedData.clear()
    }

    /**
     * Mirror of removeSelection: checks locally, then sends a subscribe when isNeedUpdate is true;
     * with false it only restores a removed selection.
     */
    fun addSelection(interest: Feed, position: Int, isNeedUpdate: Boolean) {
        interest.isChecked = true
        selectedData.add(interest)
        unSelectedData.remove(interest)
        // Example: a count of 2 becomes 3; a later failure calls removeSelection, which brings it
        // back to 2.
        subTopicSelected = subTopicSelected!! + 1

        val selfSelectionEvent = SelfSelectionEvent()
        selfSelectionEvent.setSelectedItem(interest)
        selfSelectionEvent.isAdded = true
        EventBus.getDefault().post(selfSelectionEvent)

        Log.d(
            "sizeArrayAddSelection",
            "${selectedData.size}" + ",,," + "${unSelectedData.size}"
        )
        if (isNeedUpdate) {
            // Only the pending list is checked here, and it holds at most this one item, so the
            // click-time limit check is what usually stops a selection.
            if (selectedData.size <= doctorContent?.poc?.self_enrollment_count!!) {
                SharedPreferencesUtils.saveBooleanToSharedPreference(
                    context!!,
                    "PrefFile",
                    "SELECTIONALERT",
                    false
                )
                // The response must contain at least one subscriptions_category entry, since
                // onSuccess reads index 0 without a size check.
                viewModel.subscribtion(
                    context!!, getSubscribtion(selectedData, unSelectedData),
                    object : OnSubscribtionInterface {
                        override fun onSuccess(subscriptions: SubscriptionResponse) {
                            interest.isLoading = false
                            val sub = Subscription()
                            // Storing the returned subscribe_id lets a later removeSelection send
                            // it through getSubscribtion as the unsubscribe key.
                            sub.subscribe_id =
                                subscriptions.result.subscriptions_category!![0].result.subscribe_id
                            interest.subscription = sub
                            Log.d(
                                "sizeArrayAddSelectionId",
                                "${subscriptions.result.subscriptions_category!![0].result.subscribe_id}"
                            )
                            EventBus.getDefault().post(isNeedRefresh())
                            selectedData.clear()
                            unSelectedData.clear()
                        }

                        override fun onFailure() {
                            // Passing false undoes the local check, count and event without
                            // sending an unsubscribe for a subscription the server never made.
                            removeSelection(interest, position, false)

                            Log.d(
                                "sizeArrayAddonFailure",
                                "${selectedData.size}" + ",,," + "${unSelectedData.size}"
                            )
                        }

                    }, false
                )
            } else {
                // On this path the item stays checked and the count stays raised while the alert
                // shows.
                val message = String.format(
                    GeneralUtils.getSelfSelectionSubjectContErrorTxt(doctorContent?.poc?.self_enrollment_count!!),
                    doctorContent?.poc?.self_enrollment_count
                )
                GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
            }
        }
        // Clears the scratch lists after the request is built, so the next click starts from empty
        // lists.
        adapter?.notifyItemChanged(position)
        selectedData.clear()
        unSelectedData.clear()


    }

}
