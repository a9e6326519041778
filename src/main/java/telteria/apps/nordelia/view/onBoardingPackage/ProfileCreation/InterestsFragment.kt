/*
 * Loads interest categories through the view model, shows them in a two-column grid, and lets the
 * user toggle them before moving on. Taps come back from the adapter to onInterestClicked, which
 * keeps the chosen ids in interestsChoices and flips each category's checked flag. The next button
 * then saves those ids onto the stored user and adds the photo upload screen. The adapter is only
 * created when the load succeeds, so taps depend on that callback having run.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_interests.*
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests.InterestsListCallBack
import telteria.apps.nordelia.view.onBoardingPackage.adapters.InterestsAdapter
import nordelia.telteria.net.service.store.models.Category

class InterestsFragment : BaseView(), InterestsAdapter.OnItemClicked {


    private lateinit var adapter: InterestsAdapter
    /**
     * Ids of the checked categories in tap order; this list becomes the user's interests.
     */
    private val interestsChoices = ArrayList<String>()
    /**
     * Lazy, so activity is first read in init, after the view exists.
     */
    private val viewModel: InterestsViewModel by lazy {
        InterestsViewModel(activity as Context)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_interests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        StatisticsManager.onScreenViewStatistics(StatisticsManager.interestsView, activity!!)
        pb_progress?.visibility = View.VISIBLE
        viewModel.getInterestsList(object : InterestsListCallBack {
            override fun onInterestsReceived(interests: java.util.ArrayList<Category>) {
                // The list view can be null if the view is gone by the time the callback arrives,
                // so these updates are skipped then.
                if (list != null) {
                    list.visibility = View.VISIBLE
                    pb_progress.visibility = View.GONE
                    list.layoutManager = GridLayoutManager(activity, 2)
                    adapter = InterestsAdapter(activity as Context, interests, this@InterestsFragment)
                    list.adapter = adapter
                }
            }

            // On failure the spinner is hidden and the list is shown without an adapter.
            override fun onFailed(message: String) {
                if (list != null) {
                    GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
                    list.visibility = View.VISIBLE
                    pb_progress.visibility = View.GONE
                }

            }

        })

        // Slides the next button 300 pixels down while scrolling down and brings it back on any
        // scroll up.
        nested_scroll.setOnScrollChangeListener { view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (scrollY > oldScrollY) {
                // on scroll down
                next.animate().translationY(300F)


            } else {
                // on scroll up
                next.animate().translationY(0F)

            }

        }

        next.setOnClickListener {
            goToNextFragment()

        }
    }

    /**
     * The id is removed or added based on the flag before it flips. For example, tapping an
     * unchecked item adds its id and sets isChecked to true, and a second tap removes the id
     * again.
     */
    override fun onInterestClicked(interest: Category, position: Int) {
        if (interest.isChecked)
            interestsChoices.remove(interest.id)
        else interestsChoices.add(interest.id!!)


        interest.isChecked = !interest.isChecked
        adapter.notifyItemChanged(position)

    }

    private fun goToNextFragment() {
        // With nothing chosen, an alert is shown and the user stays on this screen.
        if ((interestsChoices.isEmpty())) {
            GeneralUtils.alert(context as Activity, getString(R.string.please_choose_interest), R.color.alertred).show()
        } else {


            val currentUser = SharedPreferencesUtils.getUser(activity as Context)
            // Replaces the stored user's interests with the current choices, then saves the user
            // before navigating.
            currentUser.interests = interestsChoices
            SharedPreferencesUtils.saveUser(activity as Context, currentUser)

            val fragment = UploadPhotoFragment()
            // ProfileCreationFragment.manager must already be set, since the !! throws on null.
            ProfileCreationFragment.manager!!.addFragment(fragment.javaClass, Bundle())
        }
    }

}
