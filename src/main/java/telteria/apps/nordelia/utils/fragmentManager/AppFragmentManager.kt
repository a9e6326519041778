/*
 * Shows app screens as fragments in one container and keeps track of which one is on top. Each
 * fragment is tagged with its class's canonical name, and its back stack entry is named the same
 * way. Most open calls follow one path. A request for the class that is already current changes
 * nothing. Otherwise the manager pops back to an existing fragment with that tag, or creates a new
 * one and either adds it over the hidden current view or replaces the container. currentView must
 * stay in step with the back stack, because every later call compares against it. Many calls then
 * report ADD, REPLACE or REMOVE to an optional FragmentManagerActions listener.
 */
package telteria.apps.nordelia.utils.fragmentManager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView

class AppFragmentManager (private val context: Context, private val fragmentManger: FragmentManager, private val containerId: Int) {

    /** A manager over the activity's own fragments and its R.id.container. */
    constructor(activity: Activity) : this(activity, (activity as FragmentActivity).supportFragmentManager, R.id.container)

    /**
     * Stays null until setFragmentManagerActions is called; until then every notification is
     * skipped through the safe call.
     */
    private var fragmentManagerActions: FragmentManagerActions? = null
    /**
     * Starts as a plain BaseView that no transaction added, so the first ADD passes that instance
     * to hide.
     */
    private var currentView: BaseView = BaseView()

    /**
     * Only read as the fragment to hide when a full-screen view is added; only
     * setCurrentFullScreenFragment changes it.
     */
    private var currentFullScreenView: BaseView = BaseView()

    /**
     * Notifies REPLACE even when the class was already current and no transaction ran. When an
     * existing fragment is reused, the new arguments are not applied, because null is passed.
     */
    fun <T : BaseView> replaceFragment(viewClass: Class<T>, arguments: Bundle) {

        // canonicalName is null for anonymous and local classes; then the call does nothing and
        // sends no notification.
        val name = viewClass.canonicalName ?: return

        if (name != getClassName(currentView)) {
            if (fragmentManger.findFragmentByTag(name) != null) {
                // popBackStackTo returns null when the tagged fragment is not a BaseView, and then
                // the previous currentView is kept.
                popBackStackTo(fragmentManger, name, null)?.let { currentView = it }
            } else {
                currentView = attachNewView(name, arguments, REPLACE)
            }
        }

        fragmentManagerActions?.onTransactionOccur(REPLACE)

    }

    /**
     * When an existing fragment is reused, this variant merges the given arguments into that
     * fragment's own arguments bundle.
     */
    fun<T: BaseView> addFragment(viewClass: Class<T>, arguments: Bundle) {

        val name = viewClass.canonicalName ?: return

        if(name != getClassName(currentView)) {
            if (fragmentManger.findFragmentByTag(name) != null) {
                popBackStackTo(fragmentManger, name, arguments)?.let { currentView = it }
            } else {
                currentView = attachNewView(name, arguments, ADD)
            }
        }

        fragmentManagerActions?.onTransactionOccur(ADD)

    }

    /**
     * Same flow as addFragment, but a newly created fragment slides in with R.anim.slide_up. A
     * reused fragment does not receive the new arguments.
     */
    fun<T: BaseView> addFragmentWithAnimation(viewClass: Class<T>, arguments: Bundle) {

        val name = viewClass.canonicalName ?: return

        if(name != getClassName(currentView)) {
            if (fragmentManger.findFragmentByTag(name) != null) {
                popBackStackTo(fragmentManger, name, null)?.let { currentView = it }
            } else {
                currentView = attachNewViewWithAnimation(name, arguments, ADD)
            }
        }
        fragmentManagerActions?.onTransactionOccur(ADD)
    }


    /**
     * Accepts any Fragment class. A reused fragment becomes currentView only if it is a BaseView.
     */
    fun<T: Fragment> addFragmentNotBase(viewClass: Class<T>, arguments: Bundle) {

        val name = viewClass.canonicalName ?: return

        if(name != getClassName(currentView)) {
            if (fragmentManger.findFragmentByTag(name) != null) {
                popBackStackTo(fragmentManger, name, null)?.let { currentView = it }
            } else {
                currentView = attachNewView(name, arguments, ADD)
            }
        }

        fragmentManagerActions?.onTransactionOccur(ADD)

    }

    /**
     * Never checks for an existing tag or the current class, so repeated calls stack several
     * entries with the same name. A later popBackStack by that name goes back to the most recent
     * one.
     */
    fun<T: BaseView> addFragmentWithoutPopBack(viewClass: Class<T>, arguments: Bundle) {

        val name = viewClass.canonicalName ?: return
        // The current view is hidden underneath the new one, which becomes the current view.
        currentView = attachNewView(name, arguments, ADD)
        fragmentManagerActions?.onTransactionOccur(ADD)

    }



