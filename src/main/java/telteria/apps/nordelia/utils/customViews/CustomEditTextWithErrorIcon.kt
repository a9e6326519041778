/*
 * A compound input field built on LinearLayout. It inflates a layout holding an EditText, an error
 * text and a status icon, then configures them from XML attributes. The attribute constructor
 * reads hint and error strings first, then input type, border and gravity values, and applies them
 * to the inflated children. Callers show field state either on the built-in icon
 * (setError/removeError/hideIcon) or on an ImageView they pass in (the *Icon variants). validate
 * and validateIcon install focus listeners that check the trimmed text when focus leaves and
 * report the result through OnFocusChangeListenerInterFace; removeListner detaches them.
 */
package telteria.apps.nordelia.utils.customViews

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

class CustomEditTextWithErrorIcon : LinearLayout {
    private var inputType = 0
    private var hint: String? = null
    private var error: String? = null
    /**
     * Assigned in both constructors, so it is initialized before any other method can run.
     */
    lateinit var editText: EditText
    private var isBorder = false
    /**
     * Looked up only in the attribute constructor; with the single-argument constructor it stays
     * null, which is why the border code uses safe calls.
     */
    private var framlayout: FrameLayout? = null
    private lateinit var errorText: CustomTextView
    private lateinit var icon: ImageView
    /**
     * Filled from attribute index 0, but its value is not applied to any view.
     */
    private var gravityLayout = 0


    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_edit_text_with_error, this)
        editText = view.findViewById(R.id.edit_text)
        errorText = view.findViewById(R.id.error_text)
        icon = view.findViewById(R.id.icon)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Passing 0 for both the default style attribute and the default style resource means only
        // the XML attributes and the theme supply values.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWithError, 0, 0)
        // Hint and error are read here, before the loop. The loop handles only indices 2, 7 and 0,
        // so indices 4 and 5, when present, reach the else branch and are just logged.
        initByAttributes(typedArray)
        val count = typedArray.indexCount
        for (i in 0 until count) {
            // read values from XML into variables (indices into R.styleable.CustomEditTextWithError)
            val attr = typedArray.getIndex(i)
            when (attr) {
                2 -> {
                    inputType = typedArray.getInt(attr, 0)
                }
                7 -> {
                    isBorder = typedArray.getBoolean(attr, false)
                }
                0 -> {
                    gravityLayout = typedArray.getInt(attr, 0)
                }
                else -> {
                    Log.d("TAG", "Unknown attribute for " + javaClass + ": " + attr)
                }
            }
        }
        // The array is released here, so all reads must happen above this line.
        typedArray.recycle()

        // Inflation comes after the attributes are read so their values can be applied straight to
        // the new children; the inflated views are attached to this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_edit_text_with_error, this)


        editText = view.findViewById(R.id.edit_text)
        framlayout = view.findViewById(R.id.framlayout)

        // With a border, the drawable frame supplies the look and the text gets no padding.
        // Without one, the background is cleared and the text gets 16dp of horizontal padding
        // instead.
        if (isBorder) {
            framlayout?.setBackground(ContextCompat.getDrawable(context, R.drawable.edittextborder))
            editText.setPadding(0,0,0,0)
        } else {
            framlayout?.setBackground(null)
            editText.setPadding(GeneralUtils.DpToPx(context, 16f).toInt(),0,GeneralUtils.DpToPx(context, 16f).toInt(),0)

        }
        // Set before the checks below, so the password branch can replace it with a combined
        // value.
        editText.inputType = inputType
        errorText = view.findViewById(R.id.error_text)
        icon = view.findViewById(R.id.icon)
        editText.setHint(hint)

        val gravity = gravityLayout

        // These are exact comparisons: an input type combining a class with a variation or flag
        // matches neither, so it keeps the layout's gravity.
        if (inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER) {
            editText.setGravity(Gravity.LEFT or Gravity.CENTER_VERTICAL)
            errorText.setGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL )

        }else if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD){
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            editText.typeface = Typeface.createFromAsset(
                context.assets,
                CustomTextView.FONT_PATH)

        }

        // A null error means the attribute was absent, and the layout's initial visibility is
        // kept. An empty string hides both text and icon with INVISIBLE, so they keep their space.
        if (error != null) {

            errorText.setVisibility(if (error!!.length == 0) INVISIBLE else VISIBLE)
            icon.setVisibility(if (error!!.length == 0) INVISIBLE else VISIBLE)

            errorText.setText(error)
        }
        // Forces left-to-right layout on the edit text whatever the locale's direction is.
        ViewCompat.setLayoutDirection(editText, ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    /**
     * getString returns null for an index the XML did not set.
     */
    protected fun initByAttributes(attributes: TypedArray) {
        hint = attributes.getString(5)
        error = attributes.getString(4)

    }

    /**
     * Success state: the message is hidden, but the icon stays visible and shows the checkmark.
     */
    fun removeError() {
        errorText.setVisibility(View.INVISIBLE)
        icon.setVisibility(View.VISIBLE)
        icon.setImageResource(R.drawable.chrckmark)

    }

    /**
     * The icon becomes GONE and gives up its space, while the text stays INVISIBLE and keeps its
     * space.
     */
    fun hideIcon() {
        errorText.setVisibility(View.INVISIBLE)
        icon.setVisibility(View.GONE)

    }

    /**
     * An empty message still shows the close icon but skips the popup. The popup casts the context
     * to Activity, so any other context throws ClassCastException.
     */
    fun setError(error: String) {

        errorText.setVisibility(View.VISIBLE)
        icon.setVisibility(View.VISIBLE)
        icon.setImageResource(R.drawable.close)

        errorText.setText(error)

        if(error.length != 0) {
            if(getContext() != null) {
                val popupAlert = GeneralUtils.alert(getContext() as Activity,error, R.color.alertred)
                popupAlert.show()

            }
        }
    }

     /**
      * Does the same as removeError, but on an ImageView supplied by the caller instead of the
      * built-in icon.
      */
     fun removeErrorIcon( errorIcon: ImageView) {

        errorText.setVisibility(View.INVISIBLE)
        errorIcon.setVisibility(View.VISIBLE)
        errorIcon.setImageResource(R.drawable.chrckmark)



    }

    fun hideErrorIcon( errorIcon: ImageView) {

        errorText.setVisibility(View.INVISIBLE)
       errorIcon.setVisibility(View.GONE)

    }

     /**
      * Does the same as setError, but shows the close drawable on the caller's ImageView.
      */
     fun setErrorIcon(error: String, errorIcon: ImageView) {

        errorText.setVisibility(View.VISIBLE)
        errorIcon.setVisibility(View.VISIBLE)
        errorIcon.setImageResource(R.drawable.close)
        errorText.setText(error)
        if(error.length != 0) {
            if(getContext() != null) {
                val popupAlert = GeneralUtils.alert(getContext() as Activity,error, R.color.alertred)
                popupAlert.show()

            }
        }

    }

    /**
     * Each call replaces any existing focus listener. When type is not "email" and isValdite is
     * false, no listener is installed at all.
     */
    fun validate(
        msg: String,
        type: String,
        isValdite: Boolean,
        onFocusChangeListenerInterFace: OnFocusChangeListenerInterFace
    ) {

        if (type == "email") {

            editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus) {
                    // Example: "  a@b " trims to "a@b". If emailValdition rejects it, the email
                    // message is sent. Input of "   " trims to empty and gets msg instead.
                    if (editText!!.text!!.trim().toString().length != 0 &&
                        !GeneralUtils.emailValdition(editText!!.text!!.trim().toString())
                    ) {
                        onFocusChangeListenerInterFace.setError(context.getString(R.string.emailMsg))
                    } else if (editText!!.text!!.trim().toString().isEmpty()) {
                        onFocusChangeListenerInterFace.setError(msg)

                    } else {
                        onFocusChangeListenerInterFace.removeError()

                    }
                }
            }

        } else {
            if (isValdite) {
                editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->

                    if (!hasFocus) {
                        if (editText!!.text!!.trim().toString().isEmpty()) {
                            onFocusChangeListenerInterFace.setError(msg)

                        } else {
                            onFocusChangeListenerInterFace.removeError()
                        }


                    }
                }

            }
        }
        // These resets run right away at setup, not when focus is lost.
        errorText.setVisibility(View.INVISIBLE)
        icon.setImageResource(R.drawable.close)
        errorText.setText(error)
    }



     /**
      * Unlike validate, this always installs a listener. For email, an empty field gets the email
      * message rather than msg. errorIcon is passed through the interface.
      */
     fun validateIcon(
        msg: String,
        errorIcon: ImageView,
        onFocusChangeListenerInterFace: OnFocusChangeListenerInterFace,
        type: String
    ) {
        if (type == "email") {

            editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus) {
                    // Both an empty trimmed text and an invalid address lead to the email message.
                    if (editText!!.text!!.trim().toString().length == 0 ||
                        !GeneralUtils.emailValdition(editText!!.text!!.trim().toString())
                    ) {
                        onFocusChangeListenerInterFace.setError(context.getString(R.string.emailMsg),errorIcon)

                    } else {
                        onFocusChangeListenerInterFace.removeError(errorIcon)

                    }
                }
            }

        } else {
            editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->

                    if (!hasFocus) {
                    if (editText!!.text!!.trim().toString().isEmpty()) {
                        onFocusChangeListenerInterFace.setError(msg,errorIcon)

                    } else {
                        onFocusChangeListenerInterFace.removeError(errorIcon)
                    }


                }
            }

        }
        errorText.setVisibility(View.INVISIBLE)
        errorIcon.setImageResource(R.drawable.close)
        errorText.setText(error)
    }

    /**
     * Removes whichever listener validate or validateIcon installed.
     */
    fun removeListner() {
        editText!!.onFocusChangeListener = null
    }

    /**
     * The null defaults let one implementation serve both the built-in icon flow and the
     * caller-supplied icon flow.
     */
    interface OnFocusChangeListenerInterFace {
        fun setError(msg: String, errorIcon: ImageView? = null)
        fun removeError( errorIcon: ImageView? = null)
    }
}
