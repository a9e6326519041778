/*
 * Supplies a two-page fragment pager for the profile screen, with page 0 showing
 * MyProfileDiagnosisFragment and page 1 showing MyProfileInterestsFragment. The page count comes
 * from the length of a two-entry title array that is built from string resources when the adapter
 * is constructed. TelteriaApplication.context must therefore be set before the adapter is created,
 * or the !! calls throw. FragmentStatePagerAdapter calls getCount and getItem as pages are needed.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.MyProfileInterestsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.MyProfileDiagnosisFragment

class TabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val tabTitles = arrayOf(
        TelteriaApplication.context!!.getString(R.string.feed),
        TelteriaApplication.context!!.getString(R.string.saved)
    )
    /**
     * Holds the same two titles in reverse order, and its size of two sets the page count.
     */
    private val tabTitlesAr = arrayOf(
        TelteriaApplication.context!!.getString(R.string.saved),
        TelteriaApplication.context!!.getString(R.string.feed)
    )

    // get item count - equal to number of tabs
    override fun getCount(): Int {
        return tabTitlesAr.size
    }

    // get page title
    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

    // get fragment to be displayed in a tab position
    override fun getItem(position: Int): Fragment? {
        // Reads the language preference through the application context on every call, and any
        // position other than 0 or 1 yields null.
        return if (!SharedPreferencesUtils.isArabic(TelteriaApplication.context!!)) {
            when (position) {
                0 -> MyProfileDiagnosisFragment()
                1 ->MyProfileInterestsFragment()
                else -> null
            }
        } else {
            when (position) {
                0 -> MyProfileDiagnosisFragment()
                1 -> MyProfileInterestsFragment()
                else -> null
            }
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        return super. getItemPosition(`object`)
    }
}
