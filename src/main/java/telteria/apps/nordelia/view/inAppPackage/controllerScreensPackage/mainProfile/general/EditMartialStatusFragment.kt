/*
 * Lets the user pick one of four statuses (Married, Widowed, Single or Divorced) from tappable
 * tiles and stores the choice. When the view is created, the incoming "status" argument becomes
 * the current selection, and init highlights its tile and attaches the listeners. A tile tap
 * restyles all four tiles through one of the select methods, which also sets selectedStatus. Only
 * after that is the value handed to the view model, a SaveMartialStatusEvent posted on the default
 * EventBus, and the screen closed by a back press. The close button leaves without saving.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveMartialStatusEvent

import org.greenrobot.eventbus.EventBus

/**
 * Each tile pairs a container, an icon and a label. The Widowed tile uses the container id
 * complicated and the ic_complicated_active icon, while its icon and label ids say widowed.
 */
class EditMartialStatusFragment : BaseView() {

    /**
     * Built on first access, which in this class is the first save call, so the fragment must
     * still be attached to an activity; the cast to Context fails if activity is null.
     */
    private val viewModel: EditMartialStatusViewModel by lazy {
        EditMartialStatusViewModel(activity as Context)
    }


    /**
     * Read once from the fragment arguments. The arguments bundle must be set or the double-bang
     * throws, while a missing "status" key yields null and leaves no tile highlighted.
     */
    private val status: String? by lazy {
        arguments!!.getString("status")
    }

