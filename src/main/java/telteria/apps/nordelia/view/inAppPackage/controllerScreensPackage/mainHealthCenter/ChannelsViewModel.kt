/*
 * Fetches a doctor's prescribed channel list through ConnectionRefresh and publishes every outcome
 * on the inherited apiResult, always tagged PRESCRIPTION_TOPIC_DETAILS. A success is cached under
 * pocId before it is published. Each of the three failure paths reads that same pocId entry back,
 * so the screen gets the last cached data alongside the error. After a success it also posts a
 * DescribeForYouDoctorBadge on EventBus half a second later.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

import android.content.Context
import android.os.Handler

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionDetailsResponse

import net.telteria.nordelia.networking.Interface.ApiService

import org.greenrobot.eventbus.EventBus

/**
 * The channels a doctor prescribed to the user (the "describe for you" tab). Success carries the
 * fresh response; any failure carries the cached one for this doctor, the message and the error
 * flag.
 */
class ChannelsViewModel : BaseViewModel<MyPrescriptionDetailsResponse>() {

    /**
     * isFromRefresh plays no part in the request; it is only copied into the badge event.
     */
    fun getMyPrescriptionDetails(context: Context, pocId: String, isFromRefresh: Boolean) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).getMyPrescriptionDetails(pocId)
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<MyPrescriptionDetailsResponse> {
            override fun onSuccess(response: MyPrescriptionDetailsResponse) {
                // Saved before publishing, so a later failure for the same pocId returns this
                // response as its data.
                CachingUtils.savePrescriptionDetails(context, response, pocId)
                apiResult.value = ApiResult(response, null, false, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)
                // The unread count arrives either as a string or as a number; it becomes the
                // tab badge, like the doctor feeds count in DoctorViewModel.getDoctorFeeds.
                val unread = response.prescription_unread_count as Any?
                val badge = DescribeForYouDoctorBadge()
                // This path always sets isFirestTime to true.
                badge.isFirestTime = true
                // For example, "3" gives 3, "abc" gives 0 through toIntOrNull, 2.7 gives 2 because
                // toInt truncates, and null gives 0.
                badge.describeForYouDoctorBadge = when (unread) {
                    is String -> unread.toIntOrNull() ?: 0
                    is Number -> unread.toInt()
                    else -> 0
                }
                badge.isFromRefresh = isFromRefresh
                // Handler() without a looper argument uses the calling thread's looper. The event
                // is posted 500 ms after apiResult has been set.
                Handler().postDelayed({ EventBus.getDefault().post(badge) }, 500)
            }

            override fun onError(error: ErrorResponse) {
                // totalMsg is filled by ConnectionRefresh for every HTTP error, even one whose
                // body cannot be parsed.
                apiResult.value = ApiResult(CachingUtils.getPrescriptionDetails(context, pocId), error.totalMsg, true, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)
            }

            override fun onGeneralError(error: Throwable) {
                // Here the message is the no_internet_connection text that ConnectionRefresh puts
                // in the IOException.
                apiResult.value = ApiResult(CachingUtils.getPrescriptionDetails(context, pocId), error.message, true, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)
            }

            override fun onOtherError(error: Throwable) {
                // Cancelled calls and bodies that are missing or unreadable end up here, and
                // error.message may be null.
                apiResult.value = ApiResult(CachingUtils.getPrescriptionDetails(context, pocId), error.message, true, ApiResult.Type.PRESCRIPTION_TOPIC_DETAILS)
            }
        }, call)
    }
}
