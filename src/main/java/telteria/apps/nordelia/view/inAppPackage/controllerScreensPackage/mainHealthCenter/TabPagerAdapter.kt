/*
 * Builds the two pages of the health center pager as a FragmentStatePagerAdapter. Page 0 is an
 * AlsoFromYourDoctorFragment and page 1 a DescribeForYouFragment. Both are created from the doctor
 * content and notification event given to the constructor, and only the second page also receives
 * the deep-link flag. The page count comes from the size of a two-entry title array.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromYourDoctorFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouFragment

import nordelia.telteria.net.service.store.response.DoctorContent

class TabPagerAdapter(fm: FragmentManager, private var doctorContent: DoctorContent?,
var notificationEvent : NotificationEvent?,  var isFromDeepLink: Boolean ) : FragmentStatePagerAdapter(fm) {
    /**
     * TelteriaApplication.context is force-unwrapped here, so the application context must already
     * be set when the adapter is constructed, or construction throws.
     */
    private val tabTitles = arrayOf(TelteriaApplication.context!!.getString(R.string.feed),TelteriaApplication.context!!.getString(R.string.saved))
    private val tabTitlesAr = arrayOf(TelteriaApplication.context!!.getString(R.string.saved),TelteriaApplication.context!!.getString(R.string.feed))

    override fun getItem(position: Int): Fragment? {
        // Both the Arabic branch and the non-Arabic branch map 0 and 1 to the same two fragments.
        // Any position other than 0 or 1 falls through to the null return.
        if (!SharedPreferencesUtils.isArabic(TelteriaApplication.context!!))
            when (position) {
                0 -> {
                    return AlsoFromYourDoctorFragment.newInstance(doctorContent,notificationEvent)
                }
                1 -> {
                    return DescribeForYouFragment.newInstance(doctorContent,notificationEvent,isFromDeepLink)
                }
            }
        else
            when (position) {
                0 -> {
                    return AlsoFromYourDoctorFragment.newInstance(doctorContent,notificationEvent)
                }
                1 -> {
                    return DescribeForYouFragment.newInstance(doctorContent, notificationEvent,isFromDeepLink)
                }
            }
            return  null
    }



    override fun getCount(): Int {
        // tabTitlesAr holds two entries, so the pager always shows exactly two pages.
        return tabTitlesAr.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The base PagerAdapter returns null here, so tabs get no title from this adapter.
        return super.getPageTitle(position)
    }
}
