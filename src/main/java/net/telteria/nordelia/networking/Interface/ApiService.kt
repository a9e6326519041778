/*
 * Describes the backend's HTTP endpoints as a Retrofit interface. Retrofit builds a proxy whose
 * methods each return a Call, which the caller executes or enqueues, and the reply is converted
 * into the named model or left as a JsonElement or raw ResponseBody. Relative paths resolve
 * against the Retrofit base URL, while paths beginning with "/" start from the host root. Fixed
 * ids and flags written into the annotation strings are merged with each call's @Path, @Query and
 * @QueryMap arguments. Some flows span several methods, such as the SMS send and verify pair and
 * the Zain package, OTP and subscribe requests.
 */
package net.telteria.nordelia.networking.Interface

import com.google.gson.JsonElement

import java.util.HashMap

import nordelia.telteria.net.service.store.Requestes.ChangePasswordParams
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.Requestes.RegisterParamsPhone
import nordelia.telteria.net.service.store.Requestes.RegisterParamsWithOutPhone
import nordelia.telteria.net.service.store.Requestes.SaveDiagnosisParams
import nordelia.telteria.net.service.store.models.Content
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.LoginTokenResponse
import nordelia.telteria.net.service.store.models.SubscribeModel
import nordelia.telteria.net.service.store.models.Subscriptions
import nordelia.telteria.net.service.store.response.CategoryItemResponse
import nordelia.telteria.net.service.store.response.CategoryResponse
import nordelia.telteria.net.service.store.response.ChangePasswordResponse
import nordelia.telteria.net.service.store.response.ChannelResponse
import nordelia.telteria.net.service.store.response.DoctorFeedsResponse
import nordelia.telteria.net.service.store.response.DoctorResponse
import nordelia.telteria.net.service.store.response.FavoriteFeedsResponse
import nordelia.telteria.net.service.store.response.FeedsResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionDetailsResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionResponse
import nordelia.telteria.net.service.store.response.MyProfileResponse
import nordelia.telteria.net.service.store.response.RegisterResponse
import nordelia.telteria.net.service.store.response.SubscriptionResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse
import nordelia.telteria.net.service.store.response.UserSubscribedCategories
import nordelia.telteria.net.service.store.response.VerficationResponse
import nordelia.telteria.net.service.store.response.VerifyResponse
import nordelia.telteria.net.service.store.response.ZainOperatorPackageResponse
import nordelia.telteria.net.service.store.response.ZainOperatorSubscriptionResponse
import nordelia.telteria.net.service.store.response.ZainSendOtpResponse
import nordelia.telteria.net.service.store.response.ZainVerificationResponse