    /**
     * Returns currentView after the call: the reused fragment, the new fragment, or the unchanged
     * view when the class was already current.
     */
    fun <T : BaseView> addOrUpdateCurrentFragment(viewClass: Class<T>, arguments: Bundle): Fragment {

        val name = viewClass.canonicalName

        if (name != getClassName(currentView)) {
            if (fragmentManger.findFragmentByTag(name) != null) {
                popBackStackTo(fragmentManger, name!!, null)?.let { currentView = it }
            } else {
                currentView = attachNewView(name!!, arguments, ADD)
            }
        }
        fragmentManagerActions?.onTransactionOccur(ADD)
        return currentView
    }

    /**
     * Returns true and changes nothing when the back stack has at most one entry. Otherwise it
     * pops back to the nearest named entry below the top and returns false. For example, with
     * three entries, the search starts at index 1. If entry 1 is named, entries 0 and 1 remain.
     */
    fun removeFragment(): Boolean {
        val backStackIndex: Int = fragmentManger.backStackEntryCount - 1
        if (backStackIndex <= 0 || backStackIndex < 0) return true
        // Walk back to the closest entry that carries a name (tag)
        var index = backStackIndex - 1
        var bsEntry: FragmentManager.BackStackEntry
        // If no entry below the top has a name, nothing is popped, but REMOVE is still reported.
        do {
            bsEntry = fragmentManger.getBackStackEntryAt(index)
            index--
        } while (bsEntry.name == null && index >= 0)

        if (bsEntry.name != null) {
            val name = bsEntry.name!!
            popBackStackTo(fragmentManger, name, null)?.let { currentView = it }
        }
        fragmentManagerActions?.onTransactionOccur(REMOVE)
        return false
    }

