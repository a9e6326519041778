package telteria.apps.nordelia.utils.appUtils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object AppLocaleHelper {

    /**
     * Applies the language, and the layout direction it implies, to the context's resources.
     */
    fun setLocale(context: Context, language: String) {
        val locale = Locale(language)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
