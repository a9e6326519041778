/*
 * Loads the interest categories from the server, marks those the user stored in SharedPreferences
 * already holds, caches the list and publishes it through the inherited apiResult. On any failure
 * it publishes the cached list instead. Adding or removing one interest sends a request and, on
 * success, copies the change into the stored user and sets the update-process flag. It then
 * publishes the list position on saveDiagnosisResult or removeDiagnosisResult. Each request is
 * built from the Retrofit ApiService and run by ConnectionRefresh, which reports one success and
 * three kinds of failure.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.Requestes.SaveDiagnosisParams
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.response.CategoryResponse
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

class MyProfileInterestsViewModel : BaseViewModel<ArrayList<Category>>() {

    /**
     * Save and remove outcomes go to separate LiveData. Their data is the position passed in, not
     * a server value, so an observer can update that one row whether the call succeeded or failed.
     */
    var saveDiagnosisResult: MutableLiveData<ApiResult<Int>> = MutableLiveData()
    var removeDiagnosisResult: MutableLiveData<ApiResult<Int>> = MutableLiveData()


    /**
     * retrieve list of interest
     * in case of failure the last cached interests are returned
     */
    fun getInterestsList(context: Context) {
        SharedPreferencesUtils.getAccessToken(context)


        // call request
        val postsService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = postsService.interestsList()

        // request build and get result
        ConnectionRefresh(context).connectionWithRefresh(object : ResponseInterface<CategoryResponse> {
            override fun onSuccess(response: CategoryResponse) {
                val list = response.result


                // get my interest for select it
                getSelectedInterests(list, getMyInterests(context))

                // save data
                CachingUtils.saveInterests(context, list)

                // The checked flags are set in place on list before it is cached and published, so
                // the published list carries the selection taken from the stored user.
                apiResult.value = ApiResult(list, null, false, ApiResult.Type.INTERESTS)
            }

            override fun onError(error: ErrorResponse) {
                // All three failure paths publish the last cached interests with the error flag
                // set. The message comes from totalMsg for server errors and from the Throwable
                // otherwise.
                val list = CachingUtils.getInterests(context)
                apiResult.value = ApiResult(list, error.totalMsg, true, ApiResult.Type.INTERESTS)
            }

            override fun onGeneralError(error: Throwable) {
                val list = CachingUtils.getInterests(context)
                apiResult.value = ApiResult(list, error.message, true, ApiResult.Type.INTERESTS)
            }

            override fun onOtherError(error: Throwable) {
                val list = CachingUtils.getInterests(context)
                apiResult.value = ApiResult(list, error.message, true, ApiResult.Type.INTERESTS)
            }

        }, call)
    }


    /**
     * get ids of my interests from the saved user
     */
    fun getMyInterests(context: Context): ArrayList<String> {
        // The ids are read from the stored user on each call, so an interest saved or removed
        // below is seen by the next load.
        return SharedPreferencesUtils.getUser(context).interests
    }


    /**
     * Sets checked to true on every category whose id appears in selectedIds and never sets it
     * back to false. For example, with selectedIds ["3","7"] and categories "5" and "7", only "7"
     * becomes checked.
     */
    fun getSelectedInterests(list: ArrayList<Category>, selectedIds: ArrayList<String>) {
        for (interest in list) {
            // Collects the ids equal to this category's id. A duplicate id in selectedIds is
            // collected twice and only sets checked again.
            mutableListOf<String>().apply {
                interest.let { interests ->
                    selectedIds.forEach { id ->
                        if (interests.id == id) {
                            add(id)
                        }
                    }
                }
            }.forEach {
                interest.let { selectInterest ->
                    selectInterest.checked = true
                }

            }

        }
    }




    fun saveNewInterest(context: Context, interestId: String, position: Int) {

        val saveDiagnosisParams =   SaveDiagnosisParams("interest",interestId)

            // call request
        val postsService = InitApi.retrofitInstance.create(ApiService::class.java)
        val call = postsService.saveDiagnosis(saveDiagnosisParams)

        // request build and get result
        ConnectionRefresh(context).connectionWithRefresh(object :
            ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                // The flag is set only when the server accepts the request.
                SharedPreferencesUtils.saveIsUpdateProcess(context, true)

                // api callback after success request
                val updateUser = SharedPreferencesUtils.getUser(context)
                // Adding only when the id is absent keeps the stored id list free of duplicates,
                // and the user is saved only if it changed.
                if (!updateUser.interests.contains(interestId)) {
                    updateUser.interests.add(interestId)
                    SharedPreferencesUtils.saveUser(context, updateUser)
                }

                saveDiagnosisResult.value = ApiResult(
                    position, null, false, ApiResult.Type.SAVE_INTERESTS
                )
            }

            // Failures carry the same position with the error flag set and leave the stored user
            // and update flag as they were.
            override fun onError(error: ErrorResponse) {
                saveDiagnosisResult.value =
                    ApiResult(position, error.totalMsg, true, ApiResult.Type.SAVE_INTERESTS)
            }

            override fun onGeneralError(error: Throwable) {
                saveDiagnosisResult.value =
                    ApiResult(position, error.message, true, ApiResult.Type.SAVE_INTERESTS)
            }

            override fun onOtherError(error: Throwable) {
                saveDiagnosisResult.value =
                    ApiResult(position, error.message, true, ApiResult.Type.SAVE_INTERESTS)
            }

        }, call)
    }



    fun removeInterest(context: Context, interestId: String, listPosition: Int) {

         // call request
         val postsService = InitApi.retrofitInstance.create(ApiService::class.java)
         val call = postsService.deleteDiagnosis(interestId)

         // request build and get result
         ConnectionRefresh(context).connectionWithRefresh(object :
             ResponseInterface<ResponseBody> {
             override fun onSuccess(response: ResponseBody) {
                 SharedPreferencesUtils.saveIsUpdateProcess(context, true)

                 // api callback after success request
                 val updateUser = SharedPreferencesUtils.getUser(context)

                 // delete from ids list
                 val index = updateUser.interests.indexOf(interestId)
                 // indexOf returns -1 when the stored user lacks the id. In that case nothing is
                 // removed, yet the user is still saved and success is still published.
                 if(index != -1){
                     if (updateUser != null) {
                         try {
                             updateUser.interests.removeAt(index)
                         }catch (e:Exception){
                             e.printStackTrace()
                         }
                     }
                 }
                 SharedPreferencesUtils.saveUser(context, updateUser)

                 removeDiagnosisResult.value = ApiResult(
                     listPosition, null, false, ApiResult.Type.REMOVE_INTERESTS
                 )
             }

             // Failures leave the stored user and update flag unchanged.
             override fun onError(error: ErrorResponse) {
                 removeDiagnosisResult.value =
                     ApiResult(listPosition, error.totalMsg, true, ApiResult.Type.REMOVE_INTERESTS)
             }

             override fun onGeneralError(error: Throwable) {
                 removeDiagnosisResult.value =
                     ApiResult(listPosition, error.message, true, ApiResult.Type.REMOVE_INTERESTS)
             }

             override fun onOtherError(error: Throwable) {
                 removeDiagnosisResult.value =
                     ApiResult(listPosition, error.message, true, ApiResult.Type.REMOVE_INTERESTS)
             }

         }, call)
     }

}
