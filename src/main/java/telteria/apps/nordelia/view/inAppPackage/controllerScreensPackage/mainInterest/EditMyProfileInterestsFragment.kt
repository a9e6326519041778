/*
 * Shows a two-page ViewPager, with page 0 tied to the diagnosisTab label and page 1 to
 * interestTap, and keeps a count label for each page. Counts arrive as SelectedCountNumber and
 * SelectedCountNumberInterest EventBus events only while the fragment is started. The handlers
 * store them in diagnosesNo and interestNo and redraw the labels unless the event's isInit flag is
 * set. Page scrolls and selections redraw the labels from those stored numbers. init wires the
 * tabs, pager and welcome dialog, and it runs only if the fragment is visible when its view is
 * created. Closing posts isNeedRefresh and then navigates back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumber
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumberInterest
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.TabPagerAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.onBoardingPackage.adapters.InterestsAdapter

import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditMyProfileInterestsFragment : BaseView() {

    private lateinit var adapter: InterestsAdapter
    /**
     * Cached flag read in showWelcomeMsg, where null or false means the welcome dialog has not
     * been shown yet.
     */
    var isFirstTimeShowen: Boolean? = null
    private fun getViewModel(): MyProfileInterestsViewModel {
        return ViewModelProviders.of((this)).get(MyProfileInterestsViewModel::class.java)
    }

    /**
     * Assigned only in init, so reading it when init was skipped throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tapadapter: TabPagerAdapter
    var viewPAger: ViewPager? = null
    var selectedCount: Int = 0
    /**
     * Starts at 0 and is overwritten by each SelectedCountNumber event; the page-0 label is built
     * from it.
     */
    var diagnosesNo: Int = 0
    /**
     * Starts at 0 and is overwritten by each SelectedCountNumberInterest event; the page-1 label
     * is built from it.
     */
    var interestNo: Int = 0
    var data = ArrayList<Category>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_my_profile_interests, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.close_view)?.setOnClickListener {
            // The back press below runs at once, and the refresh event is posted 100 ms later on
            // this thread's looper, so navigation happens before the event goes out.
            Handler().postDelayed({ EventBus.getDefault().post(isNeedRefresh()) }, 100)

            activity!!.onBackPressed()
        }
        // When the fragment is not visible at this point, the pager, tab listeners and labels are
        // never set up.
        if(isVisible)
            init()
    }

    private fun init() {

        selectTab(0)
        requireView().findViewById<CustomTextView>(R.id.interestTap).callOnClick()

        // The one-time welcome dialog is decided before the pager is attached.
        showWelcomeMsg()
        viewPAger = this@EditMyProfileInterestsFragment.view?.findViewById<ViewPager>(R.id.viewPage)
        tapadapter = TabPagerAdapter(childFragmentManager)

        viewPAger?.adapter = tapadapter
        viewPAger?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {


            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                // ViewPager reports the leftmost visible page here, so during a drag between pages
                // 0 and 1 this branch fires and refreshes the count2 label.
                if (position == 0) {
                    requireView().findViewById<CustomTextView>(R.id.count2).setText(
                        this@EditMyProfileInterestsFragment.getString(R.string.and) + " " + diagnosesNo.toString()+" "+this@EditMyProfileInterestsFragment.getString(
                            R.string.selected_diagnosis
                        )
                    )

                } else {
                    requireView().findViewById<CustomTextView>(R.id.count)
                        .setText("${interestNo.toString()} ${getString(R.string.interest)}")
                }
            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab highlight in step with the page the pager lands on.
                selectTab(position)
                if (position == 0) {
                    requireView().findViewById<CustomTextView>(R.id.count2).setText(
                        this@EditMyProfileInterestsFragment.getString(R.string.and) + " " + diagnosesNo.toString()+" "+this@EditMyProfileInterestsFragment.getString(
                            R.string.selected_diagnosis
                        )
                    )

                } else {
                    requireView().findViewById<CustomTextView>(R.id.count)
                        .setText("${interestNo.toString()} ${getString(R.string.interest)}")
                }

            }

        })

        // Both labels start from the stored counts, which are still 0 unless a count event arrived
        // earlier.
        requireView().findViewById<CustomTextView>(R.id.count)
            .setText("${interestNo.toString()} ${getString(R.string.interest)}")
        requireView().findViewById<CustomTextView>(R.id.count2).setText(
            this@EditMyProfileInterestsFragment.getString(R.string.and) + " " + diagnosesNo.toString()+" "+this@EditMyProfileInterestsFragment.getString(
                R.string.selected_diagnosis
            )
        )


        // Moving from page 0 to page 1 fires onPageSelected(1), which moves the highlight from
        // diagnosisTab to interestTap.
        viewPAger?.setCurrentItem(1, true)
        requireView().findViewById<CustomTextView>(R.id.interestTap).setOnClickListener {
            viewPAger?.setCurrentItem(1, true)
        }


        requireView().findViewById<CustomTextView>(R.id.diagnosisTab).setOnClickListener {
            viewPAger?.setCurrentItem(0, true)
        }


    }

    /**
     * Positions other than 0 and 1 leave both tab states unchanged.
     */
    fun selectTab(position: Int) {
        if (position == 1) {
            requireView().findViewById<CustomTextView>(R.id.interestTap).isSelected = true
            requireView().findViewById<CustomTextView>(R.id.diagnosisTab).isSelected = false

        } else if (position == 0) {
            requireView().findViewById<CustomTextView>(R.id.interestTap).isSelected = false
            requireView().findViewById<CustomTextView>(R.id.diagnosisTab).isSelected = true

        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so count events are delivered only between onStart
        // and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }

    /**
     * EventBus picks this overload by the event's type, queued on the main thread. The count is
     * stored before the isInit check, so even a null isInit (which throws and is caught) keeps the
     * new number. For example, a count of 3 with isInit false sets count2 to the "and" string,
     * then 3, then the selected_diagnosis string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationRefreshRequired(selectedCountNumber: SelectedCountNumber) {
        try {
            diagnosesNo = selectedCountNumber.selectedCountNumber
            if(selectedCountNumber.isInit!!.not())
                requireView().findViewById<CustomTextView>(R.id.count2)?.setText(
                this@EditMyProfileInterestsFragment.getString(R.string.and) + " " + selectedCountNumber.selectedCountNumber.toString()+" "+this@EditMyProfileInterestsFragment.getString(
                    R.string.selected_diagnosis
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationRefreshRequired(selectedCountNumber: SelectedCountNumberInterest) {
        try {
            // Same flow for interests: a count of 5 with isInit false shows 5 followed by the
            // interest string in count.
            interestNo = selectedCountNumber.selectedCountNumberInterest
            if(selectedCountNumber.isInit!!.not())
                requireView().findViewById<CustomTextView>(R.id.count)
                .setText("${selectedCountNumber.selectedCountNumberInterest.toString()} ${getString(R.string.interest)}")


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun showWelcomeMsg() {
        // Requires the fragment to be attached, because the context and activity are
        // force-unwrapped.
        isFirstTimeShowen = CachingUtils.getInterestFirstTime(context!!)

            if (isFirstTimeShowen == null || isFirstTimeShowen == false) {
                // The flag is saved as true before the dialog is shown, so later calls skip the
                // dialog for as long as that cached value stays true.
                CachingUtils.saveInterestFirstTime(context!!, true)
                GeneralUtils.customAlertDialogForWellcome(
                    activity!!,
                    R.drawable.ic_more_option_selected,
                    getString(R.string.tab_profile),
                    getString(R.string.interest_msg)
                ).show()
            }
    }

}
