/*
 * Backs a two-page tab pager holding a Feed and a Saved fragment, ordered by the stored language
 * preference: Feed then Saved normally, Saved then Feed when the preference is Arabic. The two
 * title arrays are built once from the application context, one per ordering. getItem and
 * getPageTitle each read the preference on every call, so pages and titles line up only while it
 * stays unchanged. A private helper walks a TabLayout's views to apply the custom font to each tab
 * label.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.Feed
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.Saved

class TabPagerAdapter(fm: FragmentManager, private var tabCount: Int)
    : FragmentStatePagerAdapter(fm) {
    /**
     * Titles in the non-Arabic order. Building them needs the application context to be set before
     * the adapter is created, or the !! throws.
     */
    private val tabTitles = arrayOf(TelteriaApplication.context!!.getString(R.string.feed), TelteriaApplication.context!!.getString(R.string.saved))
    /**
     * The same titles reversed, matching the Arabic page order.
     */
    private val tabTitlesAr = arrayOf(TelteriaApplication.context!!.getString(R.string.saved), TelteriaApplication.context!!.getString(R.string.feed))

    override fun getItem(position: Int): Fragment? {
        if (!SharedPreferencesUtils.isArabic(TelteriaApplication.context!!)) {
            when (position) {
                0 -> return Feed()
                1 -> return Saved()
            }
        } else {
            when (position) {
                0 -> return Saved()
                1 -> return Feed()
            }
        }
        // Reached only for positions other than 0 and 1.
        return null
    }

    override fun getCount(): Int {
        // The page count is fixed at two by the array size.
        return tabTitlesAr.size
    }


    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    /**
     * A position outside 0..1 throws ArrayIndexOutOfBoundsException rather than returning null.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (!SharedPreferencesUtils.isArabic(TelteriaApplication.context!!)) {
            return tabTitles[position]
        } else {
            return tabTitlesAr[position]
        }
    }

    private fun changeTabsFont(context: Context, tabLayout: TabLayout, color: Int) {

        // Assumes the TabLayout's first child is the strip of tab views and that each tab is a
        // ViewGroup; otherwise a cast throws ClassCastException.
        val vg = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildCount = vgTab.childCount
            for (i in 0 until tabChildCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    //Put your font in assests folder
                    //assign name of the font here (Must be case sensitive)
                    tabViewChild.setTypeface(Typeface.createFromAsset(context.getAssets(), CustomTextView.FONT_PATH))
                }
            }
        }
    }


}
