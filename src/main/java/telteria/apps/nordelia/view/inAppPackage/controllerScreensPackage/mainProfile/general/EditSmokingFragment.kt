/*
 * Shows a two-choice screen, smoking or non-smoking, seeded from the "smoking" fragment argument.
 * onViewCreated copies that argument into selectedSmoking and then calls init, which highlights
 * the matching option and wires the click listeners. Tapping an option first restyles both options
 * and sets selectedSmoking through selectSmoking or selectNonSmoking. It then saves the value
 * through EditSmokingViewModel, posts a SaveSmokingEvent on the default EventBus, and navigates
 * back. Because the select call comes before the save, the freshly chosen value is the one that
 * gets stored.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveSmokingEvent

import org.greenrobot.eventbus.EventBus

class EditSmokingFragment : BaseView() {

    /**
     * Created lazily on first use, which happens inside a click listener, with the hosting
     * activity as the Context, so the fragment must still be attached at that point.
     */
    private val viewModel by lazy {
        EditSmokingViewModel(activity as Context)
    }
    /**
     * Read once from the "smoking" argument; the arguments bundle must have been set, or the `!!`
     * throws on first access.
     */
    val smokingValue by lazy {
        arguments!!.getString("smoking")
    }

    /**
     * Holds the current choice, with null meaning none. It starts as the argument value and is
     * overwritten by selectSmoking and selectNonSmoking, and the continue button checks it for
     * null.
     */
    var selectedSmoking: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_smoking, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copied before init so that the continue button can save the unchanged initial value even
        // if no option is tapped.
        selectedSmoking = smokingValue
        init()
    }

    private fun init() {
        // Highlight the option matching the value passed in the arguments
        if (smokingValue != null) {
            Log.d("smokingValue", smokingValue)

            // Non-smoking matches in any letter case, while the smoking branch needs "Cigarettes"
            // or "Narguileh" with that exact case. For example, "Cigarettes, Narguileh" highlights
            // the smoking option. Any other value leaves both options as the layout draws them,
            // and only the matched option is restyled here.
            if (smokingValue.equals("Non-Smoking", ignoreCase = true)) {
                requireView().findViewById<FrameLayout>(R.id.nonSmoking).background =
                    resources.getDrawable(R.drawable.ic_rectangle_selected)
                requireView().findViewById<ImageView>(R.id.nonSmoking_icon).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_unchecked_selected
                    )
                )
                requireView().findViewById<CustomTextView>(R.id.nonsmokingTxt).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
            } else if (smokingValue.contains("Cigarettes") || smokingValue.contains("Narguileh")) {
                requireView().findViewById<FrameLayout>(R.id.smoking).background =
                    resources.getDrawable(R.drawable.ic_rectangle_selected)
                requireView().findViewById<ImageView>(R.id.smoking_icon).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_cheked_selected
                    )
                )
                requireView().findViewById<CustomTextView>(R.id.smokingTxt).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
            }
        }
        // Close only navigates back, without saving or posting an event.
        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener{
            activity!!.onBackPressed()
        }
        requireView().findViewById<FrameLayout>(R.id.smoking).setOnClickListener {
            // selectSmoking sets selectedSmoking to "Cigarettes" before the save, so the `!!`
            // below cannot fail here. An initial value of "Narguileh" is therefore replaced by
            // "Cigarettes".
            selectSmoking()
            viewModel.saveNewSmoking(selectedSmoking!!)
            // Posted after the save, so subscribers that read the stored user or profile see the
            // new value.
            EventBus.getDefault().post(SaveSmokingEvent())
            activity!!.onBackPressed()
        }
        requireView().findViewById<FrameLayout>(R.id.nonSmoking).setOnClickListener {
            selectNonSmoking()
            viewModel.saveNewSmoking(selectedSmoking!!)
            EventBus.getDefault().post(SaveSmokingEvent())
            activity!!.onBackPressed()
        }
        // The continue button is hidden, but its click listener is still attached below.
        requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).setOnClickListener {
            // This is null only when the argument was missing and no option has been tapped.
            if (selectedSmoking!=null){
                viewModel.saveNewSmoking(selectedSmoking!!)
                EventBus.getDefault().post(SaveSmokingEvent())
                activity!!.onBackPressed()
            }else{
                GeneralUtils.alert(
                    context as Activity,
                    getString(R.string.empty_fialed_msg),
                    R.color.alertred
                ).show()
            }
        }
        requireView().findViewById<FrameLayout>(R.id.close_view).visibility = View.VISIBLE
    }

    /**
     * Marks the smoking option as selected and the non-smoking option as unselected, then records
     * the choice.
     */
    private fun selectSmoking() {
        requireView().findViewById<FrameLayout>(R.id.smoking).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<ImageView>(R.id.smoking_icon).setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_cheked_selected
            )
        )
        requireView().findViewById<CustomTextView>(R.id.smokingTxt).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        requireView().findViewById<FrameLayout>(R.id.nonSmoking).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<ImageView>(R.id.nonSmoking_icon).setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_not_checked
            )
        )
        requireView().findViewById<CustomTextView>(R.id.nonsmokingTxt).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.unselectedTextColor
            )
        )
        // init tests for "Cigarettes" with contains, so this stored value highlights the smoking
        // option when the screen is reopened with it.
        selectedSmoking = "Cigarettes"
    }

    /**
     * Mirror of selectSmoking: styles non-smoking as selected and smoking as unselected.
     */
    private fun selectNonSmoking() {
        requireView().findViewById<FrameLayout>(R.id.nonSmoking).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<ImageView>(R.id.nonSmoking_icon).setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_unchecked_selected
            )
        )
        requireView().findViewById<CustomTextView>(R.id.nonsmokingTxt).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        requireView().findViewById<FrameLayout>(R.id.smoking).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<ImageView>(R.id.smoking_icon).setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_chrckmark
            )
        )
        requireView().findViewById<CustomTextView>(R.id.smokingTxt).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.unselectedTextColor
            )
        )
        // This matches the case-insensitive equality check in init, so reopening the screen
        // highlights this option.
        selectedSmoking = "Non-Smoking"
    }
}
