/*
 * Keeps the signed-in user's profile in step with the server and exposes it to the profile
 * screens. getUserProfile fetches the profile and copies it into the User held by
 * SharedPreferencesUtils through fillLocalUser. It then publishes an ApiResult tagged GET_PROFILE
 * and posts ProfileRecievedEvent on the EventBus. On any failure it publishes the profile last
 * saved by CachingUtils instead. The small getters read that same stored User, so they reflect
 * whatever the last fillLocalUser call saved.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context
import android.util.Log

import com.google.gson.internal.LinkedTreeMap

import java.util.ArrayList

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.events.ProfileRecievedEvent
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.MyProfileResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

import net.telteria.nordelia.networking.Interface.ApiService

import org.greenrobot.eventbus.EventBus

class GeneralViewModel : BaseViewModel<UserProfileResponse>()
{
    /**
     * Joins first and last name with one space, so "Ann" and "Lee" give "Ann Lee". Because
     * fillLocalUser stores a missing name as an empty string, a user with neither name yields a
     * single space.
     */
    fun getFullName(context: Context): String {
        return SharedPreferencesUtils.getUser(context).firstName + " " + SharedPreferencesUtils.getUser(context).lastName
    }

    /**
     * Returns the email saved by the last fillLocalUser, which is the empty string when that
     * response had no profile.
     */
    fun getEmail(context: Context): String {
        return SharedPreferencesUtils.getUser(context).email
    }

    fun getUserFromPreference(context: Context): User {
        return SharedPreferencesUtils.getUser(context)
    }

    /**
     * isFromHomeScreen also hands the result, fresh or cached, to BillingHelper.startOurProcess.
     * isNeedCaching decides whether a successful response is written to CachingUtils, which is
     * what the failure branches read back.
     */
    fun getUserProfile(context: Context, isFromHomeScreen: Boolean = false, isNeedCaching : Boolean = true) {
        val getUser = InitApi.getRetrofitInstance().create(ApiService::class.java).getUser()
        ConnectionRefresh(context)?.connectionWithRefresh(object : ResponseInterface<UserProfileResponse> {
            override fun onSuccess(response: UserProfileResponse) {
                // Runs before apiResult is set, so observers that read the stored User through the
                // getters already see the new values.
                fillLocalUser(context, response)
                Log.d("profile", response.toString())

                apiResult.value = ApiResult(response, null, false, ApiResult.Type.GET_PROFILE)
                if (isFromHomeScreen) {
                    telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.BillingHelper.startOurProcess(context,response)
                }

                if (isNeedCaching) {
                    CachingUtils.saveProfile(context,response)
                    // Reads the User again after fillLocalUser saved it, so setting userId here
                    // keeps the freshly filled fields instead of writing back an older copy.
                    SharedPreferencesUtils.getUser(context).also {

                        it.userId = response.user.id
                        SharedPreferencesUtils.saveUser(context,it)
                    }
                    // Set only when caching is on; a call with isNeedCaching false leaves the
                    // cached profile and this loaded flag as they were.
                    CachingUtils.saveProfileIsLoaded(context,true)
                }
                // Posted after every success, cached or not, but never from the failure branches.
                EventBus.getDefault().post(ProfileRecievedEvent())
            }

            override fun onError(error: ErrorResponse) {
                // Falls back to the profile saved by the last caching success, sent together with
                // the server's totalMsg text.
                val profile = CachingUtils.getProfile(context)
                apiResult.value = ApiResult(profile, error.totalMsg, true, ApiResult.Type.GET_PROFILE)
                if (isFromHomeScreen) {
                    // The billing process still runs on failure, using the cached profile.
                    telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.BillingHelper.startOurProcess(context,profile)
                }
            }

            override fun onGeneralError(error: Throwable) {
                // Same fallback as onError, with the throwable's message as the text.
                val profile = CachingUtils.getProfile(context)
                apiResult.value = ApiResult(profile, error.message, true, ApiResult.Type.GET_PROFILE)
                if (isFromHomeScreen) {
                    telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.BillingHelper.startOurProcess(context,profile)
                }
            }

            override fun onOtherError(error: Throwable) {
                val profile = CachingUtils.getProfile(context)
                apiResult.value = ApiResult(profile, error.message, true, ApiResult.Type.GET_PROFILE)
                if (isFromHomeScreen) {
                    telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.BillingHelper.startOurProcess(context,profile)
                }
            }
        }, getUser)
    }

    /**
     * Looks up the user's id via WhoAmI and stores it on the saved User. It then runs
     * getUserProfile with its defaults: not from the home screen, caching on.
     */
    private fun getUserProfileWithId(context: Context)
    {
        val getUser = InitApi.getRetrofitInstance().create(ApiService::class.java).WhoAmI()

        ConnectionRefresh(context)?.connectionWithRefresh(object : ResponseInterface<MyProfileResponse>{
            override fun onSuccess(response: MyProfileResponse)
            {
                Log.d("refresToken",response.user.id.toString()+" }}")

                SharedPreferencesUtils.getUser(context).also {
                    it.userId = response.user.id
                    SharedPreferencesUtils.saveUser(context,it)
                }

                getUserProfile(context)
            }

            override fun onError(error: ErrorResponse)
            {
            }

            override fun onGeneralError(error: Throwable)
            {
            }

            override fun onOtherError(error: Throwable)
            {
            }
        },getUser)
    }

    /**
     * Overwrites the stored User with values from a profile response and saves it once, at the
     * end. Email, image, gender, marital status, height and blood type are cleared first, so
     * earlier values of these do not survive a response that lacks them.
     */
    fun fillLocalUser(context: Context, response: UserProfileResponse) {
        val user = SharedPreferencesUtils.getUser(context)

        user.email = ""
        user.serverImage = ""
        if (response.user != null && response.user.firstName != null && response.user.firstName.isNotEmpty()) {
            user.firstName = response.user.firstName
        } else {
            user.firstName = ""
        }
        if (response.user != null && response.user.lastName != null && response.user.lastName.isNotEmpty()) {
            user.lastName = response.user.lastName
        } else {
            user.lastName = ""
        }
        // Gson turns an untyped JSON object into a LinkedTreeMap, so the image is read as a map
        // and its "url" entry is taken. A missing or non-string url, or any other image type,
        // leaves serverImage empty.
        if (response.image != null) {
            if (response.image is LinkedTreeMap<*, *>) {
                val imageMap = response.image as LinkedTreeMap<*, *>
                val imageUrl = imageMap["url"] as? String ?: ""
                if (imageUrl.isNotEmpty()) {
                    user.serverImage = imageUrl
                } else {
                    user.serverImage = ""
                }
            } else {
                user.serverImage = ""
            }
        } else {
            user.serverImage = ""
        }
        // Unlike getFullName, this adds no separator: "Ann" and "Lee" become "AnnLee".
        user.fullName = user.firstName + user.lastName

        if (response.phone != null) {
            // Extension and number are joined directly, so "44" and "7000" give "447000".
            user.phone = response.phone.phoneExt + response.phone.phoneNumber
        } else {
            user.phone = ""
        }

        user.gender = ""
        user.martialStatus = ""
        user.height = ""
        user.bloodType = ""
        // When profile is null, birth date, country, diagnoses and interests keep their previously
        // stored values.
        if (response?.profile != null) {

            user.birthDate = response.profile.birthDate
            user.email = response.profile.email
            // Country is replaced only by a non-empty iso code, so an empty or missing country
            // keeps the stored one. Any exception here is printed, and the rest of the mapping
            // continues.
            try {
                if (response.profile.country != null) {
                    if (response.profile.country!!.iso.length > 0) {
                        user.country = response.profile.country!!.iso
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Each tag is matched to a field by case-insensitive name, and if two tags share a
            // name the later one wins. A value may be a String, or an ArrayList whose first
            // element is used, so ["A","B"] gives "A". Null, an empty list or any other type gives
            // the empty string.
            if (response.profile.tags != null && response.profile.tags.size > 0) {
                for (tag in response.profile.tags) {

                    if (tag.name.equals("Gender", ignoreCase = true)) {
                        var tagValue: String = ""
                        if (tag.value == null) {
                            tagValue = ""
                        } else {
                            if (tag.value is java.lang.String) {
                                tagValue = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                val values = tag.value as ArrayList<*>
                                tagValue = if (values.isNotEmpty()) values[0].toString() + "" else ""
                            }
                        }
                        user.gender = tagValue
                    }

                    if (tag.name.equals("Marital Status", ignoreCase = true)) {
                        var tagValue: String = ""
                        if (tag.value == null) {
                            tagValue = ""
                        } else {
                            if (tag.value is java.lang.String) {
                                tagValue = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                val values = tag.value as ArrayList<*>
                                tagValue = if (values.isNotEmpty()) values[0].toString() + "" else ""
                            }
                        }
                        user.martialStatus = tagValue

                    }

                    if (tag.name.equals("Height", ignoreCase = true)) {
                        var tagValue: String = ""
                        if (tag.value == null) {
                            tagValue = ""
                        } else {
                            if (tag.value is java.lang.String) {
                                tagValue = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                val values = tag.value as ArrayList<*>
                                tagValue = if (values.isNotEmpty()) values[0].toString() + "" else ""
                            }
                        }
                        user.height = tagValue
                    }

                    if (tag.name.equals("Weight", ignoreCase = true)) {
                        var tagValue: String = ""
                        if (tag.value == null) {
                            tagValue = ""
                        } else {
                            if (tag.value is java.lang.String) {
                                tagValue = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                val values = tag.value as ArrayList<*>
                                tagValue = if (values.isNotEmpty()) values[0].toString() + "" else ""
                            }
                        }
                        user.weight = tagValue
                    }

                    if (tag.name.equals("Blood Type", ignoreCase = true)) {
                        var tagValue: String = ""
                        if (tag.value == null) {
                            tagValue = ""
                        } else {
                            if (tag.value is java.lang.String) {
                                tagValue = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                val values = tag.value as ArrayList<*>
                                tagValue = if (values.isNotEmpty()) values[0].toString() + "" else ""
                            }
                        }
                        user.bloodType = tagValue
                    }
                }
            }

            // Diagnoses and interests are rebuilt as new lists of ids turned into strings, so
            // diseases with ids 3 and 7 give ["3","7"]. A missing or empty list in the response
            // gives an empty list.
            user.diagnoses = ArrayList()
            if (response.profile.diseases != null && response.profile.diseases.size > 0) {
                user.diagnoses = ArrayList()
                for (i in 0 until response.profile.diseases.size) {
                    user.diagnoses.add(response.profile.diseases[i].id.toString())
                }
            } else {
                user.diagnoses = ArrayList()
            }

            user.interests = ArrayList()
            if (response.profile.interests != null && response.profile.interests.size > 0) {
                user.interests = ArrayList()
                for (i in 0 until response.profile.interests.size) {
                    user.interests.add(response.profile.interests[i].id.toString())
                }

            } else {
                user.interests = ArrayList()
            }
        }
        // Nothing above is persisted until this single save runs.
        SharedPreferencesUtils.saveUser(context, user)
    }
}
