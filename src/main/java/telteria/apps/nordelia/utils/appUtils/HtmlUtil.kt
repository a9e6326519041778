package telteria.apps.nordelia.utils.appUtils

import android.content.Context
import android.text.Spanned
import android.widget.TextView
import androidx.core.text.HtmlCompat

object HtmlUtil {

    /**
     * Renders the HTML into styled text for the given text view; callers show it or flatten it
     * with toString().
     */
    fun getSpannedFromStringsWithSpans(html: String, textView: TextView, context: Context): Spanned =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
