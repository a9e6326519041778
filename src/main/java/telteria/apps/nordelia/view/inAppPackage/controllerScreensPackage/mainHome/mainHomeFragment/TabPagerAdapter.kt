/*
 * Supplies two pages to a ViewPager through FragmentStatePagerAdapter, which builds a fresh
 * fragment whenever the pager asks for a position. The page count is the size of the two-entry
 * title array, so getItem only ever gets positions 0 and 1 in normal use, and any other position
 * yields null.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils

/**
 * Pager for the feed and saved pages. TelteriaApplication.context must already be set when this is
 * constructed, or the !! lookups throw.
 */
class TabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Titles in feed-then-saved order, resolved once at construction from the application context.
     */
    private val tabTitles = arrayOf(
        TelteriaApplication.context!!.getString(R.string.feed),
        TelteriaApplication.context!!.getString(R.string.saved)
    )
    /**
     * Same two titles in reverse order; its length of two is what getCount reports.
     */
    private val tabTitlesAr = arrayOf(
        TelteriaApplication.context!!.getString(R.string.saved),
        TelteriaApplication.context!!.getString(R.string.feed)
    )

    override fun getItem(position: Int): Fragment? {
        // The language flag is read from shared preferences on every call, but both branches below
        // map 0 to OthersSaved and 1 to MyLibarySaved.
        val isArabic = SharedPreferencesUtils.isArabic(TelteriaApplication.context!!)
        return when (isArabic) {
            false -> {
                when (position) {
                    0 -> OthersSaved()
                    1 -> MyLibarySaved()
                    else -> null
                }
            }
            true -> {
                when (position) {
                    0 -> OthersSaved()
                    1 -> MyLibarySaved()
                    else -> null
                }
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

    override fun getItemPosition(obj: Any): Int {
        return super.getItemPosition(obj)
    }

    override fun getCount(): Int {
        return tabTitlesAr.size
    }
}
