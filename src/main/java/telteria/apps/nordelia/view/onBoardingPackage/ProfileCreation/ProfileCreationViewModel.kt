/*
 * Sends the locally stored user's profile to the server as a multipart update and publishes the
 * outcome to observers. updateUser reads the user from shared preferences and the id from the
 * cached profile. It builds the text parts with getObject, which uses getJsonTags to encode the
 * tags field, and adds a photo part from createPhotoFile when the file has content. It then hands
 * the call to ConnectionRefresh. Every callback dismisses the loading dialog and sets apiResult
 * with type UPDATE_USER, and the error callbacks also show an alert, so the context must be an
 * Activity. getObject changes the passed User (phone prefix, smoking value) while encoding it.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.app.Activity
import android.content.Context
import android.util.Log

import java.io.File
import java.io.IOException

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.KeyValuePair
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

class ProfileCreationViewModel : BaseViewModel<UserProfileResponse>() {


    /**
     * Returns silently when the cached profile has no user id, so no dialog appears and apiResult
     * is not set. The dialog is always created but only shown when isNeedLoading is true, and
     * every callback dismisses it either way.
     */
    fun updateUser(context: Context, file: File, stayInTheScreen: Boolean, updateFeeds: Boolean, isNeedLoading: Boolean = true) {
        val user = SharedPreferencesUtils.getUser(context)
        val profile = CachingUtils.getProfile(context)
        val id = profile?.user?.id
        if (!id.isNullOrEmpty()) {
            println("ProfileCreationViewModel: +$id")
            val dialog = GeneralUtils.Loading(context, false, context.getString(R.string.loading_title))
            if (isNeedLoading) {
                dialog.show()
            }
            var callApi: Call<*>? = null
            val apiService = InitApi.getRetrofitInstance().create(ApiService::class.java)
            // A missing or empty file has length 0, so the request is sent with a null photo part.
            callApi = if (file.length() > 0)
                apiService.updateUser(id, getObject(user, file), createPhotoFile(file))
            else
                apiService.updateUser(id, getObject(user, file), null)
            val refresh = ConnectionRefresh(context)

            refresh.connectionWithRefresh(object : ResponseInterface<UserProfileResponse> {
                override fun onSuccess(response: UserProfileResponse) {
                    dialog?.dismiss()
                    apiResult.value = ApiResult(response,null, false,ApiResult.Type.UPDATE_USER)

                    // After a successful update the home screen is added unless the caller asked
                    // to stay on this screen.
                    if (!stayInTheScreen)
                        BaseActivity.addHomeScreenView()
                    // With updateFeeds, the update flag is saved and an isNeedRefresh event is
                    // posted. Its isProfileUpdated field copies isNeedLoading.
                    if (updateFeeds) {
                        SharedPreferencesUtils.saveIsUpdateProcess(context, true)
                        val refresh = isNeedRefresh()
                        refresh.isProfileUpdated = isNeedLoading
                        EventBus.getDefault().post(refresh)
                    }
                }

                override fun onGeneralError(error: Throwable) {
                    dialog.dismiss()
                    apiResult.value = ApiResult(null,error.message, false,ApiResult.Type.UPDATE_USER)
                    // The cast to Activity throws if updateUser was given a non-Activity context.
                    GeneralUtils.alert(context as Activity, error.message!!, R.color.alertred).show()
                }

                override fun onError(error: ErrorResponse) {
                    dialog.dismiss()
                    apiResult.value = ApiResult(null,error.totalMsg, false,ApiResult.Type.UPDATE_USER)
                    GeneralUtils.alert(context as Activity, error.totalMsg, R.color.alertred).show()
                }

                override fun onOtherError(error: Throwable) {
                    dialog.dismiss()
                    apiResult.value = ApiResult(null,error.message, false,ApiResult.Type.UPDATE_USER)
                    // Falls back to the throwable's toString when it carries no message.
                    GeneralUtils.alert(context as Activity, error.message ?: error.toString(), R.color.alertred).show()
                }
            }, callApi)
        }
    }


    /**
     * Builds the multipart text fields. Email and both names are always sent, and the other fields
     * only when they have content.
     */
    fun getObject(user: User, file: File): HashMap<String, RequestBody> {
        // Adds the plus sign in place on the User, e.g. "96170123456" becomes "+96170123456", so
        // the phone stays prefixed for later use.
        if (!user.phone.startsWith("+")){
            user.phone = "+"+user.phone
        }

        val firstNamePart = RequestBody.create(MediaType.parse("text/plain"), user.firstName)

        val lastNamePart = RequestBody.create(MediaType.parse("text/plain"), user.lastName)

        val emailPart = RequestBody.create(MediaType.parse("text/plain"), user.email)

        val phonePart = RequestBody.create(MediaType.parse("text/plain"), user.phone)

        val countryPart = RequestBody.create(MediaType.parse("text/plain"), user.country)

        val birthDatePart = RequestBody.create(MediaType.parse("text/plain"), user.birthDate)

        val params = HashMap<String, RequestBody>()

        params["email"] = emailPart

        params["first_name"] = firstNamePart

        params["last_name"] = lastNamePart


        // The length check runs after prefixing, e.g. "+1234" (5 chars) is sent and "+123" is
        // dropped.
        if (user.phone!=null && user.phone.length >=5)
        params["phone"] = phonePart

        if (user.country != null && user.country.isNotEmpty()) {
            // The same country body is sent under both keys.
            params["country[0]"] = countryPart
            params["country"] = countryPart
        }



        if (user.birthDate.isNotEmpty())
            params["birthdate"] = birthDatePart

        val tags = ArrayList<KeyValuePair>()
        if (user.gender.isNotEmpty())
            tags.add(KeyValuePair("Gender", user.gender))
        if (user.martialStatus.isNotEmpty())
            tags.add(KeyValuePair("Marital Status", user.martialStatus))
        if (user.height.isNotEmpty())
            tags.add(KeyValuePair("Height", user.height))
        if (user.weight.isNotEmpty())
            tags.add(KeyValuePair("Weight", user.weight))
        // Any smoking value other than "Non-Smoking" is replaced on the User with
        // "Narguileh,Cigarettes". getJsonTags later splits that value into two entries.
        if (user.smoking.isNotEmpty()) {
            if (user.smoking == "Non-Smoking")
                tags.add(KeyValuePair("Smoking", user.smoking))

            else {
                user.smoking = "Narguileh,Cigarettes"
                tags.add(KeyValuePair("Smoking", user.smoking))
            }
        }
        if (user.bloodType.isNotEmpty())
            tags.add(KeyValuePair("Blood Type", user.bloodType))



        // The tags field is left out entirely when no profile attribute is filled.
        if (tags.size > 0) {
            val keyChatGroupsPart = RequestBody.create(MediaType.parse("text/plain"), getJsonTags(tags).toString())

            params["tags"] = keyChatGroupsPart
        }
        if (user.diagnoses.size > 0) {
            val arrSize = user.diagnoses.size
            for (i in 0 until arrSize) {
                // Keys contain literal parentheses, e.g. two diagnoses give "diseases[(0)]" and
                // "diseases[(1)]".
                val key = "diseases[($i)]"
                val valueRequestBodyDisease = RequestBody.create(MediaType.parse("text/plain"), user.diagnoses[i])
                params.put(key, valueRequestBodyDisease)
            }
        }


        if (user.interests.size > 0) {
            val arrSize = user.interests.size
            for (i in 0 until arrSize) {
                // Interests use the same indexed key form, e.g. "interests[(0)]".
                val key = "interests[($i)]"
                val valueRequestBodyDisease = RequestBody.create(MediaType.parse("text/plain"), user.interests[i])

                params.put(key, valueRequestBodyDisease)
            }
        }



        Log.d("paramsCreate", "" + params)


        return params
    }

    /**
     * Builds the "file" form part from the file's bytes under its own name.
     */
    private fun createPhotoFile(file: File): MultipartBody.Part {


        try {
            // createNewFile only creates the file if it is absent. An IOException is printed and
            // the part is still built.
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val requestFile = RequestBody.create(MultipartBody.FORM, file)

        return MultipartBody.Part.createFormData("file", file.name, requestFile)


    }


    /**
     * Turns each tag into an object with a "name" and a "value" array. For example, Smoking
     * "Narguileh,Cigarettes" becomes {"name":"Smoking","value":["Narguileh","Cigarettes"]}, and
     * Height "180" becomes {"name":"Height","value":["180"]}.
     */
    fun getJsonTags(tags: ArrayList<KeyValuePair>): JSONArray {

        val uploadRequestBody = JSONArray()
        val tagsSize = tags.size
        for (i in 0 until tagsSize) {
            val item = JSONObject()


            val valuesArr = JSONArray()

            item.put("name", tags[i].name)

            // The cast throws ClassCastException if a tag value is not a String.
            val x = tags[i].value as String

            // comma-separated values, trailing empty entries dropped
            val split = x.split((",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val splitSize = split.size


            for (j in 0 until splitSize) {


                valuesArr.put(split[j])

            }

            item.put("value", valuesArr)
            // Output order follows the tags list: Gender, Marital Status, Height, Weight, Smoking,
            // Blood Type, skipping any that are absent.
            uploadRequestBody.put(item)

        }


        return uploadRequestBody
    }

}
