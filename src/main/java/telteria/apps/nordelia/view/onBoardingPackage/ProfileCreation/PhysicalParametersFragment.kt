/*
 * Lets the user fill in height and weight by choosing from one shared wheel picker instead of the
 * soft keyboard, then saves both values on the stored user and moves the onboarding flow on.
 * Focusing either field swaps the wheel's data set and sets isHeightSelected, which sends each
 * wheel selection to the matching field and darkens that field's unit label. The continue button
 * moves focus to weight when only height is filled. Only when both fields have text does it call
 * goToNextFragment, which writes to SharedPreferences and adds the next page through
 * ProfileCreationFragment.manager. That manager must already be set by the parent fragment.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.aigestudio.wheelpicker.WheelPicker

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.CustomEditText
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView

class PhysicalParametersFragment:BaseView() {

    /**
     * Decides which field gets wheel selections; it starts true because init focuses the height
     * field first.
     */
    var isHeightSelected=true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_physical_parameters,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init(){

        requireView().findViewById<CustomEditText>(R.id.height).requestFocus()
        requireView().findViewById<WheelPicker>(R.id.picker).setData(Constants.heights)

        // The soft keyboard is not shown on focus, so values come only from the wheel picker.
        requireView().findViewById<CustomEditText>(R.id.height).showSoftInputOnFocus=false
        requireView().findViewById<CustomEditText>(R.id.weight).showSoftInputOnFocus=false

        // Runs on any focus change of this field, gained or lost, and resets the wheel to the
        // height list.
        requireView().findViewById<CustomEditText>(R.id.height).onFocusChangeListener = object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                isHeightSelected=true
                requireView().findViewById<WheelPicker>(R.id.picker).setData(Constants.heights)
            }
        }

        requireView().findViewById<CustomEditText>(R.id.weight).onFocusChangeListener = object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                isHeightSelected=false
                requireView().findViewById<WheelPicker>(R.id.picker).setData(Constants.weights)
            }
        }

        requireView().findViewById<WheelPicker>(R.id.picker).onItemSelectedListener = object : WheelPicker.OnItemSelectedListener{
            // data is cast to String, so the Constants lists given to setData must hold Strings;
            // any other item type throws ClassCastException here.
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                if (isHeightSelected){
                    requireView().findViewById<CustomTextView>(R.id.txt_cm).setTextColor(resources.getColor(R.color.black))
                    requireView().findViewById<CustomEditText>(R.id.height).setText(data as String)
                }else{
                    requireView().findViewById<CustomTextView>(R.id.txt_kg).setTextColor(resources.getColor(R.color.black))
                    requireView().findViewById<CustomEditText>(R.id.weight).setText(data as String)
                }
            }

        }

        requireView().findViewById<CustomTextView>(R.id.continue_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With height filled and weight empty, focus moves to weight, whose listener
                // switches the wheel to weights; nothing is saved on this click.
                if (requireView().findViewById<CustomEditText>(R.id.height).text.toString().isNotEmpty()&&requireView().findViewById<CustomEditText>(R.id.weight).text.toString().isEmpty()){
                    requireView().findViewById<CustomEditText>(R.id.height).clearFocus()
                    requireView().findViewById<CustomEditText>(R.id.weight).requestFocus()
                }
                // This check is separate from the first one, so a click with both fields filled
                // goes straight to saving.
                if (requireView().findViewById<CustomEditText>(R.id.height).text.toString().isNotEmpty()&&requireView().findViewById<CustomEditText>(R.id.weight).text.toString().isNotEmpty()){
                    goToNextFragment(requireView().findViewById<CustomEditText>(R.id.height).text.toString(),requireView().findViewById<CustomEditText>(R.id.weight).text.toString())
                }
            }

        })
    }

    private fun goToNextFragment(height:String,weight:String){

        // Loads the stored user, replaces only its height and weight strings, and saves it back.
        val userPreferences=SharedPreferencesUtils.getUser(activity as Context)
        userPreferences.height=height
        userPreferences.weight=weight

        SharedPreferencesUtils.saveUser(activity as Context,userPreferences)

        val next= MartialStatusFragment()

        // Only the class of next is passed along with an empty Bundle; manager!! throws if
        // ProfileCreationFragment has not created the manager yet.
        ProfileCreationFragment.manager!!.addFragment(next::class.java,Bundle())
    }

}
