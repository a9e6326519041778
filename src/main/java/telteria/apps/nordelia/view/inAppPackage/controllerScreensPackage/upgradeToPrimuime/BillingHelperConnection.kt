/*
 * Syncs the in-app subscription state with the backend through three Retrofit calls. Each call is
 * wrapped by ConnectionRefresh and answered through a ResponseInterface callback.
 * sendSubscriptionToTheBackend posts the subscription with its expiry date; on success or a 422
 * reply it chains into updateUserPaymentSourceType to patch the user profile. getUserSubscription
 * reads the subscription back, caches the result through CachingUtils and reports it through
 * OnGettingSubscriptionDetails. All three retry by calling themselves with startedTryAt plus one
 * and the translated error text, so the caller sees the latest failure message once retrying
 * stops.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime

import android.app.Activity
import android.content.Context
import android.util.Log

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.ScreenUtil
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.SubscribeModel
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse
import nordelia.telteria.net.service.store.response.UserSubscribedCategories

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Holds no state of its own; the only shared state it touches is TelteriaApplication.isPaid and
 * the CachingUtils cache.
 */
object BillingHelperConnection {


    /**
     * Patches the cached profile's user with the payment source type, and does nothing when no
     * profile id is cached or the id is empty. Callers start with startedTryAt 0 and a null error.
     * Each failed attempt passes its translated message forward, so the final alert shows the
     * latest failure.
     */
    fun updateUserPaymentSourceType(
        context: Context,
        startedTryAt: Int,
        error: String?
    ) {
        val profileId = CachingUtils.getProfile(context)?.user?.id
        // The == true comparison sends a null profile, user or id into the skip branch, along with
        // an empty id.
        if (profileId?.isNotEmpty() == true) {
            println("payment: store patching ProfileCreationViewModel: +$profileId")
            val _connection =
                InitApi.getRetrofitInstance().create(ApiService::class.java).updateUser(
                    profileId,
                    getPaymentSourceTypeBody(),
                    null
                )
            // Gives up after three retries
            if (startedTryAt > 3) {
                println("payment: store patching end of retry, show error")
                // The cast means a retry that ends here with a non-null error needs an Activity
                // context; with a null error nothing is shown and the method just returns.
                error?.let {
                    GeneralUtils.alert(
                        context as Activity,
                        it,
                        R.color.alertred
                    ).show()
                }
                return
            }
            // Each failure callback re-enters this method with the counter incremented, so the
            // Retrofit call is built anew on every attempt; a call made with startedTryAt of 4 or
            // more returns before contacting the server.
            ConnectionRefresh(context).connectionWithRefresh(
                object :
                    ResponseInterface<UserProfileResponse> {


                    // Success is only logged; nothing is reported back to whoever started the
                    // patch.
                    override fun onSuccess(response: UserProfileResponse) {
                        println("payment: store patching BillingHelperConnection.onSuccess : Success")
                    }

                    override fun onGeneralError(error: Throwable) {
                        println("payment: store patching BillingHelperConnection.onGeneralError")
                        updateUserPaymentSourceType(
                            context,
                            startedTryAt + 1,
                            TranslationUtils.getErrorTranslation(error.message!!))
                    }

                    override fun onError(error: ErrorResponse) {
                        println("payment: store patching BillingHelperConnection.onError")
                        updateUserPaymentSourceType(
                            context,
                            startedTryAt + 1,
                            TranslationUtils.getErrorTranslation(error.message!!))
                    }

                    override fun onOtherError(error: Throwable) {
                        println("payment: store patching BillingHelperConnection.onOtherError")
                        updateUserPaymentSourceType(
                            context,
                            startedTryAt + 1,
                            TranslationUtils.getErrorTranslation(error.message!!))
                    }

                }, _connection

            )
        }
    }


    /**
     * Builds a one-entry part map whose payment_source_type field carries the plain-text value
     * android; each call returns a new map.
     */
    private fun getPaymentSourceTypeBody(): HashMap<String, RequestBody> {
        val paymentSourceType = RequestBody.create(MediaType.parse("text/plain"), "android")

        val temp = HashMap<String, RequestBody>()
        temp["payment_source_type"] = paymentSourceType
        return temp
    }

