/*
 * Pager adapter whose page count follows feedArrayList's size and whose pages are each a new
 * FeedDetailesFragment built without arguments. The feed, the list and positionFeed are held as
 * mutable public properties.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import nordelia.telteria.net.service.store.models.Feed

class FeedPagerAdapter(fm: FragmentManager, var feed: Feed?, var feedArrayList: ArrayList<Feed>?, var positionFeed: Int) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {

        // The normal path and the exception path both return a new fragment, so getItem never
        // yields null.
        try {
            return FeedDetailesFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            return FeedDetailesFragment()
        }

    }


    override fun getCount(): Int {

        // Throws NullPointerException if feedArrayList is null. The size is read on each call, so
        // the count follows a replaced list after a data-set change.
        return feedArrayList!!.size
    }


    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

}
