/*
 * Reports user actions and screen views to two analytics back ends, Crashlytics Answers and
 * Firebase Analytics, under matching event names. Each method builds the event from its arguments,
 * or from Feed, Topic and DoctorContent fields, and sends it to Answers first and then to
 * Firebase. Most methods wrap each back end in its own try/catch, so a failure in one neither
 * stops the other nor reaches the caller; exceptions are only printed. The object keeps no mutable
 * state, only three name constants, so its methods can be called in any order and from any screen.
 */
package telteria.apps.nordelia.utils.statisticsUtils

import android.content.Context
import android.os.Bundle

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.DoctorContent

object StatisticsManager {
    /**
     * Public screen-view event names; being const, their values are inlined into any caller that
     * uses them.
     */
    const val interestsView: String = "interests_view"
    const val profilePageView: String = "profilePage_view"
    const val diagnosisView: String = "diagnosis_view"

    /**
     * Sends a "login" event with the login type's title. The attribute key is "type" for Answers
     * but "Type" for Firebase, so the two back ends store it under names that differ in case.
     */
    fun onLogin(loginTypeEnum: LoginTypeEnum, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("login")
                    .putCustomAttribute("type", loginTypeEnum.title))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val bundle = Bundle()
            bundle.putString("Type", loginTypeEnum.title)
            // FirebaseAnalytics.getInstance returns the SDK's shared instance, so calling it on
            // every event does not create a new tracker.
            FirebaseAnalytics.getInstance(context).logEvent("login", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Passes payment_type through unchanged as the only attribute, under the same key and event
     * name on both back ends.
     */
    fun onUpgradeToPrimuime(payment_type: String, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("upgrade_to_primuime_view")
                    .putCustomAttribute("payment_type", payment_type))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val bundle = Bundle()
            bundle.putString("payment_type", payment_type)
            FirebaseAnalytics.getInstance(context).logEvent("upgrade_to_primuime_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onChangeMobileNumber(context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("change_mobile_number"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            // An empty Bundle sends the event with no parameters, matching the attribute-free
            // Answers event above.
            FirebaseAnalytics.getInstance(context).logEvent("change_mobile_number", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only videoId decides which branch runs; videoName is passed as given in both branches, even
     * when it is null.
     */
    fun onVideoOpened(videoId: String?, videoName: String?, context: Context) {
        try {
            if (videoId != null) {
                Answers.getInstance().logCustom(CustomEvent("video_view")
                        .putCustomAttribute("video_name", videoName)
                        .putCustomAttribute("video_id", videoId))
            } else {
                // With no id, the "video_id" attribute is left out entirely rather than sent
                // empty.
                Answers.getInstance().logCustom(CustomEvent("video_view")
                        .putCustomAttribute("video_name", videoName))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (videoId != null) {
                val bundle = Bundle()
                bundle.putString("video_name", videoName)
                bundle.putString("video_id", videoId)
                FirebaseAnalytics.getInstance(context).logEvent("video_view", bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("video_name", videoName)
                FirebaseAnalytics.getInstance(context).logEvent("video_view", bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * screenName becomes the event name on both back ends, so it must meet Firebase's event-name
     * rules: up to 40 characters of letters, digits and underscores, starting with a letter.
     */
    fun onScreenViewStatistics(screenName: String, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent(screenName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent(screenName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * A null post still counts as a view: it is logged as a bare "feed_view" with no type, title
     * or id.
     */
    fun onFeedOpened(post: Feed?, context: Context) {
        try {
            if (post != null) {

                // Stays "post" when typeInt matches none of the cases in the when below.
                var type: String? = "post"
                val id = post.id
                // The title falls back in steps. If post.title is "Flu tips", that is used. If it
                // is null and video.title is "Intro", "Intro" is used. If both are null, "name not
                // found" is kept.
                var title: String? = "name not found"
                val feedType = post.typeInt
                if (post.title != null) {
                    title = post.title!!
                } else {
                    // The inner try keeps a failure while reading the video title from skipping
                    // the event; the fallback title is used instead.
                    try {
                        if (post.video != null) {
                            if (post!!.video!!.title != null) {
                                title = post!!.video!!.title!!
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Maps feed kinds to report labels. TYPE_ARTICLE becomes "Tip", and both
                // TYPE_ARTICLE_IMAGE and TYPE_ARTICLE_NO_ITEM become "Article".
                when (feedType) {
                    Feed.TYPE_ARTICLE -> type = "Tip"

                    Feed.TYPE_ARTICLE_IMAGE -> type = "Article"

                    Feed.TYPE_ARTICLE_VIDEO -> type = "video post"

                    Feed.TYPE_ARTICLE_NO_ITEM -> type = "Article"

                }

                //video post,article,tip


                try {
                    // The same type, title and id values go to both back ends, so the two reports
                    // agree for a given post.
                    Answers.getInstance().logCustom(CustomEvent("feed_view")
                            .putCustomAttribute("type", type)
                            .putCustomAttribute("title", title)
                            .putCustomAttribute("id", id)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val bundle = Bundle()
                    bundle.putString("type", type)
                    bundle.putString("title", title)
                    bundle.putString("id", id)
                    FirebaseAnalytics.getInstance(context).logEvent("feed_view", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                try {
                    Answers.getInstance().logCustom(CustomEvent("feed_view"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val bundle = Bundle()
                    FirebaseAnalytics.getInstance(context).logEvent("feed_view", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Unlike most methods here, the Answers calls in this method sit only inside the outer try. If
     * one of them throws, the Firebase log in that branch is skipped.
     */
    fun onDoctorDetailsOpened(pocContent: DoctorContent, context: Context) {
        println("StatisticsManager.onDoctorDetailsOpening ")
        try {
            // The name attribute is sent only when both poc and its name are non-null; otherwise a
            // bare "hcp_view" is logged.
            if (pocContent.poc != null && pocContent.poc!!.name != null) {
                println("StatisticsManager.onDoctorDetailsOpened 1")
                Answers.getInstance().logCustom(CustomEvent("hcp_view")
                        .putCustomAttribute("name", pocContent.poc!!.name))

                try {
                    val bundle = Bundle()
                    bundle.putString("name", pocContent.poc!!.name)
                    FirebaseAnalytics.getInstance(context).logEvent("hcp_view", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                println("StatisticsManager.onDoctorDetailsOpened 2")
                Answers.getInstance().logCustom(CustomEvent("hcp_view"))
                try {
                    val bundle = Bundle()
                    FirebaseAnalytics.getInstance(context).logEvent("hcp_view", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * No null check is made on poc. If it is null, the !! throws a NullPointerException inside
     * each try, and that back end's "POC" event is not sent.
     */
    fun onPOCOpened(pocContent: DoctorContent, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("POC")
                    .putCustomAttribute("poc_name", pocContent.poc!!.name)
                    .putCustomAttribute("poc_id", pocContent.poc!!.id))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            bundle.putString("poc_name", pocContent.poc!!.name)
            bundle.putString("poc_id", pocContent.poc!!.id)
            FirebaseAnalytics.getInstance(context).logEvent("POC", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onFavoriteScreenOpened(context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("favorite_screen_view"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent("favorite_screen_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onLibraryScreenOpened(context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("library_screen_view"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent("library_screen_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun onAddProfilePhoto(context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("add_profile_photo"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent("add_profile_photo", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Answers receives the title and id, but the Firebase event goes out with an empty bundle, so
     * Firebase records only that a favorite was opened.
     */
    fun onFavoriteItemOpened(item: Feed, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("favorite_view")
                    .putCustomAttribute("title", item.title)
                    .putCustomAttribute("id", item.id))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent("favorite_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Both overloads log "trial_video_view" with the same keys, so Feed and Topic trials appear as
     * one event in the reports.
     */
    fun onTrialVideoOpened(item: Feed, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("trial_video_view")
                    .putCustomAttribute("title", item.title)
                    .putCustomAttribute("id", item.id))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("id", item.id)
            FirebaseAnalytics.getInstance(context).logEvent("trial_video_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * The Topic overload mirrors the Feed one; each back end has its own try, so one failing does
     * not block the other.
     */
    fun onTrialVideoOpened(item: Topic, context: Context) {
        try {
            Answers.getInstance().logCustom(CustomEvent("trial_video_view")
                    .putCustomAttribute("title", item.title)
                    .putCustomAttribute("id", item.id))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("id", item.id)
            FirebaseAnalytics.getInstance(context).logEvent("trial_video_view", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


}
