/*
 * Shows a two-column grid of interest categories loaded through InterestsViewModel, lets the user
 * toggle them, and saves the chosen category ids into the stored user before asking
 * ProfileCreationViewModel to update it. init registers this fragment as the app bar offset
 * listener, requests the list, and the callback builds an InterestsAdapter whose clicks return to
 * onInterestClicked. interestsChoices is the state shared between onInterestClicked, which adds or
 * removes ids and restyles the next button, and goToNextFragment, which saves it. Collapsing the
 * app bar past a threshold zooms topView in, and expanding it again zooms it out.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.appbar.AppBarLayout

import java.io.File

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_create_profile_interest.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests.InterestsListCallBack
import telteria.apps.nordelia.view.onBoardingPackage.adapters.InterestsAdapter

import nordelia.telteria.net.service.store.models.Category

class InterestsFragmentNewD : BaseView(),
    InterestsAdapter.OnItemClicked, AppBarLayout.OnOffsetChangedListener {
    private lateinit var adapter: InterestsAdapter

    /**
     * Records whether topView is currently zoomed in, so an animation plays only when the collapse
     * fraction crosses the threshold and not on every offset callback.
     */
    private var mIsTheTopViewVisible = false
    /**
     * Collapse fraction at or above which topView is shown; below it, topView is zoomed out.
     */
    private val PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.6f
    private val PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.7f
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The scroll range is read from the fragment's own app bar, not the callback argument
        val maxScroll = requireView().appBarLayout!!.getTotalScrollRange()
        // The offset runs from 0 to minus the scroll range, so abs gives the collapsed fraction,
        // for example offset -240 with range 400 gives 0.6 and shows topView; a range of 0 gives
        // NaN, which fails the comparison and takes the hide branch.
        val percentage: Float = abs(verticalOffset).toFloat() / maxScroll.toFloat()

        handleToolbarTitleVisibility(percentage)
    }


    //view model
    private val viewModel: InterestsViewModel by lazy {
        // Built directly with the activity as context on first access, which happens in init.
        InterestsViewModel(activity as Context)
    }

    /**
     * Ids of the selected categories; onInterestClicked adds an id only when its row was
     * unchecked, so the list stays in step with each Category's isChecked flag.
     */
    private var interestsChoices = arrayListOf<String>()


    /**
     * ViewModelProviders scopes the instance to this fragment, so repeated calls return the same
     * ProfileCreationViewModel.
     */
    private fun getViewModelCreation(): ProfileCreationViewModel {
        return ViewModelProviders.of(this)
            .get(ProfileCreationViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_create_profile_interest, container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    private fun handleToolbarTitleVisibility(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTopViewVisible) {
                // Zoom-in sets topView visible when it starts; zoom-out leaves visibility as is.
                YoYo.with(Techniques.ZoomIn).duration(200).withListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        requireView().topView!!.visibility = View.VISIBLE

                    }
                }).playOn(requireView().topView)


                mIsTheTopViewVisible = true
            }
        } else {
            if (mIsTheTopViewVisible) {
                YoYo.with(Techniques.ZoomOut).duration(200).playOn(requireView().topView)
                mIsTheTopViewVisible = false

            }
        }
    }

    private fun init() {
        requireView().appBarLayout?.addOnOffsetChangedListener(this)

        requireView().pb_progress?.visibility = View.VISIBLE
        viewModel.getInterestsList(object : InterestsListCallBack {
            override fun onInterestsReceived(interests: ArrayList<Category>) {
                // The result can arrive after the view is destroyed, so the null check avoids
                // requireView throwing.
                if(view?.list != null) {

                    requireView().list.visibility = View.VISIBLE
                    requireView().pb_progress.visibility = View.GONE
                    requireView().list.layoutManager =
                        GridLayoutManager(activity, 2)

                    // adapter is assigned only here; onInterestClicked relies on it, and clicks
                    // can only come from this adapter.
                    adapter = InterestsAdapter(activity as Context, interests, this@InterestsFragmentNewD)
                    requireView().list.adapter = adapter
                }

            }

            override fun onFailed(message: String) {
                // Same guard as the success path: skip the alert and view updates once the view is
                // gone.
                if (view == null) return
                GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
                requireView().list.visibility = View.VISIBLE
                requireView().pb_progress.visibility = View.GONE
            }
        })

        requireView().next?.setOnClickListener {
            goToNextFragment()
        }
    }

    override fun onInterestClicked(interest: Category, position: Int) {

        // A checked row means the user is deselecting it; when it is the last choice, the counter
        // text is reset to zero.
        if (interest.isChecked) {
            if (interestsChoices.size == 1) {
              requireView().count.text = "0 ${getString(R.string.selected_interest)}"

                    requireView().next.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.greybutton
                        )
                    )
                    requireView().next.isEnabled = true

            }
            interestsChoices.remove(interest.id)
        } else {
            println("ProfileCreationViewModel: +" + interest.id + "+" + interestsChoices.size)

            interestsChoices.add(interest.id!!)
        }
        // The flag is flipped only after the list is updated, then just that row is redrawn.
        interest.isChecked = !interest.isChecked
        adapter.notifyItemChanged(position)


        // Button styling follows the list size after the toggle, for example one choice left gives
        // colorPrimary and enabled, none gives grey and disabled.
        if (interestsChoices.size > 0) {
            println("ProfileCreationViewModel2: +" + interestsChoices.size)
            requireView().next.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorPrimary
                )
            )
            requireView().next.isEnabled = true
            requireView().next.isClickable = true

        } else {
            println("ProfileCreationViewModel3: +" + interestsChoices.size)

            requireView().next.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.greybutton
                )
            )
            requireView().next.isEnabled = false

        }


    }

    private fun goToNextFragment() {

        // With no choices, only an alert is shown and nothing is saved.
        if (interestsChoices.isEmpty()) {
            GeneralUtils.alert(
                context as Activity,
                getString(R.string.please_choose_interest),
                R.color.alertred
            )
                .show()
        } else {
            println("ProfileCreationViewModel4: +" + interestsChoices.size)

            // Read-modify-write of the stored user, so other saved fields are kept and only
            // interests is replaced.
            val user = SharedPreferencesUtils.getUser(activity as Context)
            user.interests = interestsChoices
            SharedPreferencesUtils.saveUser(activity as Context, user)
            // Saving locally happens first, then the creation view model is asked to update the
            // user.
            getViewModelCreation().updateUser(activity as Context, File(""), false, false)
        }
    }


}
