/*
 * Loads the diagnosis catalogue from the server, marks the entries whose ids the stored user
 * already has, caches the list and publishes it through the inherited apiResult. On any failure it
 * publishes the cached list instead, with the error flag set. Saving or removing one diagnosis
 * calls the server first. Only on success does it set the update-process flag, edit the user's
 * diagnosis id list in shared preferences and post the list position to saveDiagnosisResult or
 * removeDiagnosisResult. Every request goes through ConnectionRefresh, which runs the call and
 * reports back through one of four callbacks; the three error callbacks build the same result
 * shape.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

import android.content.Context

import androidx.lifecycle.MutableLiveData

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.Requestes.SaveDiagnosisParams
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.models.Media
import nordelia.telteria.net.service.store.response.CategoryResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

/**
 * The type argument ArrayList<Category> is the payload type of apiResult, which getDiagnosisList
 * fills.
 */
class MyProfileDiagnosisViewModel : BaseViewModel<ArrayList<Category>>() {

    /**
     * Both carry the list position of the row acted on, not the server response, so an observer
     * can match each result to the row it concerns.
     */
    var saveDiagnosisResult = MutableLiveData<ApiResult<Int>>()
    var removeDiagnosisResult = MutableLiveData<ApiResult<Int>>()

    fun getDiagnosisList(context: Context) {
        // A service is created on every call, and the call object is handed to
        // connectionWithRefresh, which executes it and picks the callback.
        val mService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = mService.diagnosisList()
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<CategoryResponse> {
            override fun onSuccess(response: CategoryResponse) {
                val data: ArrayList<Category> = response.result
                // Marking happens before the list is cached, so the list handed to CachingUtils
                // already has its isChecked flags set.
                getDiagnosisWithSelections(data, getMyDiagnosis(context))
                CachingUtils.saveDiagnosis(context, data)
                apiResult.setValue(
                    ApiResult(
                        data,
                        null,
                        false,
                        ApiResult.Type.DIAGNOSIS
                    )
                )
            }

            // A server error still gives the screen data: the last cached list is published with
            // error true and the server's totalMsg.
            override fun onError(error: ErrorResponse) {
                apiResult.setValue(
                    ApiResult(
                        CachingUtils.getDiagnosis(context),
                        error.totalMsg,
                        true,
                        ApiResult.Type.DIAGNOSIS
                    )
                )
            }

            // Same cached fallback as onError, but the message comes from the exception and may be
            // null.
            override fun onGeneralError(error: Throwable) {
            apiResult.setValue(
                ApiResult(
                    CachingUtils.getDiagnosis(context),
                    error.message,
                    true,
                    ApiResult.Type.DIAGNOSIS
                )
            )
            }

            override fun onOtherError(error: Throwable) {
                apiResult.setValue(
                    ApiResult(
                        CachingUtils.getDiagnosis(context),
                        error.message,
                        true,
                        ApiResult.Type.DIAGNOSIS
                    )
                )
            }
        }, call)
    }

    // Fixed local list of diagnoses
    fun getDiagnosis(): ArrayList<Category> {
        // Ids run from "1" to "5"; every entry shares the same second field, an empty Media and an
        // empty last field.
        val data: ArrayList<Category> = ArrayList()
        data.add(
            Category(
                "1",
                "1",
                "Atrial Fibrillation",
                Media(),
                ""
            )
        )
        data.add(
            Category(
                "2",
                "1",
                "Acute Kidney Failure",
                Media(),
                ""
            )
        )

        data.add(
            Category(
                "3",
                "1",
                "Bone and Joint Health",
                Media(),
                ""
            )
        )
        data.add(
            Category(
                "4",
                "1",
                "Cardiovascular Health",
                Media(),
                ""
            )
        )

        data.add(
            Category(
                "5",
                "1",
                "Coronary Artery",
                Media(),
                ""
            )
        )

        return data
    }

    /**
     * Returns the ids stored with the user in shared preferences; these are compared as strings
     * with Category.id.
     */
    fun getMyDiagnosis(context: Context): ArrayList<String> {
        val user = SharedPreferencesUtils.getUser(context)
        return user.diagnoses
    }

    // Marks every category whose id is among the user's selected diagnoses
    fun getDiagnosisWithSelections(
        list: ArrayList<Category>,
        selectedIds: ArrayList<String>
    ) {
        // Example: ids "1","2","3" with selectedIds ["3","1"] checks items 1 and 3 and leaves item
        // 2 as it was. Flags are only ever set, never cleared, and a duplicate id just sets true
        // again.
        for (item in list) {
            selectedIds.filter { item.id == it }.forEach { item.isChecked = true }
        }
    }

    fun saveNewDiagnosis(context: Context, diagnosisId: String, position: Int) {
        val mService = InitApi.retrofitInstance.create(ApiService::class.java)
        // The request pairs the fixed type "disease" with the chosen id.
        val call = mService.saveDiagnosis(
            SaveDiagnosisParams(
                "disease",
                diagnosisId
            )
        )
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                SharedPreferencesUtils.saveIsUpdateProcess(context, true)
                val user: User = SharedPreferencesUtils.getUser(context)
                // The contains check keeps ids unique: saving "4" twice leaves ["4"], not
                // ["4","4"].
                if (!user.diagnoses.contains(diagnosisId)) {
                    user.diagnoses.add(diagnosisId)
                    SharedPreferencesUtils.saveUser(context, user)
                }
                saveDiagnosisResult.setValue(
                    ApiResult(
                        position,
                        null,
                        false,
                        ApiResult.Type.SAVE_DIAGNOSIS
                    )
                )
            }

            // On failure the stored user is not touched; the position is still posted, with error
            // true, so the row can be reverted.
            override fun onError(error: ErrorResponse) {
                saveDiagnosisResult.setValue(
                    ApiResult(
                        position,
                        error.totalMsg,
                        true,
                        ApiResult.Type.SAVE_DIAGNOSIS
                    )
                )
            }

            override fun onGeneralError(error: Throwable) {
                saveDiagnosisResult.setValue(
                    ApiResult(
                        position,
                        error.message,
                        true,
                        ApiResult.Type.SAVE_DIAGNOSIS
                    )
                )
            }

            override fun onOtherError(error: Throwable) {
                saveDiagnosisResult.setValue(
                    ApiResult(
                        position,
                        error.message,
                        true,
                        ApiResult.Type.SAVE_DIAGNOSIS
                    )
                )
            }
        }, call)
    }

    /**
     * The server deletes by id; listPosition only travels back in the result.
     */
    fun removeDiagnosis(context: Context, diagnosesId: String, listPosition: Int) {
        val mService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = mService.deleteDiagnosis(diagnosesId)
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                SharedPreferencesUtils.saveIsUpdateProcess(context, true)
                val user: User = SharedPreferencesUtils.getUser(context)
                // indexOf gives -1 when the id is not stored, and then nothing is removed. Only
                // the first matching id is removed.
                val index = user.diagnoses.indexOf(diagnosesId)
                if (index != -1 && user != null) {
                    try {
                        user.diagnoses.removeAt(index)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The user is saved, and success is posted, whether or not an id was actually
                // removed.
                SharedPreferencesUtils.saveUser(context, user)
                removeDiagnosisResult.setValue(
                    ApiResult(
                        listPosition,
                        null,
                        false,
                        ApiResult.Type.REMOVE_DIAGNOSIS
                    )
                )
            }

            // As in saveNewDiagnosis, failures leave the stored user unchanged and post the
            // position with error true.
            override fun onError(error: ErrorResponse) {
                removeDiagnosisResult.setValue(
                    ApiResult(
                        listPosition,
                        error.totalMsg,
                        true,
                        ApiResult.Type.REMOVE_DIAGNOSIS
                    )
                )
            }

            override fun onGeneralError(error: Throwable) {
                removeDiagnosisResult.setValue(
                    ApiResult(
                        listPosition,
                        error.message,
                        true,
                        ApiResult.Type.REMOVE_DIAGNOSIS
                    )
                )
            }

            override fun onOtherError(error: Throwable) {
                removeDiagnosisResult.setValue(
                    ApiResult(
                        listPosition,
                        error.message,
                        true,
                        ApiResult.Type.REMOVE_DIAGNOSIS
                    )
                )
            }
        }, call)
    }
}
