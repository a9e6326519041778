/*
 * Shows eight blood-type tiles, highlights the one passed in through the fragment arguments, and
 * saves whichever tile the user taps. The argument is read lazily into bloodType and copied into
 * selectedBloodType when the view is created. init then paints the starting highlight and wires
 * the click listeners. A tile tap runs the matching select method, which repaints all eight tiles
 * so that one looks selected and records its label. sendData then hands that label to the view
 * model, posts a SaveBloodTypeEvent on the default EventBus and leaves with a back press, while
 * the close button leaves without saving.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveBloodTypeEvent

import org.greenrobot.eventbus.EventBus

/**
 * Every view lookup goes through requireView(), so the methods below, apart from onCreateView, may
 * only run while the fragment's view exists, which holds from onViewCreated until the view is
 * destroyed.
 */
class EditBloodTypeFragment : BaseView()  {
    /**
     * Built on first use from the host activity cast to Context, so the first access must happen
     * while the fragment is attached. In this class that first access always comes from a click
     * handler.
     */
    private val viewModel by lazy { EditBloodTypeViewModel(activity as Context) }
    /**
     * Read once, on first access, from the "bloodType" argument. Arguments must have been set
     * before that access or the !! throws, while a missing key just yields null and leaves every
     * tile as the layout draws it.
     */
    private val bloodType by lazy { arguments!!.getString("bloodType") }
    /**
     * The label that will be saved. It starts null, is seeded from bloodType in onViewCreated, and
     * each select method overwrites it with one of the eight labels A+, A-, B+, B-, O+, O-, AB+ or
     * AB-.
     */
    private var selectedBloodType: String? = null

    /**
     * Only inflates the layout; all setup waits for onViewCreated because init finds views through
     * requireView(), which has nothing to return until this method has produced a view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_blood_type,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeding the selection from the argument lets the continue button save the current value
        // unchanged without any tap. If the argument is null, the selection stays null and
        // continue shows the alert instead.
        selectedBloodType = bloodType
        // init runs after the seeding, so the painted highlight and the stored selection agree
        // from the start.
        init()

    }
    /**
     * Unlike the select methods, which write all eight tiles, this only switches the matching tile
     * to the selected look. The other seven are not reset and keep whatever look the layout gives
     * them.
     */
    private fun init() {
        // Highlight the blood type passed in the arguments
        if (bloodType != null){
            // Labels compare exactly and case-sensitively, so a value such as "a+" or "A +"
            // matches no branch. Nothing is then highlighted, while selectedBloodType still holds
            // that unmatched value.
            when (bloodType) {
                "A+" -> {
                    // Each branch pairs a tile container with its text view: the selected
                    // background plus white text marks the chosen type, the same pair of writes
                    // the select methods use.
                    requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
                        .setTextColor(resources.getColor(R.color.white))
                }

                "A-" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
                        .setTextColor(resources.getColor(R.color.white))
                }

                "B+" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
                        .setTextColor(resources.getColor(R.color.white))
                }
                "B-" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
                        .setTextColor(resources.getColor(R.color.white))
                }

