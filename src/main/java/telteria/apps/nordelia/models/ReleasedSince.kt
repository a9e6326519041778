package telteria.apps.nordelia.models

import nordelia.telteria.net.service.store.models.Article
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Time elapsed since a post was released, built by the screens from the post's date. It is an
 * Article.ReleasedSince, so it goes wherever the server's released_since does.
 */
class ReleasedSince(years: Int, months: Int, days: Int, hours: Int, minutes: Int, seconds: Int) :
    Article.ReleasedSince(years, months, days, hours, minutes, seconds) {

    companion object {
        /**
         * The time from released to now split into calendar fields, borrowing from the next larger
         * field when one goes negative. For example, 12:10 to 14:30 gives hours 2 and minutes 20.
         */
        fun between(released: Date, now: Date): ReleasedSince {
            val from = GregorianCalendar().apply { time = released }
            val to = GregorianCalendar().apply { time = now }
            var years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR)
            var months = to.get(Calendar.MONTH) - from.get(Calendar.MONTH)
            var days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH)
            var hours = to.get(Calendar.HOUR_OF_DAY) - from.get(Calendar.HOUR_OF_DAY)
            var minutes = to.get(Calendar.MINUTE) - from.get(Calendar.MINUTE)
            var seconds = to.get(Calendar.SECOND) - from.get(Calendar.SECOND)
            if (seconds < 0) { seconds += 60; minutes-- }
            if (minutes < 0) { minutes += 60; hours-- }
            if (hours < 0) { hours += 24; days-- }
            if (days < 0) { days += from.getActualMaximum(Calendar.DAY_OF_MONTH); months-- }
            if (months < 0) { months += 12; years-- }
            return ReleasedSince(years, months, days, hours, minutes, seconds)
        }
    }
}