    /**
     * Posts a subscription with the given expiry date and reports the outcome through onSyncDone.
     * onSuccess fires after a success or a 422 reply; onError fires with the latest translated
     * message once retries run out.
     */
    fun sendSubscriptionToTheBackend(
        expiryDate: String,
        context: Context,
        startedTryAt: Int,
        showLoader: Boolean,
        onSyncDone: OnSyncDoneListener?,
        error: String?
    ) {
        println("payment: store posting BillingHelperConnection.sendSubscriptionToTheBackend")
        // The paid flag is set before the retry check and before any request, so it is already
        // true during every attempt, including one that ends in the give-up branch.
        TelteriaApplication.isPaid = true

        // The screen loader is shown on each attempt when showLoader is set; within this method it
        // is dismissed only in the give-up branch below.
        if (showLoader) {
            ScreenUtil.showLoader(context)
        }


        // Gives up after three retries
        if (startedTryAt > 3) {
            println("payment: store posting end of retry, show error")
            if (showLoader) {
                ScreenUtil.dismissLoader()
            }
            error?.let {
                GeneralUtils.alert(
                    context as Activity,
                    it,
                    R.color.alertred
                ).show()
            }
            // Reached only after repeated failures, so error holds the translation from the latest
            // failed attempt, or null if the first call already passed the limit.
            onSyncDone?.onError(error)
            return
        }



        // The same literal appears as the category_id filter value in getUserSubscription.
        val subscribe = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .subscribe2category(

                SubscribeModel(
                    "9340",
                    expiryDate
                )
            )
        Log.d("subscribe2category", expiryDate)

        // Each request gets its own blocking dialog, and every callback dismisses it before
        // retrying, so at most one of these dialogs from this method is open at a time.
        val loader =
            GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        loader.show()
        val connectionRefresh = ConnectionRefresh(context)
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {


            // The listener hears of success before the profile patch starts, and the outcome of
            // the patch never reaches onSyncDone.
            override fun onSuccess(response: ResponseBody) {
                println("payment: store posting BillingHelperConnection.onSuccess")

                onSyncDone?.onSuccess()

                updateUserPaymentSourceType(context, 0, null)
                loader.dismiss()

            }

            override fun onError(error: ErrorResponse) {
                println("payment: store posting BillingHelperConnection.onError")
                loader.dismiss()
                Log.d("statusForPayment", error.status.toString())


                // 422 means the subscription is already registered
                if (error.status.toInt() == 422) {
                    // Mirrors onSuccess: the listener is told of success and the profile patch
                    // starts with a fresh counter and no error text.
                    println("payment: store posting 422 BillingHelperConnection.onError")
                    onSyncDone?.onSuccess()

                    updateUserPaymentSourceType(context, 0, null)
                } else {
                    println("payment: store posting BillingHelperConnection.onError")

                    // Any other status retries with error.totalMsg translated, whereas the
                    // Throwable callbacks below translate error.message instead.
                    sendSubscriptionToTheBackend(
                        expiryDate,
                        context,
                        startedTryAt + 1,
                        showLoader
                        , onSyncDone,
                        TranslationUtils.getErrorTranslation(error.totalMsg)
                    )
                }
            }

            override fun onGeneralError(error: Throwable) {
                loader.dismiss()

                println("payment: store posting BillingHelperConnection.onGeneralError")

                sendSubscriptionToTheBackend(
                    expiryDate, context, startedTryAt + 1,
                    showLoader, onSyncDone,
                    TranslationUtils.getErrorTranslation(error.message!!)
                )
            }

            override fun onOtherError(error: Throwable) {
                println("payment: store posting BillingHelperConnection.onOtherError")
                loader.dismiss()
                sendSubscriptionToTheBackend(
                    expiryDate,
                    context,
                    startedTryAt + 1,
                    showLoader, onSyncDone,

                    TranslationUtils.getErrorTranslation(error.message!!)
                )
            }
        }, subscribe)


    }

    /**
     * Asks the backend for subscriptions whose category_id equals the fixed literal. A non-empty
     * result is cached and onAlreadySubscribed fires; a missing or empty list caches an empty list
     * and fires onNotSubscribed. Failures retry, and past the limit onError receives the latest
     * translated message, with no alert shown.
     */
    fun getUserSubscription(
        context: Context,
        startedTryAt: Int,
        onGettingDetailsResultInterface: OnGettingSubscriptionDetails?,
        error: String?
    ) {

        // Gives up after three retries
        if (startedTryAt > 3) {
            println("payment: backend check, checked more than 3 times BillingHelperConnection.getUserSubscription")
            onGettingDetailsResultInterface?.onError(error)
            return
        }


        val getUserSubscription =
            InitApi.getRetrofitInstance().create(ApiService::class.java).getAppSubscribe2category(
                "category_id",
                "and",
                "equalTo",
                "9340"
            )

        println("payment: backend check BillingHelperConnection.getUserSubscription")
        val connectionRefresh = ConnectionRefresh(context)
        connectionRefresh.connectionWithRefresh(object :
            ResponseInterface<UserSubscribedCategories> {


            override fun onSuccess(response: UserSubscribedCategories) {
                // The == true check treats a null outer object, a null inner list and an empty
                // list alike; for example, a reply whose subscribedCategories is null lands in the
                // else branch.
                if (response.subscribedCategories?.subscribedCategories?.isNotEmpty() == true) {
                    println("CachedBillingHelper: BillingHelperConnection.onSuccess : here to cache the values ")
                    CachingUtils.cacheBillingUserSubscription(
                        context,
                        response.subscribedCategories!!.subscribedCategories
                    )
                    println("payment: backend check BillingHelperConnection.onSuccess: there is result...")
                    onGettingDetailsResultInterface?.onAlreadySubscribed()
                } else {
                    CachingUtils.cacheBillingUserSubscription(
                        context,
                        ArrayList()
                    )
                    onGettingDetailsResultInterface?.onNotSubscribed()
                    println("payment: backend check BillingHelperConnection.onSuccess: there is no result, it's not ")
                }
            }

            override fun onError(error: ErrorResponse) {
                println("payment: backend check error: BillingHelperConnection.onSuccess: there is no result")
                val errorMsg = TranslationUtils.getErrorTranslation(error.message!!)
                if (errorMsg != null) {
                    println("payment: backend check errorBillingHelperConnection.onError  = $errorMsg")
                }
                // The status log sits in try/catch, so an exception while reading the status
                // cannot stop the retry below.
                try {
                    Log.d("statusForPayment", error.status.toString())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                getUserSubscription(
                    context,
                    startedTryAt + 1,
                    onGettingDetailsResultInterface,
                    errorMsg
                )
            }

            override fun onGeneralError(error: Throwable) {
                println("payment: backend check BillingHelperConnection.onGeneralError")
                getUserSubscription(
                    context,
                    startedTryAt + 1,
                    onGettingDetailsResultInterface,
                    TranslationUtils.getErrorTranslation(error.message!!)
                )
            }

            override fun onOtherError(error: Throwable) {
                println("payment: backend check BillingHelperConnection.onOtherError")
                getUserSubscription(
                    context,
                    startedTryAt + 1,
                    onGettingDetailsResultInterface,
                    TranslationUtils.getErrorTranslation(error.message!!)
                )
            }
        }, getUserSubscription)
    }

    /**
     * Callback for sendSubscriptionToTheBackend; onError receives the translated message from the
     * latest failed attempt, which may be null.
     */
    interface OnSyncDoneListener {
        fun onSuccess()
        fun onError(error: String?)
    }

    /**
     * Callback for getUserSubscription; one of these three methods fires when the retries settle,
     * and onError receives the latest translated message, which may be null.
     */
    interface OnGettingSubscriptionDetails {
        fun onAlreadySubscribed()
        fun onNotSubscribed()
        fun onError(error: String?)
    }


}
