package telteria.apps.nordelia.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object GraphicsUtil {

    fun sp2px(resources: Resources, sp: Int): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

    /**
     * Uses the system display metrics, for callers that have no context yet.
     */
    fun pxFromDp(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    fun pxFromDp(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density).toInt()
}
