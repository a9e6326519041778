/*
 * Supplies a pager with a single page: the count is fixed at 1, so only position 0 is asked for,
 * and it gets a new InterestsFragmentNewD each time the pager requests it. Item position and page
 * title fall back to the base class.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.InterestsFragmentNewD

class TabCreationPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> {
                val categoryFragment: Fragment = InterestsFragmentNewD()
                return categoryFragment
            }
        }
        return null
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        return 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }
}
