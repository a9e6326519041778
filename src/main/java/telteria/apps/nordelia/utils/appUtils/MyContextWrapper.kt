package telteria.apps.nordelia.utils.appUtils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        /**
         * Returns a context whose resources use the given language, with the layout direction
         * that language implies.
         */
        fun wrap(context: Context, language: String): ContextWrapper {
            val locale = Locale(language)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
