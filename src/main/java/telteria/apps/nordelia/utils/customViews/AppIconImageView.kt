/*
 * Shows the app logo as a compound view. The XML constructor inflates app_icon_image_view into
 * this layout and reads one boolean from the styled attributes. It then sets one of four logo
 * drawables, chosen by that flag and by the Arabic setting in SharedPreferencesUtils.
 */
package telteria.apps.nordelia.utils.customViews

import android.content.Context
import android.content.res.AssetManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class AppIconImageView : LinearLayout {

    /**
     * Set only in the XML constructor and stays false when the attribute is absent, so the white
     * logo is the default.
     */
    private var isBlack:Boolean = false
    private val manager:AssetManager = context.assets
    private var logo:ImageView? = null

    /**
     * Inflates the layout but looks up no logo and sets no drawable.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.app_icon_image_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typeArr = context.theme.obtainStyledAttributes(attrs,
            R.styleable.appicon_imageview_attributes,0,0)
        typeArr.let {
            for (i in 0 until it.indexCount) {
                val attr = it.getIndex(i)

                when (attr) {
                    // Matches the first entry of the styleable array, which is read as the
                    // black-logo flag.
                    0 -> {
                        isBlack = it.getBoolean(attr, false)
                    }
                }

            }
        }
        // Recycled once the flag is read, so the array must not be used after this line.
        typeArr.recycle()
        val view = LayoutInflater.from(context).inflate(R.layout.app_icon_image_view, this)

        // If the layout has no logoImage, logo stays null and each ?. call below does nothing. For
        // example, Arabic with isBlack true gives logo_arabic_black.
        logo = view.findViewById(R.id.logoImage) as ImageView?

        if (SharedPreferencesUtils.isArabic(context)){
            if(isBlack)
                logo?.setImageResource(R.drawable.logo_arabic_black)
            else
                logo?.setImageResource(R.drawable.logo_arabic_white)
        }else{
            if(isBlack)
                logo?.setImageResource(R.drawable.logo_black)
            else
                logo?.setImageResource(R.drawable.logo_white)
        }

    }

}
