/*
 * Shows a two-option gender picker, highlights the option named by the "gender" argument, and
 * saves a tapped choice before closing. onViewCreated copies the argument into selectedGender and
 * then calls init, which styles the starting option and wires the listeners. Each option's
 * listener first restyles both options through selectMale or selectFemale, which also set
 * selectedGender. It then passes that value to EditGenderViewModel, posts SaveGenderEvent on the
 * default EventBus and leaves through onBackPressed.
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

import androidx.core.content.ContextCompat

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveGenderEvent

import org.greenrobot.eventbus.EventBus

class EditGenderFragment : BaseView() {


    /**
     * Read from the fragment arguments on first access. The !! throws if the fragment has no
     * arguments bundle, and the value is null if the bundle has no "gender" key.
     */
    val gender by lazy {
        arguments!!.getString("gender")
    }


    /**
     * Holds the current choice. It starts as the passed-in gender and is overwritten with "Male"
     * or "Female" by selectMale and selectFemale. The continue button reads it.
     */
    var selectedGender: String? = null

    /**
     * Built on first use with the host activity as its context, so it must not be used before the
     * fragment is attached.
     */
    private val viewModel: EditGenderViewModel by lazy {
        EditGenderViewModel(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_gender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copied before init so that the continue button sees the passed-in value even when no
        // option is tapped.
        selectedGender = gender
        init()
    }


    private fun init() {
        // Only the exact strings "Male" and "Female" highlight an option. Any other value, such as
        // null or "male", leaves both options in their layout look, and this branch does not
        // restyle the other option.
        if (gender == "Male") {
            requireView().findViewById<FrameLayout>(R.id.male).background =
                    resources.getDrawable(R.drawable.ic_rectangle_selected)
            requireView().findViewById<ImageView>(R.id.male_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_male_active))
            requireView().findViewById<CustomTextView>(R.id.maleTxt).setTextColor(
                    ContextCompat.getColor(
                            requireContext(), R.color.white
                    ))

        }

        if (gender == "Female") {
            requireView().findViewById<FrameLayout>(R.id.female).background =
                    resources.getDrawable(R.drawable.ic_rectangle_selected)
            requireView().findViewById<ImageView>(R.id.female_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_female_active))
            requireView().findViewById<CustomTextView>(R.id.femaleTxt).setTextColor(
                    ContextCompat.getColor(
                            requireContext(), R.color.white
                    ))
        }
        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            activity!!.onBackPressed()
        }
        requireView().findViewById<FrameLayout>(R.id.male).setOnClickListener {
            // Restyling comes first because selectMale sets selectedGender to "Male", so the !! on
            // the next line sees a non-null value. The event is posted before going back.
            selectMale()
            viewModel.saveNewGender(selectedGender!!)
            EventBus.getDefault().post(SaveGenderEvent())
            activity!!.onBackPressed()
        }
        requireView().findViewById<FrameLayout>(R.id.female).setOnClickListener {
            selectFemale()
            viewModel.saveNewGender(selectedGender!!)
            EventBus.getDefault().post(SaveGenderEvent())
            activity!!.onBackPressed()
        }

        // Kept in the layout but not shown. Its listener saves the current choice the same way the
        // option taps do. If selectedGender is null, for example with no "gender" argument and no
        // tap, it shows the empty-selection alert instead.
        requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).setOnClickListener {
            if (selectedGender != null) {
                viewModel.saveNewGender(selectedGender!!)
                EventBus.getDefault().post(SaveGenderEvent())
                activity!!.onBackPressed()
            } else {
                GeneralUtils.alert(context as Activity, getString(R.string.empty_fialed_msg), R.color.alertred).show()
            }

        }
        requireView().findViewById<FrameLayout>(R.id.close_view).visibility = View.VISIBLE

    }

    /**
     * Marks male as selected and female as unselected by background, icon and text color, then
     * records "Male". Both options are reset, so switching from female leaves only one
     * highlighted.
     */
    private fun selectMale() {

        requireView().findViewById<FrameLayout>(R.id.male).background =
                resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<ImageView>(R.id.male_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_male_active))
        requireView().findViewById<CustomTextView>(R.id.maleTxt).setTextColor(
                ContextCompat.getColor(
                        requireContext(), R.color.white
                ))

        requireView().findViewById<FrameLayout>(R.id.female).background =
                resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<ImageView>(R.id.female_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_female))
        requireView().findViewById<CustomTextView>(R.id.femaleTxt).setTextColor(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.unselectedTextColor
                )
        )
        selectedGender = "Male"


    }

    /**
     * Mirrors selectMale for the female option and ends by setting selectedGender to "Female".
     */
    private fun selectFemale() {
        requireView().findViewById<FrameLayout>(R.id.female).background =
                resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<ImageView>(R.id.female_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_female_active))
        requireView().findViewById<CustomTextView>(R.id.femaleTxt).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.white)
        )

        //-o---------------------male-----------------o
        requireView().findViewById<FrameLayout>(R.id.male).background =
                resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<ImageView>(R.id.male_icon).setImageDrawable(resources.getDrawable(R.drawable.ic_male))
        requireView().findViewById<CustomTextView>(R.id.maleTxt).setTextColor(
                ContextCompat.getColor(
                        requireContext(), R.color.unselectedTextColor
                ))

        selectedGender = "Female"
    }


}
