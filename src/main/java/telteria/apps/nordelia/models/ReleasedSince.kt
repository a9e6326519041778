package telteria.apps.nordelia.models

import nordelia.telteria.net.service.store.models.Article

/**
 * Time elapsed since a post was released, built by the screens from the post's date. It is an
 * Article.ReleasedSince, so it goes wherever the server's released_since does.
 */
class ReleasedSince(years: Int, months: Int, days: Int, hours: Int, minutes: Int, seconds: Int) :
    Article.ReleasedSince(years, months, days, hours, minutes, seconds)
