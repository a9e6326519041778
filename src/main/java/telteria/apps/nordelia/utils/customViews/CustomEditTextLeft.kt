/*
 * An edit text that applies a font loaded from assets at FONT_PATH, a hint colour and a gravity
 * picked from the input type and the language. Setup runs from the init block for every
 * constructor. addHint and setStyle reuse the same typeface, and setText rewrites Eastern Arabic
 * digits before the text is stored.
 */
package telteria.apps.nordelia.utils.customViews

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTypefaceSpan
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class CustomEditTextLeft : AppCompatEditText {


    private val manager: AssetManager = context.assets
    private val customFont = Typeface.createFromAsset(manager, FONT_PATH)


    /**
     * Declared after manager and customFont, so both are set before init() assigns the typeface.
     */
    init {
        init()

    }

    /**
     * Throws when text is null because of the !! operator.
     */
    val textAsString: String
        get() = text!!.toString()

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    private fun init() {
        typeface = customFont
        setHintTextColor(ContextCompat.getColor(context, R.color.hint_color))
        setTextIsSelectable(false)
        setSelectAllOnFocus(false)
        // This is an exact equality check, so a phone class combined with variation flags falls
        // into the language branch. Phone fields are left-aligned, other fields are left-aligned
        // in Arabic and right-aligned otherwise.
        if (inputType == InputType.TYPE_CLASS_PHONE)
            gravity= Gravity.LEFT or Gravity.CENTER_VERTICAL
        else {
            if (SharedPreferencesUtils.isArabic(context!!))
                gravity= Gravity.LEFT or Gravity.CENTER_VERTICAL
            else
                gravity= Gravity.RIGHT or Gravity.CENTER_VERTICAL
        }
    }

    fun addHint(hint: String) {
        // The span covers the whole hint, for example indexes 0 to 5 for a five-character hint, so
        // the hint is drawn in customFont.
        val font = CustomTypefaceSpan(customFont)

        var hintString = SpannableString(hint)

        hintString.setSpan(font, 0, hintString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        setHint(hintString)
    }

    /**
     * Only 1 (bold) and 0 (normal) have an effect, and any other value leaves the typeface
     * unchanged.
     */
    fun setStyle(style: Int) {
        if (style == 1)
            setTypeface(customFont, Typeface.BOLD)

        if (style == 0)
            setTypeface(customFont, Typeface.NORMAL)
    }

    /**
     * Takes a [CharSequence] and replaces eastern arabic digits with
     * western ones.
     *
     *
     * For example..
     * ١٢٣٤٥٦٧٨٩٠ is replaced with 1234567890
     *
     * @param text
     * @param type
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        var text = text
        // Null is passed through unchanged. Otherwise "٥٠" becomes "50" before super stores it.
        if (text != null) {
            text = text
                .toString()
                .replace("١".toRegex(), "1")
                .replace("٢".toRegex(), "2")
                .replace("٣".toRegex(), "3")
                .replace("٤".toRegex(), "4")
                .replace("٥".toRegex(), "5")
                .replace("٦".toRegex(), "6")
                .replace("٧".toRegex(), "7")
                .replace("٨".toRegex(), "8")
                .replace("٩".toRegex(), "9")
                .replace("٠".toRegex(), "0")
            super.setText(text, type)
        } else {
            super.setText(text, type)
        }
    }

    companion object {

        /**
         * Copied from CustomTextView.FONT_PATH when the companion is initialised, and only this
         * class can reassign it.
         */
        var FONT_PATH = CustomTextView.FONT_PATH
            private set
    }
}