    private fun attachNewView(viewClassName: String, arguments: Bundle, method: Int): BaseView {

        // Fragment.instantiate creates the fragment reflectively from its class name and sets the
        // bundle as its arguments.
        val view = Fragment.instantiate(context, viewClassName, arguments)
        val fragmentTransaction = fragmentManger.beginTransaction()

        if (method == ADD) {
            // ADD keeps the previous fragment in the container, only hidden, so popping this entry
            // shows it again.
            fragmentTransaction.hide(currentView)
            fragmentTransaction.add(
                    containerId, view, viewClassName)
        } else if (method == REPLACE) {
            fragmentTransaction.replace(
                    containerId, view, viewClassName)
        }
        // The entry name equals the tag, which lets popBackStackTo and removeFragment find it by
        // class name.
        fragmentTransaction.addToBackStack(viewClassName)
        // commitAllowingStateLoss also commits after the activity state was saved; such a
        // transaction is not restored with that state.
        fragmentTransaction.commitAllowingStateLoss()
        // Running pending transactions right away makes the fragment findable by tag on the next
        // call. This step is skipped for a non-Activity context or a destroyed activity, and a
        // failure is only printed.
        if (context is Activity && !context.isDestroyed) {
            try {
                fragmentManger.executePendingTransactions()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        return view as BaseView
    }

    private fun attachNewViewWithAnimation(viewClassName: String, arguments: Bundle, method: Int): BaseView {

        val view = Fragment.instantiate(context, viewClassName, arguments)
        val fragmentTransaction = fragmentManger.beginTransaction()

        fragmentTransaction.setCustomAnimations(

                R.anim.slide_up, 0
        )

        if (method == ADD) {
            fragmentTransaction.hide(currentView)
            fragmentTransaction.add(
                    containerId, view, viewClassName)
        } else if (method == REPLACE) {
            fragmentTransaction.replace(
                    containerId, view, viewClassName)
        }
        fragmentTransaction.addToBackStack(viewClassName)
        fragmentTransaction.commitAllowingStateLoss()
        // Here executePendingTransactions runs unconditionally, without the activity check or the
        // try block.
        fragmentManger.executePendingTransactions()

        return view as BaseView
    }

    /**
     * Throws through view!! when no fragment has the tag, so callers check findFragmentByTag
     * first. New args are merged only when both bundles exist. Flag 0 pops the entries above the
     * named one and keeps that entry.
     */
    private fun popBackStackTo(fragmentManager: FragmentManager, viewClassName: String, args: Bundle?): BaseView? {
        val view = fragmentManager.findFragmentByTag(viewClassName)

        val arguments = view!!.arguments
        if (arguments != null && args != null)
            arguments.putAll(args)
        fragmentManager.popBackStack(viewClassName, 0)
        fragmentManager.executePendingTransactions()
        return view as? BaseView
    }

    /**
     * Does not change currentView or currentFullScreenView and sends no notification.
     */
    fun <T : BaseView> addFullScreenFragment(viewClass: Class<T>, arguments: Bundle){
        val name = viewClass.canonicalName ?: return
        attachNewFullScreenView(name, arguments, ADD)
    }

    /**
     * Requests at most count minus one pops, leaving the first entry; four entries queue three
     * pops. popBackStack is asynchronous, so the count checked inside the loop does not fall while
     * looping. currentView is not updated.
     */
    fun emptyStack(){
        if(fragmentManger.backStackEntryCount>0){
            val backStackCount = fragmentManger.backStackEntryCount

            var i=0
            while (i<backStackCount - 1){
                if (fragmentManger.backStackEntryCount - 1 == 0) {
                    break
                }
                fragmentManger.popBackStack()
                i++
            }

        }

    }

    /**
     * Popping entry 0 inclusively removes every entry. With an empty stack it falls through to
     * removeFragment, which returns at once because its index is -1.
     */
    fun clearBackstack(){
        if(fragmentManger.backStackEntryCount>0){
            if(fragmentManger.getBackStackEntryAt(0)!=null){
                val bsEntry = fragmentManger.getBackStackEntryAt(0)

                if(bsEntry!=null){
                    val id = bsEntry.id
                    try {
                        fragmentManger.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        fragmentManger.executePendingTransactions()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }
            }
        }else{
            removeFragment()
        }
    }

    /**
     * The tag is Constants.FULL_SCREEN_FRAGMENT rather than the class name, so the class-based
     * lookups do not find this fragment. Plain commit throws if the activity state is already
     * saved.
     */
    private fun attachNewFullScreenView(viewClassName: String, arguments: Bundle, method: Int): BaseView {

        val view = Fragment.instantiate(context, viewClassName, arguments)
        val fragmentTransaction = fragmentManger.beginTransaction()

        if (method == ADD) {
            fragmentTransaction.hide(currentFullScreenView)
            fragmentTransaction.add(
                    containerId, view, Constants.FULL_SCREEN_FRAGMENT)
        } else if (method == REPLACE) {
            fragmentTransaction.replace(
                    containerId, view, Constants.FULL_SCREEN_FRAGMENT)
        }
        fragmentTransaction.addToBackStack(viewClassName)
        fragmentTransaction.commit()
        fragmentManger.executePendingTransactions()

        return view as BaseView
    }

    /**
     * Compares by the runtime class's canonical name, which is the same key used for tags and
     * entry names.
     */
    private fun getClassName(view: Fragment?): String? {
        return if (view != null) {
            val viewClass: Class<*> = view::class.java
            viewClass.canonicalName

        } else null
    }


    interface FragmentManagerActions {
        fun onTransactionOccur(transactionType: Int)
    }


    /**
     * Codes passed both to the listener and as the method argument of the attach functions:
     * REPLACE 0, ADD 1, REMOVE 2.
     */
    companion object {
        val REPLACE = 0
        var ADD = 1
            private set
        var REMOVE = 2
            private set
    }


    /**
     * Opens a deep-linked page. The app has no screen of its own for these pages, so each opens
     * the home screen with the page and its arguments.
     */
    fun addPageWithTag(page: BaseActivity.Companion.AppPageIdentifier, bundle: Bundle, requestCode: Int) {
        // The page's enum name is sent under the "page" key. Through addFragment, an existing
        // HomeScreenView gets this bundle merged into its arguments.
        bundle.putString("page", page.name)
        addFragment(HomeScreenView::class.java, bundle)
    }

    fun getCurrentFragment(): BaseView {
        return currentView
    }


    fun getCurrentFullScreenFragment(): BaseView {
        return currentFullScreenView
    }

    fun setCurrentFullScreenFragment(currentFullScreen: BaseView){
        currentFullScreenView = currentFullScreen
    }

    fun setFragmentManagerActions(fragmentManagerActions: FragmentManagerActions){
        this.fragmentManagerActions = fragmentManagerActions
    }


    /**
     * Removes the tagged fragment only when it is not currentView; the commit is asynchronous. Its
     * back stack entry stays in place, and REPLACE is reported either way.
     */
    fun <T> removefragment(viewClass: Class<T>) {
        val name = viewClass.canonicalName ?: return


            Log.d("removeExiting", "$name  tt")

            val className = getClassName(currentView)
            Log.d("removeExiting", "$className  ss")
            if (name !=
                className
            ) {

                val view = fragmentManger.findFragmentByTag(name)

                    if(view!=null) {
                        Log.d("removeExiting", "$name  tt")
                        fragmentManger.beginTransaction().remove(view).commit()
                    }


            }
            fragmentManagerActions?.onTransactionOccur(REPLACE)


    }


    /**
     * Sends no notification. A null arguments bundle is accepted only when a fragment with the tag
     * already exists. A reused fragment must be a BaseView.
     */
    fun <T> openView(viewClass: Class<T>, arguments: Bundle?) {

        val name = viewClass.canonicalName ?: return
        if (name != getClassName(currentView)) {

            if (fragmentManger.findFragmentByTag(name) != null) {
                currentView = popBackStackTo(fragmentManger, name, arguments)!!
            } else {
                currentView = attachNewView(name, arguments!!, ADD)
            }
        }
    }

    /**
     * commitNow removes the fragment synchronously, even when it is current, and leaves
     * currentView and the back stack unchanged.
     */
    fun <T> removeSpesficfragment(viewClass: Class<T>) {
        val name = viewClass.canonicalName ?: return

        val view = fragmentManger.findFragmentByTag(name)

        if(view!=null) {
            fragmentManger.beginTransaction().remove(view).commitNow()
        }
    }
}
