/*
 * Lets the user edit their stored interests. It loads the saved interest ids and fills a
 * two-column grid of categories, with those ids checked. Tapping an item toggles its id. Saving
 * writes the ids back, posts a SaveInterestsEvent and leaves the screen. interestsChoices is the
 * shared state: init fills it, onInterestClicked changes it and the save click stores it. The
 * adapter and its backing list are set up before the categories arrive, so the callback only adds
 * rows and refreshes.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveInterestsEvent
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.InterestsViewModel
import telteria.apps.nordelia.view.onBoardingPackage.adapters.InterestsAdapter

import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus

class EditInterestsFragment : BaseView(), InterestsAdapter.OnItemClicked {

    /**
     * Created in init. onInterestClicked uses it, so taps can only be handled after init has run.
     */
    private lateinit var adapter: InterestsAdapter
    /**
     * Ids of the checked categories. init replaces it with the stored interests, and the save
     * click passes it as is to saveSelectedInterests.
     */
    private var interestsChoices = arrayListOf<String>()
    private val viewModel = EditInterestsViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_interests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Starts empty and is handed to the adapter, which keeps showing this same list. The
        // callback fills it later, so it must not be replaced by another list.
        val list = arrayListOf<Category>()
        // Throws if the fragment has no activity at this point.
        interestsChoices = viewModel.getMyInterests(activity
                ?:throw TypeCastException("null cannot be cast to non-null type android.content.Context"))
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            GridLayoutManager(activity, 2)
        adapter = InterestsAdapter(
            activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")
            , list
            , this
        )
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        // The categories come from the server; those among the stored interests show checked.
        InterestsViewModel(activity as Context).getInterestsList(object : InterestsListCallBack {
            override fun onInterestsReceived(interests: ArrayList<Category>) {
                // Checks each category by looking up its id in the stored ids. For example, stored
                // ["3","7"] checks only the categories with id 3 and 7.
                for (interest in interests) interest.isChecked = interestsChoices.contains(interest.id)
                list.addAll(interests)
                adapter.notifyDataSetChanged()
            }

            override fun onFailed(message: String) {
                // The alert shows only while attached, and the grid stays empty.
                activity?.let { GeneralUtils.alert(it, message, R.color.alertred).show() }
            }
        })

        // Slide the save button out of sight while scrolling down, back in while scrolling up
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(v: NestedScrollView?,scrollX: Int,scrollY: Int,oldScrollX: Int,oldScrollY: Int)
                {
                    // Scrolling from 100 to 120 counts as down and moves the button 300 pixels
                    // lower. Any scroll where scrollY is not greater than oldScrollY, including no
                    // change, brings it back to 0.
                    if (scrollY > oldScrollY)
                    {
                        requireView().findViewById<RelativeLayout>(R.id.save).animate().translationY(300F)
                    }
                    else
                    {
                        requireView().findViewById<RelativeLayout>(R.id.save).animate().translationY(0F)
                    }

                }

            })
        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                activity!!.onBackPressed()
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stores the ids before the event is posted, so a receiver of SaveInterestsEvent
                // reads the new interests from the stored user.
                viewModel.saveSelectedInterests(activity
                        ?:throw TypeCastException("null cannot be cast to non-null type android.content.Context"),interestsChoices)
                EventBus.getDefault().post(SaveInterestsEvent())
                activity!!.onBackPressed()
            }
        })

    }

    /**
     * The branch follows the row's current isChecked, which init set from interestsChoices, so the
     * id list and the check marks stay in step. Only the tapped row is redrawn.
     */
    override fun onInterestClicked(interest: Category, position: Int) {
        if (interest.isChecked) {
            interestsChoices.remove(interest.id)
        }
        else {
            // Checking a category requires a non-null id; a null id throws here.
            interestsChoices.add(interest.id!!)
        }
        interest.isChecked = !interest.isChecked
        adapter.notifyItemChanged(position)
    }


    override fun onBack(): Boolean {

        return super.onBack()
    }
}
