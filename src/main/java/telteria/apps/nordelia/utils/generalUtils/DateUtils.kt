package telteria.apps.nordelia.utils.generalUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import telteria.apps.nordelia.utils.Constants

object DateUtils {

    /**
     * Turns a birth date in the server format (Constants.SERVER_SDF_EN) into the display format
     * (Constants.SDF).
     */
    fun convertFromServerFormat(serverDate: String): String =
            Constants.SDF.format(Constants.SERVER_SDF_EN.parse(serverDate))

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm", the text GeneralUtils.convertServerDateToDate
     * parses back.
     */
    fun getDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date(millis))
}
