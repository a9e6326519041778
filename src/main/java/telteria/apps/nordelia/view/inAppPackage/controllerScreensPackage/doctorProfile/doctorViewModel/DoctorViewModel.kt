/*
 * Fetches the doctor list and one doctor's feed, publishing each as an ApiResult through LiveData
 * and caching successful payloads so that failures can republish the last stored data with the
 * error text. The list goes to the inherited apiResult unless the caller supplies its own response
 * callback. The feed goes to doctorFeedsResult and also schedules an EventBus badge event. The
 * selected doctor is kept separately in shared preferences.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.onResponseInterface

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Entity
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.DoctorFeedsResponse
import nordelia.telteria.net.service.store.response.DoctorResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import org.greenrobot.eventbus.EventBus

class DoctorViewModel : BaseViewModel<ArrayList<DoctorContent>>() {

    /**
     * Feed results live here, apart from apiResult, so list observers and feed observers each
     * receive only their own updates.
     */
    var doctorFeedsResult = MutableLiveData<ApiResult<ArrayList<Entity>?>>()

    fun setSelectedDoctors(context: Context, doctorModel: DoctorContent) {
        SharedPreferencesUtils.saveObjectToSharedPreference(
            context,
            "Doctor",
            "selecteddoctorsSharedPreference",
            doctorModel
        )
    }
    /**
     * Reads back what setSelectedDoctors stored under the same file and key pair; the !! throws
     * NullPointerException whenever that lookup returns null.
     */
    fun getSelectedDoctors(context: Context): DoctorContent {
        return SharedPreferencesUtils.getSavedObjectFromPreference(
            context,
            "Doctor",
            "selecteddoctorsSharedPreference",
            DoctorContent::class.java
        )!!
    }

    /**
     * With onResponseInterface set, a success goes only to that callback and a loading dialog
     * appears if isNeedLoading is true; without it, the success is published to apiResult. Every
     * failure path writes cached doctors to apiResult in both cases.
     */
    fun getDoctors(
        context: Context,
        onResponseInterface: onResponseInterface? = null,
        isNeedLoading: Boolean = true,
        isClearBadge: Boolean = false
    ) {
        val api: ApiService = InitApi.retrofitInstance.create(ApiService::class.java)
        val cachedProfile = CachingUtils.getProfile(context)
        // Country code: phone extension, then profile country, then mobile number, then cached country, then device default
        val countryCode = if (cachedProfile?.phone?.phoneExt != null) {
            val country: CCPCountry =
                CCPCountry.getCountryForNumber(
                    context,
                    CountryCodePicker.Language.ENGLISH,
                    cachedProfile?.phone!!.phoneExt!!
                )
            country.nameCode
        } else {
            if (cachedProfile?.profile?.country?.iso != null) {
                Log.d("countryCodeFromP", cachedProfile?.profile?.country!!.iso)
                cachedProfile?.profile?.country!!.iso
            } else {
                // getCountryFromMobileNumber runs twice, once for the null test and again for the
                // value.
                if (GeneralUtils.getCountryFromMobileNumber(cachedProfile, context) != null) {
                    GeneralUtils.getCountryFromMobileNumber(cachedProfile, context)!!
                } else if (CachingUtils.getCountry(context) != null) {
                    CachingUtils.getCountry(context)!!
                } else {
                    GeneralUtils.getCountryCode(context)
                }
            }
        }
        Log.d("countryCode", countryCode)
        // With isClearBadge true the clear-badge endpoint is called with the extra argument "1";
        // otherwise the plain list endpoint is used.
        val call = if (isClearBadge) {
            api.getDoctorListClearBadge(countryCode, "1")
        } else
            api.getDoctorList(countryCode)
        val messageText: String = context.getString(R.string.loading_title)
        // The dialog is built on every call but shown only when a callback is given and
        // isNeedLoading is true.
        val loding: Dialog = GeneralUtils.Loading(context, false, messageText)
        if (onResponseInterface != null && isNeedLoading) loding.show()
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<DoctorResponse> {
            override fun onSuccess(response: DoctorResponse) {
                if (onResponseInterface != null) {
                    // Here apiResult is left untouched; the raw response is the callback's only
                    // output.
                    onResponseInterface.onScuses(response)
                } else
                    apiResult?.value = ApiResult(response.content, null, false, ApiResult.Type.DOCTORS)
                // Caching and dismissal share this check, so a null list does not overwrite the
                // stored doctors.
                if (response.content != null) {
                    CachingUtils.saveDoctors(context, response.content)
                    loding.dismiss()
                }

            }

            override fun onError(error: ErrorResponse) {
                // The last cached list is republished with totalMsg and a true third argument,
                // which every failure path passes, so observers still have data to show; dismissal
                // depends only on a callback being present.
                val lastDocs = CachingUtils.getDoctors(context)
                if (onResponseInterface != null)
                    loding.dismiss()
                apiResult?.value =
                    ApiResult(lastDocs, error.totalMsg, true, ApiResult.Type.DOCTORS)

            }

            override fun onGeneralError(error: Throwable) {
                // The same fallback applies to a thrown failure, using the throwable's message,
                // which may be null.
                val lastDocs = CachingUtils.getDoctors(context)
                if (onResponseInterface != null)
                    loding.dismiss()
                apiResult?.value =
                    ApiResult(lastDocs, error.message, true, ApiResult.Type.DOCTORS)

            }

            override fun onOtherError(error: Throwable) {
                val lastDocs = CachingUtils.getDoctors(context)
                if (onResponseInterface != null)
                    loding.dismiss()
                apiResult?.value =
                    ApiResult(lastDocs, error.message, true, ApiResult.Type.DOCTORS)
            }

        }, call)
    }

    /**
     * No loading dialog is used here, and isFromRefresh is only copied onto the badge event.
     */
    fun getDoctorFeeds(context: Context, doctorId: String, isFromRefresh: Boolean = false) {
        val api: ApiService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = api.getDoctorDetailes(doctorId)
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<DoctorFeedsResponse> {
            override fun onSuccess(response: DoctorFeedsResponse) {
                doctorFeedsResult.value =
                    ApiResult(response.result, null, false, ApiResult.Type.DOCTORS_FEEDS)
                // The failure handlers read the feed back with this same doctorId.
                CachingUtils.saveDoctorsFeed(context, response.result, doctorId)
                // The unread count arrives either as a string or as a number
                if ((response.poc_unread_count is String)) {
                    // A string such as "3" becomes 3; text that is not an integer makes parseInt
                    // throw NumberFormatException.
                    val count = Integer.parseInt(response.poc_unread_count as String)
                    // The no-argument Handler binds to the calling thread's Looper, so the event
                    // is posted on that thread after 500 ms.
                    val mHandler = Handler()
                    var alsoFromDoctorBadge = AlsoFromDoctorBadge()
                    alsoFromDoctorBadge
                        .isFirestTime = true
                    alsoFromDoctorBadge
                        .alsoFromDoctorBadge = count
                    alsoFromDoctorBadge
                        .isFromRefresh = isFromRefresh
                    mHandler.postDelayed({ EventBus.getDefault().post(alsoFromDoctorBadge) }, 500)
                } else {
                    // Any non-string value must be a Double: 3.0 becomes 3 and 2.9 truncates to 2,
                    // while null or any other type makes the cast throw.
                    val count = (response.poc_unread_count as Double).toInt()
                    val mHandler = Handler()
                    var alsoFromDoctorBadge = AlsoFromDoctorBadge()
                    alsoFromDoctorBadge
                        .isFirestTime = true
                    alsoFromDoctorBadge
                        .alsoFromDoctorBadge = count
                    alsoFromDoctorBadge
                        .isFromRefresh = isFromRefresh
                    mHandler.postDelayed({ EventBus.getDefault().post(alsoFromDoctorBadge) }, 500)
                }


            }

            override fun onError(error: ErrorResponse) {
                // The feed cached for this doctorId is republished with the failure flag set, and
                // none of the failure paths posts a badge event.
                val lastFeeds = CachingUtils.getDoctorsFeed(context, doctorId)
                doctorFeedsResult.value =
                    ApiResult(lastFeeds, error.totalMsg, true, ApiResult.Type.DOCTORS_FEEDS)

            }

            override fun onGeneralError(error: Throwable) {
                val lastFeeds = CachingUtils.getDoctorsFeed(context, doctorId)
                doctorFeedsResult.value =
                    ApiResult(lastFeeds, error.message, true, ApiResult.Type.DOCTORS_FEEDS)
            }

            override fun onOtherError(error: Throwable) {
                val lastFeeds = CachingUtils.getDoctorsFeed(context, doctorId)
                doctorFeedsResult.value =
                    ApiResult(lastFeeds, error.message, true, ApiResult.Type.DOCTORS_FEEDS)
            }

        }, call)
    }

}
