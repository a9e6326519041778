package telteria.apps.nordelia.utils

import java.text.SimpleDateFormat
import java.util.Locale

object Constants {
    /** Tag of a fragment shown over the whole activity; back closes it first. */
    const val FULL_SCREEN_FRAGMENT = "FULL_SCREEN_FRAGMENT"

    /** Birth date as the server sends and expects it. */
    val SERVER_SDF_EN = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    /** Birth date as the screens show it. */
    val SDF = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

    /** Picker values in cm. */
    val heights: List<String> = (100..230).map { it.toString() }

    /** Picker values in kg. */
    val weights: List<String> = (30..200).map { it.toString() }
}
