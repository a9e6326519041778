/*
 * Turns an elapsed-time breakdown of years, months, days, hours, minutes and, in one variant,
 * seconds into short "ago" labels for articles and feed items. Each formatter walks the units from
 * largest to smallest and skips units that are zero. A counter ends the walk when a nonzero
 * smaller unit is reached after two units have already been written, so a label never shows more
 * than two units. The plain variants build each piece from a "%s" pattern plus a unit string
 * resource, while the NewProcess variants use Android plural resources for values below 11. A test
 * helper runs one variant over a grid of inputs and prints every result.
 */
package telteria.apps.nordelia.utils.appUtils

import android.content.Context

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.ReleasedSince

import nordelia.telteria.net.service.store.models.Article

object CustomTimeUtils {

    /**
     * Builds the prefixed label from "%s" patterns only. For example, months=2, days=5, hours=3
     * gives the prefix, then "2" with the months text, then "5" with the days text. The hours
     * branch then sees counter 2 and returns.
     */
    fun setArticleReleasedSince(released: Article.ReleasedSince?, context: Context): String? {

        // A null breakdown returns null before any resource is read. Inside run, years, months and
        // the other units are read from the receiver.
        return released?.run {
            var resultString = ""
            // Every label from this method starts with this fixed Arabic prefix and a space, even
            // when every unit is zero.
            resultString += "منذ"+" "

            val monthsText = "%s" + context.getString(R.string.months) + " "
            val daysText = "%s" + context.getString(R.string.days) + " "
            val hoursText = "%s" + context.getString(R.string.hours) + " "
            val minutesText = "%s" + context.getString(R.string.minutes) + " "
            val yearsText = "%s" + context.getString(R.string.years) + " "

            val oneMonth = context.getString(R.string.one_months)+" "
            val oneDay = context.getString(R.string.one_days)+" "
            val oneHour = context.getString(R.string.one_hours)+" "
            val oneMinute = context.getString(R.string.one_minutes)+" "
            val oneYear = context.getString(R.string.one_years)+" "

            val twoMonth = context.getString(R.string.two_months)+" "
            val twoDay = context.getString(R.string.two_days)+" "
            val twoHour = context.getString(R.string.two_hours)+" "
            val twoMinute = context.getString(R.string.two_minutes)+" "
            val twoYear = context.getString(R.string.two_years)+" "

            // Counts the units appended so far. Years and months are at most the first two units,
            // so they need no check. Each smaller unit first checks whether two units have already
            // been written.
            var counter = 0
            if (years != 0) {
                resultString += String.format(yearsText, years)
                counter++
            }

//            Months
            if (months != 0) {
                resultString += String.format(monthsText, months)
                counter++
            }

//            Days
            if (days != 0) {
                // A counter above 1 means two units are already in the string, so the label is
                // returned as it stands.
                if (counter > 1)
                    return resultString
                else {
                    resultString += String.format(daysText, days)
                    counter++
                }
            }

//            Hours
            if (hours != 0) {

                if (counter > 1)
                    return resultString
                else {
                    resultString += String.format(hoursText, hours)
                    counter++
                }
            }

//            Minutes
            if (minutes != 0) {

                if (counter > 1)
                    return resultString
                else {
                    resultString += String.format(minutesText, minutes)
                }
            }

            // Reached only when no early return fired. If all units are zero, the result is just
            // the prefix and its space.
            resultString
        }
    }