    /**
     * Current choice: it starts as the argument value and is overwritten by whichever select
     * method ran last. Each tile handler forces it non-null, which holds because its select method
     * assigns a literal just before.
     */
    private var selectedStatus: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_martial_status, container, false)
    }

    /**
     * init looks up children through view!!, so it must run here, after onCreateView has returned
     * the inflated layout, and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds the selection so the continue handler can save the incoming value even if no tile
        // is tapped.
        selectedStatus = status
        init()
    }


    /**
     * Applies the starting highlight, then registers the click handlers. It runs once per view
     * creation, so a rebuilt view gets fresh handlers on its new child views.
     */
    private fun init() {
        status?.let {
            // Only the selected style is applied here; the other three tiles keep their inflated
            // look. A value matching none of the four literals highlights nothing but still stays
            // in selectedStatus.
            when (it) {
                "Married" -> {
                    view!!.findViewById<ConstraintLayout>(R.id.married).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    view!!.findViewById<ImageView>(R.id.iv_married)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_married_active))
                    view!!.findViewById<CustomTextView>(R.id.tv_married)
                        .setTextColor(resources.getColor(R.color.white))

                }
                "Widowed" -> {
                    // The Widowed value maps to the complicated container, the same container
                    // selectWidowed styles.
                    view!!.findViewById<ConstraintLayout>(R.id.complicated).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    view!!.findViewById<ImageView>(R.id.iv_widowed)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_complicated_active))
                    view!!.findViewById<CustomTextView>(R.id.tv_widowed)
                        .setTextColor(resources.getColor(R.color.white))

                }
                "Single" -> {
                    view!!.findViewById<ConstraintLayout>(R.id.single).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    view!!.findViewById<ImageView>(R.id.iv_single)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_single_active))
                    view!!.findViewById<CustomTextView>(R.id.tv_single)
                        .setTextColor(resources.getColor(R.color.white))

                }
                "Divorced" -> {
                    view!!.findViewById<ConstraintLayout>(R.id.divorced).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    view!!.findViewById<ImageView>(R.id.iv_divorced)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_divorced_active))
                    view!!.findViewById<CustomTextView>(R.id.tv_divorced)
                        .setTextColor(resources.getColor(R.color.white))

                }
            }
        }
        // Closes without touching the view model or posting an event, so the current selection is
        // not stored.
        view!!.findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            activity!!.onBackPressed()
        }
        // The order matters. selectMarried sets selectedStatus to "Married" before the save reads
        // it. The event is posted after the save call returns, and then the back press leaves the
        // screen. The three handlers below follow the same sequence.
        view!!.findViewById<ConstraintLayout>(R.id.married).setOnClickListener {
            selectMarried()
            viewModel.saveNewMartialStatus(selectedStatus!!)
            EventBus.getDefault().post(SaveMartialStatusEvent())
            activity!!.onBackPressed()
        }
        view!!.findViewById<ConstraintLayout>(R.id.single).setOnClickListener {
            selectSingle()
            viewModel.saveNewMartialStatus(selectedStatus!!)
            EventBus.getDefault().post(SaveMartialStatusEvent())
            activity!!.onBackPressed()
        }
        view!!.findViewById<ConstraintLayout>(R.id.divorced).setOnClickListener {
            selectDivorced()
            viewModel.saveNewMartialStatus(selectedStatus!!)
            EventBus.getDefault().post(SaveMartialStatusEvent())
            activity!!.onBackPressed()
        }
        // The complicated container is the Widowed tile, so its tap routes through selectWidowed.
        view!!.findViewById<ConstraintLayout>(R.id.complicated).setOnClickListener {
            selectWidowed()
            viewModel.saveNewMartialStatus(selectedStatus!!)
            EventBus.getDefault().post(SaveMartialStatusEvent())
            activity!!.onBackPressed()
        }

        // The continue label is hidden as soon as the tile handlers are set up; its click handler
        // below is still attached.
        view!!.findViewById<CustomTextViewBold>(R.id.tv_continue).visibility = View.INVISIBLE


        view!!.findViewById<CustomTextViewBold>(R.id.tv_continue).setOnClickListener {
            // selectedStatus is null only when no status argument arrived and no tile was tapped.
            // In that case nothing is saved, and a red alert with the string resource message is
            // shown instead.
            if (selectedStatus != null) {
                viewModel.saveNewMartialStatus(selectedStatus!!)
                EventBus.getDefault().post(SaveMartialStatusEvent())
                activity!!.onBackPressed()
            } else {
                // context is cast to Activity for the alert builder, and the returned dialog is
                // shown right away.
                GeneralUtils.alert(
                    context as Activity,
                    getString(R.string.empty_fialed_msg),
                    R.color.alertred

                ).show()
            }
        }

        // Makes the close button visible whatever the layout default is.
        view!!.findViewById<FrameLayout>(R.id.close_view).visibility = View.VISIBLE
    }

    /**
     * Resets the styling of all four tiles. The chosen tile gets the selected rectangle, its
     * active icon and white text; each other tile gets the unselected rectangle, its own ma_status
     * icon and unselectedTextColor text. Each select method repeats this with its own tile as the
     * chosen one, so after any call exactly one tile looks selected.
     */
    private fun selectMarried() {
        view!!.findViewById<ConstraintLayout>(R.id.married).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        view!!.findViewById<ImageView>(R.id.iv_married)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_married_active))
        view!!.findViewById<CustomTextView>(R.id.tv_married)
            .setTextColor(resources.getColor(R.color.white))

        // Each tile's unselected icon is fixed: ma_status_4 for single, ma_status_2 for widowed,
        // ma_status_1 for divorced and ma_status_3 for married.
        view!!.findViewById<ConstraintLayout>(R.id.single).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_single)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_4))
        view!!.findViewById<CustomTextView>(R.id.tv_single)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.complicated).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_widowed)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_2))
        view!!.findViewById<CustomTextView>(R.id.tv_widowed)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.divorced).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_divorced)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_1))
        view!!.findViewById<CustomTextView>(R.id.tv_divorced)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // The literal is the same string init matches, so passing it as the status argument
        // highlights this tile.
        selectedStatus = "Married"

    }

    /**
     * Same reset as selectMarried with the Single tile chosen; here the married tile falls back to
     * ma_status_3.
     */
    private fun selectSingle() {
        view!!.findViewById<ConstraintLayout>(R.id.single).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        view!!.findViewById<ImageView>(R.id.iv_single)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_single_active))
        view!!.findViewById<CustomTextView>(R.id.tv_single)
            .setTextColor(resources.getColor(R.color.white))

        view!!.findViewById<ConstraintLayout>(R.id.married).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_married)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_3))
        view!!.findViewById<CustomTextView>(R.id.tv_married)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.complicated).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_widowed)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_2))
        view!!.findViewById<CustomTextView>(R.id.tv_widowed)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.divorced).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_divorced)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_1))
        view!!.findViewById<CustomTextView>(R.id.tv_divorced)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // Assigned last, after restyling; the click handler reads it immediately afterwards for
        // the save.
        selectedStatus = "Single"
    }

    /**
     * Styles the complicated container as selected, since that container is the Widowed tile.
     */
    private fun selectWidowed() {
        view!!.findViewById<ConstraintLayout>(R.id.complicated).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        view!!.findViewById<ImageView>(R.id.iv_widowed)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_complicated_active))
        view!!.findViewById<CustomTextView>(R.id.tv_widowed)
            .setTextColor(resources.getColor(R.color.white))

        view!!.findViewById<ConstraintLayout>(R.id.single).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_single)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_4))
        view!!.findViewById<CustomTextView>(R.id.tv_single)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.married).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_married)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_3))
        view!!.findViewById<CustomTextView>(R.id.tv_married)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.divorced).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_divorced)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_1))
        view!!.findViewById<CustomTextView>(R.id.tv_divorced)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // "Widowed" is the value saved when the complicated container is tapped, and it matches
        // the init branch for that container.
        selectedStatus = "Widowed"
    }

    /**
     * Same reset with the Divorced tile chosen and the other three unselected.
     */
    private fun selectDivorced() {
        view!!.findViewById<ConstraintLayout>(R.id.divorced).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        view!!.findViewById<ImageView>(R.id.iv_divorced)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_divorced_active))
        view!!.findViewById<CustomTextView>(R.id.tv_divorced)
            .setTextColor(resources.getColor(R.color.white))

        view!!.findViewById<ConstraintLayout>(R.id.single).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_single)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_4))
        view!!.findViewById<CustomTextView>(R.id.tv_single)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.complicated).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_widowed)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_2))
        view!!.findViewById<CustomTextView>(R.id.tv_widowed)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        view!!.findViewById<ConstraintLayout>(R.id.married).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        view!!.findViewById<ImageView>(R.id.iv_married)
            .setImageDrawable(resources.getDrawable(R.drawable.ma_status_3))
        view!!.findViewById<CustomTextView>(R.id.tv_married)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // Matches the "Divorced" branch in init, so this value highlights the same tile when given
        // as the argument.
        selectedStatus = "Divorced"
    }
}
