/*
 * Shows a two-page ViewPager with a tappable header for each page and keeps the headers' selected
 * state in step with the visible page. init fills in the titles, attaches the TabPagerAdapter and
 * a page listener, then opens page 1. Tapping decribeForYou goes to page 1 and alsoFromDoctor goes
 * to page 0; both changes reach selectTab through onPageSelected. newInstance puts a DoctorContent
 * into the arguments under the key "doctorModel".
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import nordelia.telteria.net.service.store.response.DoctorContent

class SavedMainView : BaseView() {

    var viewPAger: ViewPager? = null



    companion object {

        fun newInstance(doctorModel: DoctorContent): SavedMainView {
            val fragment = SavedMainView()
            val bundle = Bundle()
            bundle.putSerializable("doctorModel", doctorModel)
            fragment.arguments = bundle
            return fragment
        }

    }

    var tabPagerAdapter: TabPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saved_main_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records a screen opening each time the view is created, so coming back to a recreated
        // view counts again.
        StatisticsManager.onFavoriteScreenOpened(activity!!)
        init(view)
    }

    private fun init(view: View) {
        requireView().findViewById<CustomTextView>(R.id.generalTitle).text = getString(R.string.tab_store)
        requireView().findViewById<CustomTextView>(R.id.interestTitle).text = getString(R.string.others_topic)
        viewPAger = view.findViewById(R.id.viewPage)
        tabPagerAdapter = TabPagerAdapter(childFragmentManager)
        viewPAger?.adapter = tabPagerAdapter
        // The page-1 frame and title are marked selected directly, matching the page the pager is
        // moved to below.
        requireView().findViewById<FrameLayout>(R.id.decribeForYou).isSelected = true
        requireView().findViewById<CustomTextView>(R.id.generalTitle).isSelected = true
        viewPAger?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })

        // Smooth-scrolls to page 1, so that page is shown first rather than page 0.
        viewPAger?.setCurrentItem(1, true)

        requireView().findViewById<FrameLayout>(R.id.decribeForYou).setOnClickListener {
            viewPAger?.setCurrentItem(1, true)
        }

        requireView().findViewById<FrameLayout>(R.id.alsoFromDoctor).setOnClickListener {
            viewPAger?.setCurrentItem(0, true)
        }

        val closeView = requireView().findViewById<FrameLayout>(R.id.close_view)
        // Closing goes through the activity's back handling, so the back stack decides what
        // appears next.
        closeView?.setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    /**
     * Positions 0 and 1 each select their own frame and title and clear the other pair; any other
     * position leaves the headers unchanged.
     */
    fun selectTab(position: Int){
        if (position == 0){
            requireView().findViewById<FrameLayout>(R.id.decribeForYou).isSelected = false
            requireView().findViewById<FrameLayout>(R.id.alsoFromDoctor).isSelected = true
            requireView().findViewById<CustomTextView>(R.id.interestTitle).isSelected = true
            requireView().findViewById<CustomTextView>(R.id.generalTitle).isSelected = false
        }else if (position == 1){
            requireView().findViewById<FrameLayout>(R.id.decribeForYou).isSelected = true
            requireView().findViewById<FrameLayout>(R.id.alsoFromDoctor).isSelected = false
            requireView().findViewById<CustomTextView>(R.id.interestTitle).isSelected = false
            requireView().findViewById<CustomTextView>(R.id.generalTitle).isSelected = true
        }
    }

}