import net.telteria.nordelia.networking.Requestes.ChangeMobileParams
import net.telteria.nordelia.networking.Requestes.DeviceIDParams
import net.telteria.nordelia.networking.Requestes.LoginMobileParams
import net.telteria.nordelia.networking.Requestes.LoginMobileVerfictionParams
import net.telteria.nordelia.networking.Requestes.LoginParams
import net.telteria.nordelia.networking.Requestes.LoginWithFacebookParams
import net.telteria.nordelia.networking.Requestes.RefreshParams
import net.telteria.nordelia.networking.Requestes.VerificationZainParams
import net.telteria.nordelia.networking.response.DeviceIDResponse
import net.telteria.nordelia.networking.response.LoginResponse
import net.telteria.nordelia.networking.response.TermsResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    /**
     * Generic POST for callers that choose the endpoint at run time. Because encoded = true, link
     * is inserted without escaping, so "patient/feed" keeps its slash instead of becoming
     * "patient%2Ffeed", and the result resolves against the base URL. Headers come entirely from
     * the map passed on each call, and Retrofit rejects a null header value in it. The body is a
     * prebuilt RequestBody, so the caller fixes its media type, and the reply is left as a
     * JsonElement for the caller to read.
     */
    @POST("{link}")
    fun call(@HeaderMap headers: Map<String, String>, @Body queryParams: RequestBody, @Path("link", encoded = true) link: String): Call<JsonElement>

    //##########################################--Type--###################################################################################
    enum class ApiType {
        // getfuncation compares a name against these constants' toString(). An enum's toString()
        // returns the declared name unless overridden, so the match is case-sensitive against
        // "LOGIN" exactly.
        LOGIN,
        REGESTRER,
        UPDATEUSER
    }

    fun getfuncation(name: String) {
        when (name) {
            // This is the only branch, and the when has no else. "REGESTRER", "UPDATEUSER" or any
            // other name matches nothing and passes through without doing anything.
            ApiType.LOGIN.toString() -> {
            }

        }

    }

    /**
     * The leading "/" makes Retrofit resolve this from the host root, dropping any path on the
     * base URL, so a base ending in /api/ still yields /posts. Each map entry becomes a query
     * parameter whose value is turned into text with toString(), so {page=2} adds ?page=2. A null
     * key or value makes Retrofit throw while building the request, and the map's iteration order
     * sets the parameter order.
     */
    @GET("/posts")
    fun getDataFromService(
        @HeaderMap headers: Map<String, String>,
        @QueryMap queryParams: HashMap<String, Any>
    ): Call<JsonElement>

    //--------------------------------------------------Diseased List-----------------------------------------------------

    @GET("content/categories/tree?lang=5&root_id=9929")
    fun diagnosisList(): Call<CategoryResponse>

    //--------------------------------------------------Interests List---------------------------------------------------
    @GET("content/categories/tree?lang=5&root_id=10051")
    fun interestsList(): Call<CategoryResponse>


    //--------------------------------------------------SurgeriesData------------------------------------------
    @GET("content/categories/tree?lang=5&root_id=9343")
    fun getSurgeries(): Call<ChannelResponse>

    //--------------------------------------------------ChannelsData------------------------------------------
    @GET("content/categories/tree?lang=5&root_id=9511")
    fun getChannels(): Call<ChannelResponse>

    //--------------------------------------------------CategoryById------------------------------------------
    @GET("content/categories/tree?lang=5")
    fun getCategoryByIdList(
        @QueryMap queryParams: HashMap<String, Any>
    ): Call<CategoryItemResponse>

    //--------------------------------------------------Topics------------------------------------------
    @GET("content/articles/{articleId}")
    fun getTopic(
        @Path("articleId") articleId: String
    ): Call<ResponseBody>


    //--------------------------------------------------TrialVideo------------------------------------------
    @GET("content/articles/{articleId}")
    fun getTrialVideo(
        @Path("articleId") articleId: String
    ): Call<ResponseBody>


    //--------------------------------------------------PremiumDescription------------------------------------------
    @GET("vault/configuration/478")
    fun premiumDescription(): Call<TermsResponse>

    //--------------------------------------------------AboutUs------------------------------------------
    @GET("vault/configuration/475")
    fun aboutUs(): Call<TermsResponse>

    //--------------------------------------------------DoctorList---------------------------------------------------
    @GET("patient/feed/all")
    fun getDoctorList(@Query("country") country: String): Call<DoctorResponse>

    /**
     * Same endpoint as getDoctorList, plus a clear_is_read parameter whose value the caller
     * chooses. getDoctorDetailes, by contrast, fixes that flag at 1 in its annotation. Query
     * values follow declaration order, so country "x" with claerBadge "1" requests
     * patient/feed/all?country=x&clear_is_read=1.
     */
    @GET("patient/feed/all")
    fun getDoctorListClearBadge(
        @Query("country") country: String,
        @Query("clear_is_read") claerBadge: String
    ): Call<DoctorResponse>


    //--------------------------------------------------DoctorDetailes---------------------------------------------------
    @GET("patient/feed/all/{id}?clear_is_read=1")
    fun getDoctorDetailes(@Path("id") posId: String): Call<DoctorFeedsResponse>


    //--------------------------------------------------Feeds---------------------------------------------------
    @GET("patient/feed")
    fun getFeeds(@Query("page") page: Int): Call<FeedsResponse>

    /**
     * The fixed is_update_process=1 is kept and page is appended after it, so page 2 requests
     * patient/feed?is_update_process=1&page=2. getFeeds and getFeedsClearBadge share this path and
     * FeedsResponse type and differ only in the fixed flag.
     */
    @GET("patient/feed?is_update_process=1")
    fun getFeedsUpdated(@Query("page") page: Int): Call<FeedsResponse>

    /**
     * Retrofit merges the fixed flag with the page argument, so page 1 becomes
     * patient/feed?clear_is_read=1&page=1. The flag is constant here, unlike
     * getDoctorListClearBadge, where the caller supplies it.
     */
    @GET("patient/feed?clear_is_read=1")
    fun getFeedsClearBadge(@Query("page") page: Int): Call<FeedsResponse>

    @GET("favorite/content")
    fun getFavoriteFeeds(
        @Query("sections[0]") source0: String, @Query("sections[1]") source1: String,
        @Query("page") page: Int, @Query("lang") lang: Int
    ): Call<FavoriteFeedsResponse>


    //--------------------------------------------------FeedData---------------------------------------------------
    @GET("content/articles/{id}")
    fun getFeedData(@Path("id") id: String): Call<Feed>

    //--------------------------------------------------BroadcastData---------------------------------------------------
    @GET("prescribe/broadcast/{id}")
    fun getBrodcastData(@Path("id") id: String): Call<Feed>


    //--------------------------------------------------FeedData---------------------------------------------------
    @PUT("telteria_app_feed/{id}")
    fun setReadFeedContent(@Path("id") posId: String, @Body map: Map<String, @JvmSuppressWildcards Any>): Call<ResponseBody>

    //--------------------------------------------------DeviceId---------------------------------------------------
    @PATCH("mobile/mobile_devices/{id}")
    fun updateDeviceId(@Path("id") posId: String, @Body params: DeviceIDParams): Call<ResponseBody>


    //--------------------------------------------------Devices---------------------------------------------------
    @GET("mobile/mobile_devices")
    fun getDevices(
        @Query("where[0][field]") posId: String,
        @Query("where[0][where]") and: String, @Query("where[0][type]") equal: String,
        @Query("where[0][value]") userId: String
    ): Call<DeviceIDResponse>


    //--------------------------------------------------ChangePassword---------------------------------------------------
    @POST("user/change-password")
    fun changePassword(@Body changePasswordParams: ChangePasswordParams): Call<ChangePasswordResponse>

    //--------------------------------------------------ChangeMobileNumber---------------------------------------------------
    @POST("patient/update-number")
    fun changeMobileNumber(@Body loginParams: ChangeMobileParams): Call<VerficationResponse>

    //--------------------------------------------------Login---------------------------------------------------
    @POST("oauth")
    fun login(@Body loginParams: LoginParams): Call<LoginResponse>

    //--------------------------------------------------WhoAmI---------------------------------------------------
    @GET("customer/who-am-i")
    fun WhoAmI(): Call<MyProfileResponse>


    //--------------------------------------------------Terms---------------------------------------------------
    @GET("vault/configuration/469")
    fun terms(): Call<TermsResponse>

    //--------------------------------------------------PrivacyPolicy---------------------------------------------------
    @GET("vault/configuration/472")
    fun privacyPolicy(): Call<TermsResponse>

    //--------------------------------------------------RefreshToken---------------------------------------------------
    @POST("oauth")

    fun refreshToken(@Body refreshParams: RefreshParams): Call<LoginResponse>

    //--------------------------------------------------LoginWithFacebook---------------------------------------------------
    @POST("hybridauth/login?provider=facebook")
    fun loginWithFacebook(@Body loginWithFacebookParams: LoginWithFacebookParams): Call<LoginResponse>

    //--------------------------------------------------getUser---------------------------------------------------
    @GET("patient/me")
    fun getUser(): Call<UserProfileResponse>

    //--------------------------------------------------updateUser---------------------------------------------------
    @Multipart
    @PATCH("patient/{userId}")
    fun updateUser(
        @Path("userId") userId: String,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?
    ): Call<UserProfileResponse>

    //--------------------------------------------------Register---------------------------------------------------
    @POST("patient")
    fun register(@Body registerParams: RegisterParams): Call<RegisterResponse>

    //--------------------------------------------------Register---------------------------------------------------
    @POST("patient")
    fun registerPhone(@Body registerParams: RegisterParamsPhone): Call<RegisterResponse>

    //--------------------------------------------------Register---------------------------------------------------
    @POST("patient")
    fun registerWithOutPhone(@Body registerParams: RegisterParamsWithOutPhone): Call<RegisterResponse>

    //--------------------------------------------------LoginApi---------------------------------------------------
    @POST("mobile/verification-sms/send")
    fun loginByMobile(
        @Header("Content-Type") haedr: String,
        @Body loginParams: LoginMobileParams
    ): Call<VerifyResponse>

    //--------------------------------------------------Login Api Verification----------------------------------------
    @POST("mobile/verification-sms/verify")
    fun loginByMobileVerfiy(
        @Header("Content-Type") haedr: String,
        @Body loginParams: LoginMobileVerfictionParams
    ): Call<VerficationResponse>

    //--------------------------------------------------Login By Token---------------------------------------------------
    @GET("/customer/activate")
    fun loginByToken(
        @Query("mode") mode: String, @Query("app") app: String, @Query("token") token: String,
        @Query("client_id") client_id: String, @Query("device_id") device_id: String, @Query("os") os: String
    ): Call<LoginTokenResponse>

    //--------------------------------------------------Reset Password Api-----------------------------------------------------
    @GET("customer/password-reset")
    fun resetPassword(
        @Query("app") app: String, @Query("mode") mode: String, @Query("method") method: String,
        @Query("username") username: String
    ): Call<ResponseBody>

    //--------------------------------------------------Reset Password Api-----------------------------------------------------
    @POST("customer/password-reset")
    fun submitPassword(
        @Header("Content-Type") haedr: String, @Query("mode") mode: String,
        @Body submitPasswordParams: HashMap<String, String>
    ): Call<ResponseBody>


    //--------------------------------------------------SaveDiagnosisApi----------------------------------------------------------
    @PUT("mobile/patients/diagnoses")
    fun saveDiagnosis(@Body saveDiagnosisParams: SaveDiagnosisParams): Call<ResponseBody>


    //--------------------------------------------------GetAppSubscribe2category----------------------------------------------------------
    @GET("subscribe2category")
    fun getAppSubscribe2category(
        @Query("where[0][field]") categoryIdWord: String,
        @Query("where[0][where]") and: String, @Query("where[0][type]") equalTo: String,
        @Query("where[0][value]") categoryId: String
    ): Call<UserSubscribedCategories>


    //####################################-----Delete------Dynamic------Url-------#########################################
    @DELETE("mobile/patients/diagnoses/{categoryId}")
    fun deleteDiagnosis(@Path("categoryId") categoryId: String): Call<ResponseBody>


    //--------------------------------------------------ReadContent----------------------------------------------------------
    @POST("patient/content-read")
    fun setReadContent(@Body map: Map<String, String>): Call<ResponseBody>


    //--------------------------------------------------Subscription----------------------------------------------------------
    @POST("subscription")
    fun subscription(@Body subscriptions: Subscriptions): Call<SubscriptionResponse>

    //--------------------------------------------------GetMyPrescription----------------------------------------------------------
    @GET("prescribe/prescriptions/my")
    fun myPrescription(): Call<MyPrescriptionResponse>

    //--------------------------------------------------GetPocCategory----------------------------------------------------------
    @GET("prescribe/category/tree")
    fun getPocCategory(@Query("poc_id") categoryId: String): Call<MyPrescriptionCategoriesResponse>


    //--------------------------------------------------GetMyPrescriptionPaging----------------------------------------------------------
    @GET("prescribe/prescriptions/my")
    fun myPrescription(@Query("page") page: Int, @Query("page_size") pageSize: Int): Call<MyPrescriptionResponse>


    //################################----------------Adding---Dynamic---Url--------------###################################################
    @GET("prescribe/prescriptions/my/{doctorId}?clear_is_read=1")
    fun getMyPrescriptionDetails(@Path("doctorId") doctorId: String): Call<MyPrescriptionDetailsResponse>

    @GET("prescribe/prescriptions/my/{doctorId}/{categoryId}")
    fun myPrescriptionCategory(
        @Path("doctorId") doctorId: String,
        @Path("categoryId") categoryId: String,
        @Query("page") page: Int, @Query("page_size") pageSize: Int
    ): Call<MyPrescriptionCategoriesResponse>

    /**
     * Sits one level below myPrescriptionCategory, adding the topic id as a third segment. Doctor
     * "12", category "4", topic "9", page 2 and pageSize 10 request
     * prescribe/prescriptions/my/12/4/9?page=2&page_size=10.
     */
    @GET("prescribe/prescriptions/my/{doctorId}/{categoryId}/{topicId}")
    fun myPrescriptionTopic(
        @Path("doctorId") doctorId: String,
        @Path("categoryId") categoryId: String,
        @Path("topicId") topicId: String,
        @Query("page") page: Int, @Query("page_size") pageSize: Int
    ): Call<MyPrescriptionCategoriesResponse>


    //--------------------------------------------------FaveoreteApi-------------------------------------------------------------
    @PUT("content/favorite/{id}")
    fun addfaveorete(@Path("id") contentId: String, @Body body: HashMap<String, String>): Call<ResponseBody>

    //--------------------------------------------------RemoveFaveoreteApi-------------------------------------------------------------
    @DELETE("content/favorite/{id}")
    fun deleteFaveorete(@Path("id") contentId: String): Call<ResponseBody>


    //--------------------------------------------------LikeApi-------------------------------------------------------------
    @PUT("content/like/{id}")
    fun like(@Path("id") contentId: String): Call<ResponseBody>

    //--------------------------------------------------UnLikeApi-------------------------------------------------------------
    @DELETE("content/like/{id}")
    fun unlike(@Path("id") contentId: String): Call<ResponseBody>


    //--------------------------------------------------SubscribeModel-------------------------------------------------------------
    @POST("subscribe2category")
    fun subscribe2category(@Body subscribeModel: SubscribeModel): Call<ResponseBody>


    //--------------------------------------------------mediaChargeability-------------------------------------------------------------
    @GET("/chargeability/content/{id}")
    fun getChargeability(@Path("id") itemId: String): Call<Content>

    //--------------------------------------------------Zain Operator-------------------------------------------------------------
    @GET("carriers/get-operator-packages/zain-iraq")
    fun getZainOperatorPackageLink():Call<ZainOperatorPackageResponse>

    /**
     * Takes no arguments, so this declaration builds the same request on every call. The reply is
     * parsed into ZainSendOtpResponse, whose keys Success and Message are capitalised, unlike the
     * snake_case keys used elsewhere in this interface.
     */
    @GET("carriers/subscribe-send-otp")
    fun sendVerificationOTPZain():Call<ZainSendOtpResponse>

    /**
     * Posts to the same path as loginByMobile, but without a Content-Type header argument and with
     * VerificationZainParams as the body, so the media type comes from the converter. The reply
     * goes into ZainVerificationResponse, whose vcode key has the same name as the vcode part that
     * subscribeToZainCarier sends.
     */
    @POST("mobile/verification-sms/send")
    fun sendVerificationZain(@Body loginParams: VerificationZainParams):Call<ZainVerificationResponse>

    @Multipart
    @POST("carriers/subscribe")
    fun subscribeToZainCarier(
          @Part("charge_cycle") chargeCycle:RequestBody,
          @Part("vcode") vcode : RequestBody
        ): Call<ZainOperatorSubscriptionResponse>
}
