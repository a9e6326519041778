/*
 * Drives the premium-upgrade screen's network calls and publishes each outcome through LiveData
 * for the view to observe. Each public method builds a Retrofit call from InitApi and hands it to
 * ConnectionRefresh, which reports back through one of four ResponseInterface callbacks: success,
 * server error, general error or other error. Every callback wraps its outcome in an ApiResult,
 * either carrying data or flagged isError with a message, and posts it to the LiveData that method
 * owns. The three methods that show a loading dialog dismiss it in all four callbacks, so the
 * dialog closes whichever way the request ends.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime

import android.content.Context

import androidx.lifecycle.MutableLiveData

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.ZainOperatorPackageResponse
import nordelia.telteria.net.service.store.response.ZainOperatorSubscriptionResponse
import nordelia.telteria.net.service.store.response.ZainSendOtpResponse

import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.response.TermsResponse

import okhttp3.MediaType
import okhttp3.RequestBody

class UpgradeToPremiumViewModel : BaseViewModel<TermsResponse>() {

    /**
     * Holds the operator's package prices in a fixed order, which observers must read by position:
     * one-day, seven-day, thirteen-day, then currency.
     */
    var packagesResult: MutableLiveData<ApiResult<ArrayList<String>>> = MutableLiveData()
    /**
     * Receives the message returned after asking the server to send a one-time code, or an error
     * text.
     */
    var sendVerificationResult: MutableLiveData<ApiResult<String>> = MutableLiveData()
    /**
     * Receives the subscription outcome; success carries an empty string, so observers should
     * check isError rather than the data.
     */
    var VerifyResult: MutableLiveData<ApiResult<String>> = MutableLiveData()


    /**
     * Fetches the premium description and posts it to the inherited apiResult, tagged
     * PREMIUM_DESCRIPTION so observers sharing that LiveData can tell this result apart. No
     * loading dialog is shown for this request.
     */
    fun getPremiumDescription(context: Context) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .premiumDescription()

        val connectionRefresh = ConnectionRefresh(context)
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<TermsResponse>{
            override fun onSuccess(response: TermsResponse) {
                apiResult.value = ApiResult(response,responseType = ApiResult.Type.PREMIUM_DESCRIPTION)
            }

            override fun onError(error: ErrorResponse) {
                apiResult?.value = ApiResult(error = error.totalMsg, isError = true,
                    responseType = ApiResult.Type.PREMIUM_DESCRIPTION)
            }

            override fun onGeneralError(error: Throwable) {
                apiResult?.value = ApiResult(error = error.message, isError = true,
                    responseType = ApiResult.Type.PREMIUM_DESCRIPTION)
            }

            override fun onOtherError(error: Throwable) {
                apiResult?.value = ApiResult(error = error.message, isError = true,
                    responseType = ApiResult.Type.PREMIUM_DESCRIPTION)
            }

        }, call)

    }


    /**
     * Loads the available packages behind a non-cancelable loading dialog and flattens them into a
     * four-item list for packagesResult.
     */
    fun getPackages(context: Context) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .getZainOperatorPackageLink()

        val progressDialog =
            GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        val connectionRefresh = ConnectionRefresh(context)
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ZainOperatorPackageResponse> {
            override fun onSuccess(response: ZainOperatorPackageResponse) {
                progressDialog.dismiss()
                // For example, a response with prices 1, 5 and 9 and currency "X" becomes the list
                // [1, 5, 9, X], in that order.
                val list = ArrayList<String>()
                // All three charge-cycle prices must be present: a null chargeCycle or a null
                // price throws here, before the list is posted.
                list.add(response.chargeCycle?.oneDayPackage!!)
                list.add(response.chargeCycle?.sevenDaysPackage!!)
                list.add(response.chargeCycle?.thirteenDaysPackage!!)
                list.add(response.currency)

                packagesResult.value = ApiResult(
                    list,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()

                packagesResult?.value = ApiResult(
                    error = error.totalMsg, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                packagesResult?.value = ApiResult(
                    error = error.message, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                packagesResult?.value = ApiResult(
                    error = error.message, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

        }, call)

    }

    /**
     * Asks the server to send a verification code to the user, showing a loading dialog until one
     * of the callbacks fires, and posts the server's message to sendVerificationResult.
     */
    fun getVerificationCode(context: Context) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java)
            .sendVerificationOTPZain()

        val progressDialog =
            GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        val connectionRefresh = ConnectionRefresh(context, true)
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ZainSendOtpResponse> {
            override fun onSuccess(response: ZainSendOtpResponse) {
                progressDialog.dismiss()
                sendVerificationResult.value = ApiResult(
                        response.message,
                        responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                sendVerificationResult?.value = ApiResult(
                        error = error.totalMsg, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                sendVerificationResult?.value = ApiResult(
                    error = error.message, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                sendVerificationResult?.value = ApiResult(
                    error = error.message, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

        }, call)

    }

    /**
     * Submits the chosen charge cycle and the one-time code the user entered to subscribe, posting
     * the outcome to VerifyResult as either an empty success or a readable error text.
     */
    fun sendVerificationCode(context: Context, cycle: String, code: String) {
        val service = InitApi.getRetrofitInstance().create(ApiService::class.java)
        // Both values are sent as plain-text request bodies, the form the subscribe endpoint takes
        // for its two parameters.
        val cycleBody = RequestBody.create(MediaType.parse("text/plain"), cycle)
        val codeBody = RequestBody.create(MediaType.parse("text/plain"), code)
        val call = service.subscribeToZainCarier(cycleBody, codeBody)

        val progressDialog =
            GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
        progressDialog.show()
        val connectionRefresh = ConnectionRefresh(context)
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ZainOperatorSubscriptionResponse> {
            override fun onSuccess(response: ZainOperatorSubscriptionResponse) {
                progressDialog.dismiss()
                println("UpgradeToPremiumViewModel.onSuccess")
                VerifyResult.value = ApiResult(
                    "",
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onError(error: ErrorResponse) {
                progressDialog.dismiss()
                println("UpgradeToPremiumViewModel.onError")
                // Turns known server error markers into fixed user-facing messages, testing them
                // in order and falling back to a general retry message. For example, a totalMsg of
                // "ERROR: INVALID OTP CODE" matches the first test. A text containing both
                // "SUBSCRIPTION EXISTS" and "INVALID CHARGE CYCLE" gets the subscription-exists
                // message, because that test comes first.
                val errorText: String = if (error.totalMsg.contains("INVALID OTP CODE"))
                    "رمز التأكيد غير صحيح" else if (error.totalMsg.contains("SUBSCRIPTION EXISTS"))
                    "الاشتراك ما زال مستمراً" else if (error.totalMsg.contains("SUBSCRIPTION IN PROCESS"))
                    "جاري تأكيد عملية الاشتراك" else if (error.totalMsg.contains("INVALID CHARGE CYCLE"))
                    "باقة الاشتراك هذه غير متوفرة" else "لقد حدث خطأ يرجى المحاولة لاحقاً"
                VerifyResult.value = ApiResult(
                    error = errorText, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onGeneralError(error: Throwable) {
                progressDialog.dismiss()
                println("UpgradeToPremiumViewModel.onGeneralError")
                // The throwable must carry a message, since it is passed non-null to
                // TranslationUtils, which supplies the displayed error text.
                val errorText = TranslationUtils.getErrorTranslation(error.message!!)
                VerifyResult.value = ApiResult(
                    error = errorText, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

            override fun onOtherError(error: Throwable) {
                progressDialog.dismiss()
                println("UpgradeToPremiumViewModel.onOtherError")
                val errorText = TranslationUtils.getErrorTranslation(error.message!!)
                VerifyResult.value = ApiResult(
                    error = errorText, isError = true,
                    responseType = ApiResult.Type.ZAIN_PACKAGES
                )
            }

        }, call)

    }
}