    /**
     * Follows the same two-unit walk as setArticleReleasedSince, but a unit value from 1 to 10 is
     * formatted by a plural resource. Larger values fall back to the "%s" pattern. Each unit after
     * years gets a leading space as its separator.
     */
    fun setArticleReleasedSinceNewProcess(released: Article.ReleasedSince?, context: Context): String? {
        return released?.run {

            var resultString = ""
            resultString += "منذ"+" "

            val yearsText = "%s" + context.getString(R.string.years) + " "
            val daysText = "%s" + context.getString(R.string.days) + " "
            val hoursText = "%s" + context.getString(R.string.hours) + " "
            val minutesText = "%s" + context.getString(R.string.minutes) + " "

            var counter = 0
            if (years != 0) {

                if(years < 11){
                    // getQuantityString uses years both to pick the plural form and to fill the
                    // format placeholder. For example, years=3 selects and fills the form for 3.
                    resultString += context.resources.getQuantityString(R.plurals.yearPlural,years,years)
                }else{
                    resultString += String.format(yearsText, years)

                }
                counter++
            }

//            Months
            if (months != 0) {
                // Months always go through the plural resource, whatever their size. After years,
                // this makes the counter 2, so any nonzero days ends the walk.
                resultString += " "+context.resources.getQuantityString(R.plurals.monthPlural,months,months)
                counter++
            }

//            Days
            if (days != 0) {
                if (counter > 1)
                    return resultString
                else {
                    // For example, days=12 fails the below-11 test and is written as "12" followed
                    // by the days text.
                    resultString += " "+if(days < 11){
                        context.resources.getQuantityString(R.plurals.dayPlural,days,days)

                    }else{
                        String.format(daysText, days)

                    }
                    counter++
                }
            }

//            Hours
            if (hours != 0) {

                if (counter > 1)
                    return resultString
                else {

                    resultString += " "+if (hours < 11){
                        context.resources.getQuantityString(R.plurals.hourPlural,hours,hours)
                    }else{
                        String.format(hoursText, hours)
                    }
                    counter++
                }
            }

//      Minutes
            if (minutes != 0) {

                // This test is the same as counter > 1 in the other branches.
                if (counter >= 2) {
                    return resultString
                } else {

                    resultString += " "+if (minutes < 11){
                        context.resources.getQuantityString(R.plurals.minPlural, minutes, minutes)
                    }else{
                        String.format(minutesText, minutes)

                    }

                    // Minutes are the last unit, so the label is returned right after they are
                    // appended.
                    return resultString
                }
            }

            resultString
        }
    }

    /**
     * Builds a label with no prefix and with a space between each number and its unit. It adds
     * seconds as a sixth unit and keeps the same rule that a third nonzero unit ends the walk.
     */
    fun setFeedReleasedSince(released: Article.ReleasedSince?, context: Context): String? {


        return released?.run {

            val monthsText = "%s " + context.getString(R.string.months) + " "
            val daysText = "%s " + context.getString(R.string.days) + " "
            val hoursText = "%s " + context.getString(R.string.hours) + " "
            val minutesText = "%s " + context.getString(R.string.minutes) + " "
            val yearText = "%s " + context.getString(R.string.years) + " "
            val scendText = "%s " + context.getString(R.string.scend) + " "

            val oneMonthText = context.getString(R.string.one_months) + " "
            val oneDayText  = context.getString(R.string.one_days) + " "
            val oneHourText  = context.getString(R.string.one_hours) + " "
            val oneMinuteText  = context.getString(R.string.one_minutes) + " "
            val oneYearText  = context.getString(R.string.one_years) + " "

            val twoMonthText  = context.getString(R.string.two_months) + " "
            val twoDayText  = context.getString(R.string.two_days) + " "
            val twoHourText  = context.getString(R.string.two_hours) + " "
            val twoMinuteText  = context.getString(R.string.two_minutes) + " "
            val twoYearText  = context.getString(R.string.two_years) + " "

            // The result starts as a single space. A nonzero years value replaces it through
            // assignment rather than appending, so year-led labels lack that leading space and all
            // other labels keep it.
            var resultString = " "
            var counter = 0
            if (years != 0) {
                resultString = String.format(yearText, years)
                counter++
            }

//Months
            if (months != 0) {
                resultString += String.format(monthsText, months)
                counter++
            }

//            Days
            if (days != 0) {
                if (counter > 1)
                    return resultString
                else {
                resultString += String.format(daysText, days)
                counter++
            }
            }

//            Hours
            if (hours != 0) {

                if (counter > 1)
                    return resultString
                else {

                resultString += String.format(hoursText, hours)
                counter++
            }
            }

//      Minutes
            if (minutes != 0) {

                if (counter > 1)
                    return resultString
                else {

                resultString += String.format(minutesText, minutes)
                counter++
            }
            }

//      Seconds
            if (seconds != 0) {

                // For example, minutes=4 and seconds=30 with larger units zero give the leading
                // space, then "4 " with the minutes text, then "30 " with the seconds text.
                if (counter > 1)
                    return resultString
                else {

                resultString += String.format(scendText, seconds)
            }
            }

            resultString
        }
    }


