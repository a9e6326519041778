package telteria.apps.nordelia.utils.badging

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import java.util.WeakHashMap
import telteria.apps.nordelia.utils.SharedPreferencesUtils

/**
 * Draws unread counts as a red badge over a view (a home tab or a health-center tab button).
 */
object HomeBadgingManager {

    private val badges = WeakHashMap<View, BadgeDrawable>()

    /**
     * Tab 0 (home feed) shows the stored "FeedBadging" count and tab 1 (health center) the
     * stored "PrescriptionBadging" count; the other tabs have no badge.
     */
    fun setUpHomeTabBadging(tabCustomView: View?, position: Int) {
        if (tabCustomView == null) return
        val count = when (position) {
            0 -> SharedPreferencesUtils.getIntegerValue("FeedBadging", 0)
            1 -> SharedPreferencesUtils.getIntegerValue("PrescriptionBadging", 0)
            else -> 0
        }
        setUpBadging(tabCustomView, 0, count)
    }

    /**
     * Shows count at the view's top end corner, moved x pixels towards its start. A count of 0
     * or less removes the badge.
     */
    fun setUpBadging(view: View, x: Int, count: Int) {
        badges.remove(view)?.let { view.overlay.remove(it) }
        if (count > 0) {
            val badge = BadgeDrawable(view, x, if (count > 99) "99+" else count.toString())
            badge.setBounds(0, 0, view.width, view.height)
            badges[view] = badge
            view.overlay.add(badge)
        }
        view.invalidate()
    }

    private class BadgeDrawable(private val host: View, private val x: Int, private val text: String) : Drawable() {
        private val density = host.resources.displayMetrics.density
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 10 * density
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }

        override fun draw(canvas: Canvas) {
            val radius = 9 * density
            val cx = if (host.layoutDirection == View.LAYOUT_DIRECTION_RTL) radius + x else host.width - radius - x
            canvas.drawCircle(cx, radius, radius, circlePaint)
            canvas.drawText(text, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            circlePaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circlePaint.colorFilter = colorFilter
            textPaint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