                "O+" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
                        .setTextColor(resources.getColor(R.color.white))
                }
                "O-" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
                        .setTextColor(resources.getColor(R.color.white))
                }
                "AB+" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
                        .setTextColor(resources.getColor(R.color.white))
                }
                "AB-" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
                        resources.getDrawable(R.drawable.ic_rectangle_selected)
                    requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
                        .setTextColor(resources.getColor(R.color.white))
                }
            }
        }


        // Closing pops the screen without calling the view model or posting an event, so the
        // stored blood type is left as it was.
        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            // The !! requires the fragment to still be attached when the click arrives.
            activity!!.onBackPressed()
        }
        // Every tile handler repaints first and then saves, so selectedBloodType is already set
        // when sendData reads it with !!. Reversing the two calls would save the previous value,
        // or throw when that value was still null.
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).setOnClickListener {
            selectAPlus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.a_minus).setOnClickListener {
            selectAMinus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).setOnClickListener {
            selectBPlus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).setOnClickListener {
            selectBMinus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).setOnClickListener {
            selectOPlus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).setOnClickListener {
            selectOMinus()
            sendData()
        }
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).setOnClickListener {
            selectABPlus()
            sendData()
        }
        // Tapping the tile that is already selected still repaints, saves and closes; there is no
        // check for an unchanged value.
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).setOnClickListener {
            selectABMinus()
            sendData()
        }

        // Hidden at setup. The listener below is still attached, so making this view visible is
        // enough to enable the save path it defines.
        requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).visibility = View.INVISIBLE

      // Unlike sendData, this path checks for a null selection and, in the empty case, shows an
      // alert with the alertred color instead of throwing on !!.
      requireView().findViewById<CustomTextViewBold>(R.id.tv_continue).setOnClickListener {
          if (selectedBloodType != null){
              // Repeats the steps of sendData in the same order: save, announce, then close.
              viewModel.saveNewBloodType(selectedBloodType!!)
              EventBus.getDefault().post(SaveBloodTypeEvent())
              // Leaving only on the non-null branch keeps the user on the screen after the alert,
              // so they can still tap a tile.
              activity!!.onBackPressed()

          } else
              GeneralUtils.alert(context as Activity,getString(R.string.empty_fialed_msg),R.color.alertred).show()
      }
        // The close button is made visible explicitly, so it shows regardless of the visibility
        // set in the layout.
        requireView().findViewById<FrameLayout>(R.id.close_view).visibility = View.VISIBLE
    }
    /**
     * Shared save path for the tile handlers. It requires a non-null selectedBloodType (the !!
     * throws otherwise) and an attached activity, and it ends the screen, so nothing should run
     * after it in a handler.
     */
    fun sendData(){
        // If nothing has been saved yet in this fragment, this line is where the lazy viewModel is
        // first built.
        viewModel.saveNewBloodType(selectedBloodType!!)
        // The event is built with no arguments, so the chosen label is not handed over through
        // this call. It is posted only after saveNewBloodType has returned.
        EventBus.getDefault().post(SaveBloodTypeEvent())
        // Going back last means the save call and the event post both happen while this fragment
        // and its activity are still attached.
        activity!!.onBackPressed()
    }
    /**
     * Each select method writes all eight tiles, giving one the selected background with white
     * text and the other seven the unselected background with unselectedTextColor. The result
     * therefore does not depend on what was highlighted before.
     */
    private fun selectAPlus(){
        // a_plus is the chosen tile in this method; the seven pairs of writes after it clear the
        // others.
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.white))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // The label is stored after repainting. It must equal the string the init switch uses for
        // a_plus, so that passing it back in as the argument highlights this same tile.
        selectedBloodType = "A+"
    }
    /**
     * Same shape as selectAPlus, with a_minus as the chosen tile. For example, after selectAPlus,
     * this call turns a_plus back to unselected and a_minus to selected, leaving selectedBloodType
     * as "A-".
     */
    private fun selectAMinus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // Matches the "A-" branch in init.
        selectedBloodType = "A-"
    }
    /**
     * Chooses b_plus; a_plus, a_minus, b_minus and the four O and AB tiles are all reset.
     */
    private fun selectBPlus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // Only this pair gets the selected drawable and white text in this method.
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // Matches the "B+" branch in init.
        selectedBloodType = "B+"
    }
    /**
     * Chooses b_minus. A ninth tile would need a reset pair in every one of these methods, or it
     * could stay highlighted next to a new choice.
     */
    private fun selectBMinus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // The chosen pair for B-; every other pair in this method uses the unselected look.
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        selectedBloodType = "B-"
    }
    /**
     * Chooses o_plus. The write order inside the method does not affect the result, since each
     * view gets exactly one background and one text color.
     */
    private fun selectOPlus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // The chosen pair for O+.
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // Matches the "O+" branch in init.
        selectedBloodType = "O+"
    }
    /**
     * Chooses o_minus and resets the other seven tiles, including o_plus.
     */
    private fun selectOMinus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // The chosen pair for O-.
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        // Matches the "O-" branch in init.
        selectedBloodType = "O-"
    }
    /**
     * Chooses ab_plus and records "AB+". The label here and the one in init must stay identical
     * for the highlight to carry over when the value comes back as the argument.
     */
    private fun selectABPlus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // The chosen pair for AB+.
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        selectedBloodType = "AB+"
    }
    /**
     * Chooses ab_minus, the last of the eight. Like the others, it rewrites every tile and the
     * label even when ab_minus was already selected.
     */
    private fun selectABMinus(){
        requireView().findViewById<ConstraintLayout>(R.id.a_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))

        requireView().findViewById<ConstraintLayout>(R.id.a_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_a_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.b_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_b_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.o_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_o_minus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        requireView().findViewById<ConstraintLayout>(R.id.ab_plus).background =
            resources.getDrawable(R.drawable.ic_rectangle_unselected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_plus)
            .setTextColor(resources.getColor(R.color.unselectedTextColor))
        // The chosen pair for AB-.
        requireView().findViewById<ConstraintLayout>(R.id.ab_minus).background =
            resources.getDrawable(R.drawable.ic_rectangle_selected)
        requireView().findViewById<CustomTextView>(R.id.tv_ab_minus)
            .setTextColor(resources.getColor(R.color.white))

        // Matches the "AB-" branch in init; sendData saves whatever value is current when it runs.
        selectedBloodType = "AB-"
    }
}