    /**
     * Has the same logic as setArticleReleasedSinceNewProcess but reads the app's ReleasedSince
     * model. Here the minutes branch does not return early and falls through to the final result.
     */
    fun setReleasedSinceNewProcess(released: ReleasedSince?, context: Context): String? {
        return released?.run {

            var resultString = ""
            resultString += "منذ"+" "

            val yearsText = "%s" + context.getString(R.string.years) + " "
            val daysText = "%s" + context.getString(R.string.days) + " "
            val hoursText = "%s" + context.getString(R.string.hours) + " "
            val minutesText = "%s" + context.getString(R.string.minutes) + " "

            var counter = 0
            if (years != 0) {

                if(years < 11){
                    resultString += context.resources.getQuantityString(R.plurals.yearPlural,years ,years)
                }else{
                    resultString += String.format(yearsText, years)

                }
                counter++
            }

//            Months
            if (months != 0) {
                resultString += " "+context.resources.getQuantityString(R.plurals.monthPlural,months,months)
                counter++
            }

//            Days
            if (days != 0) {
                if (counter > 1)
                    return resultString
                else {
                    resultString += " "+if(days < 11){
                        context.resources.getQuantityString(R.plurals.dayPlural,days ,days)

                    }else{
                        String.format(daysText, days)

                    }
                    counter++
                }
            }

//            Hours
            if (hours != 0) {

                if (counter > 1)
                    return resultString
                else {

                    resultString += " "+if (hours < 11){
                        context.resources.getQuantityString(R.plurals.hourPlural,hours,hours)
                    }else{
                        String.format(hoursText, hours)
                    }
                    counter++
                }
            }

//      Minutes
            if (minutes != 0) {

                if (counter > 1)
                    return resultString
                else {

                    resultString += " "+if (minutes < 11){
                        context.resources.getQuantityString(R.plurals.minPlural
                                ,minutes,minutes)
                    }else{
                        String.format(minutesText, minutes)

                    }
                }
            }

            resultString
        }
    }

    /**
     * help with testing many testcases for the cornercases of
     * creating the minutes, hours,days,......
     * for this pattern ( منذ ...).
     */
    fun testTheProcess(context:Context){

        // One Article instance is reused and given new values on every iteration.
        var article = Article()
        for (year in 0..3){

            for (month in 0..12){
                // Only months 0, 1, 2, 10, 11 and 12 pass this filter. The repeated month checks
                // inside always pass, since month does not change within the loop.
                if (month < 3 || month > 9){
                    for (day in 0..11){
                        if (month < 3 || month > 9){
                            for (hour in 0..11){
                                if (month < 3 || month > 9){
                                    for (minute in 0..5){
                                        // Minute runs over 0..5, so only 0, 1 and 2 pass this
                                        // test. The grid prints 4 years × 6 months × 12 days × 12
                                        // hours × 3 minutes = 10368 labels.
                                        if (minute < 3 || minute > 9){
                                            article.setDummyReleasedSince(3,year,month,day,hour,minute)

                                            // Each result is written with println so that the
                                            // outputs can be read from the process's standard
                                            // output.
                                            println("CustomTimeUtils.testTheProcess : ${CustomTimeUtils.setArticleReleasedSinceNewProcess(article.releasedSince,context)}")
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
