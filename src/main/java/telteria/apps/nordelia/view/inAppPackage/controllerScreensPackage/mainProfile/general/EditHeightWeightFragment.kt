/*
 * Shows a picker-driven editor for either height or weight, chosen by the boolean argument
 * "isForHeight", with the starting text taken from the "height" and "weight" string arguments. The
 * wheel picker is filled from Constants.heights or Constants.weights whenever a field takes focus,
 * and each pick is written into whichever field isHeightSelected points at. Tapping tv_continue
 * hands both field texts to EditHeightWeightViewModel to store, posts SaveHeightWeightEvent on the
 * default EventBus and goes back. The soft keyboard is kept hidden, so values come only from the
 * picker.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_edit_height_weight.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.events.SaveHeightWeightEvent

import org.greenrobot.eventbus.EventBus

class EditHeightWeightFragment : BaseView() {
    /**
     * Built lazily, so the stored user is read from preferences only on the first save tap, while
     * the activity is attached.
     */
    private val viewModel: EditHeightWeightViewModel by lazy {
        EditHeightWeightViewModel(activity as Context)
    }

    /**
     * Decides which field picker selections go to; set by init and switched by the two focus
     * listeners.
     */
    private var isHeightSelected = true
    /**
     * Stays true when no arguments are supplied, so the height editor is shown by default.
     */
    private var isForHeight: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_height_weight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            isForHeight = arguments!!.getBoolean("isForHeight")
        }

        init()
    }

    private fun init() {
        close_view.setOnClickListener {
            activity!!.onBackPressed()
        }

        // These are vars because the picker listener overwrites them, and the focus listeners read
        // them later, so the picker returns to the last chosen value.
        var heightValue = arguments?.getString("height") ?: ""
        var weightValue = arguments?.getString("weight") ?: ""

        if (heightValue != null) {
            if (!heightValue.isEmpty()) {
                height.setText(heightValue.toString())
            }
        }

        if (weightValue != null) {
            if (!weightValue.isEmpty()) {
                weight.setText(weightValue.toString())
            }
        }

        if (isForHeight) {
            height.visibility = View.VISIBLE
            txt_cm.visibility = View.VISIBLE

            weight.visibility = View.GONE
            txt_kg.visibility = View.GONE

            txt_cm.setTextColor(resources.getColor(R.color.black))

            height.requestFocus()
            isHeightSelected = true
            picker.setData(Constants.heights)

            if (heightValue != null) {
                if (!heightValue.isEmpty()) {
                    // -1 means no entry contains the value, and the picker is then left at its
                    // current position.
                    var i: Int = getPosition(Constants.heights, heightValue)
                    if (i != -1) {
                        picker.setSelectedItemPosition(i)
                    }
                }
            }
        } else {
            height.visibility = View.GONE
            txt_cm.visibility = View.GONE

            weight.visibility = View.VISIBLE
            txt_kg.visibility = View.VISIBLE

            txt_kg.setTextColor(resources.getColor(R.color.black))

            weight.requestFocus()
            isHeightSelected = false
            picker.setData(Constants.weights)

            if (weightValue != null) {
                if (!weightValue.isEmpty()) {
                    var i: Int = getPosition(Constants.weights, weightValue)
                    if (i != -1) {
                        picker.setSelectedItemPosition(i)
                    }
                }
            }
        }


        // The keyboard stays hidden on focus, so the fields are filled only through the picker.
        height.showSoftInputOnFocus = false
        weight.showSoftInputOnFocus = false

        // Runs on any focus change of height, whether focus is gained or lost; it reloads the
        // height data and restores the last position.
        height.setOnFocusChangeListener { _, _ ->
            isHeightSelected = true
            picker.setData(Constants.heights)

            if (heightValue != null) {
                if (!heightValue.isEmpty()) {
                    var i: Int = getPosition(Constants.heights, heightValue)
                    if (i != -1) {
                        picker.setSelectedItemPosition(i)
                    }
                }
            }
        }

        weight.setOnFocusChangeListener { _, _ ->
            isHeightSelected = false
            picker.setData(Constants.weights)

            if (weightValue != null) {
                if (!weightValue.isEmpty()) {
                    var i: Int = getPosition(Constants.weights, weightValue)
                    if (i != -1) {
                        picker.setSelectedItemPosition(i)
                    }
                }
            }
        }

        picker.setOnItemSelectedListener { _, data, _ ->
            if (height != null) {
                if (isHeightSelected) {
                    txt_cm.setTextColor(resources.getColor(R.color.black))
                    height.setText(data as String)
                    heightValue = data
                } else {
                    txt_kg.setTextColor(resources.getColor(R.color.black))
                    weight.setText(data as String)
                    weightValue = data
                }

                // Enables continue_btn only once both fields have text; nothing in this class
                // disables it again.
                if (height.text.toString().length != 0) {
                    if (weight.text.toString().length != 0) {
                        continue_btn.isEnabled = true
                    }
                }

            }
        }

        // continue_btn stays hidden; tv_continue is the control that saves.
        continue_btn.visibility = View.GONE
        tv_continue.setOnClickListener {
            viewModel.saveNewHeightWeight(height.text.toString(), weight.text.toString())
            EventBus.getDefault().post(SaveHeightWeightEvent())
            activity!!.onBackPressed()
        }
    }

    /**
     * Returns the index of the first entry that contains item as a substring, not an exact match:
     * for the list ["150", "151"] and item "15" it returns 0, and for item "16" it returns -1.
     */
    private fun getPosition(list: List<String>, item: String): Int {
        for (i in list) {
            if (i.contains(item)) {
                return list.indexOf(i)
            }
        }
        return -1
    }
}
