package telteria.apps.nordelia.utils.retrofit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.RefreshParams
import net.telteria.nordelia.networking.response.LoginResponse
import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.response.ErrorResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Invocation
import retrofit2.Response
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils

/**
 * Runs one Retrofit call and reports its outcome to a ResponseInterface on the main thread:
 * 2xx -> onSuccess(body); HTTP error -> onError(ErrorResponse parsed from the error body);
 * no connection -> onGeneralError(IOException whose message is R.string.no_internet_connection);
 * anything else (bad body, cancelled) -> onOtherError.
 *
 * With refreshExpiredToken (the second argument, on by default) an expired session is renewed
 * once: on HTTP 401, or before the call when the stored access token is "expired", the stored
 * refresh token is sent to ApiService.refreshToken, the new tokens are saved and the call is made
 * again. Login and registration calls pass false, so their 401 goes straight to onError.
 *
 * timeoutSeconds > 0 limits the whole call. cancelableProgress shows a progress dialog (text
 * progressMessage, else R.string.loading_title) that the user may cancel, which cancels the call.
 * The third to fifth arguments are accepted as callers pass them; they change nothing.
 */
class ConnectionRefresh(
    private val context: Context,
    private val refreshExpiredToken: Boolean = true,
    @Suppress("UNUSED_PARAMETER") flag3: Boolean = false,
    @Suppress("UNUSED_PARAMETER") flag4: Boolean = false,
    @Suppress("UNUSED_PARAMETER") flag5: Boolean = false,
    private val timeoutSeconds: Int = 0,
    private val progressMessage: String? = null,
    private val cancelableProgress: Boolean = false
) {

    private var progress: ProgressDialog? = null
    private var currentCall: Call<*>? = null

    fun <T> connectionWithRefresh(responseInterface: ResponseInterface<T>, call: Call<*>) {
        @Suppress("UNCHECKED_CAST")
        val typedCall = call as Call<T>
        currentCall = typedCall
        showProgress()
        if (refreshExpiredToken && SharedPreferencesUtils.getUser(context).accessToken == EXPIRED_TOKEN) {
            renewSession { execute(typedCall, responseInterface, false) }
        } else {
            execute(typedCall, responseInterface, refreshExpiredToken)
        }
    }

    private fun <T> execute(call: Call<T>, responseInterface: ResponseInterface<T>, mayRefresh: Boolean) {
        currentCall = call
        if (timeoutSeconds > 0) call.timeout().timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        call.enqueue(object : Callback<T> {
            override fun onResponse(c: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    deliverBody(c, response.body(), responseInterface)
                } else if (response.code() == 401 && mayRefresh) {
                    val sentAuthorization = response.raw().request().header(AUTHORIZATION)
                    val retry = {
                        InitApi.getInstance().restoreHeader(AUTHORIZATION)
                        execute(c.clone(), responseInterface, false)
                    }
                    if (sentAuthorization != currentAuthorization()) {
                        retry()
                    } else {
                        renewSession {
                            if (sentAuthorization != currentAuthorization()) retry()
                            else failWith(response, responseInterface)
                        }
                    }
                } else {
                    failWith(response, responseInterface)
                }
            }

            override fun onFailure(c: Call<T>, t: Throwable) {
                hideProgress()
                if (!c.isCanceled && isNoConnection(t)) {
                    responseInterface.onGeneralError(IOException(context.getString(R.string.no_internet_connection), t))
                } else {
                    responseInterface.onOtherError(t)
                }
            }
        })
    }

    /** A 204/205 answer has no body; a ResponseBody call then gets an empty one. */
    private fun <T> deliverBody(call: Call<T>, body: T?, responseInterface: ResponseInterface<T>) {
        hideProgress()
        if (body != null) {
            responseInterface.onSuccess(body)
            return
        }
        val returnType = call.request().tag(Invocation::class.java)?.method()?.genericReturnType
        if (returnType is ParameterizedType && returnType.actualTypeArguments[0] == ResponseBody::class.java) {
            @Suppress("UNCHECKED_CAST")
            responseInterface.onSuccess(ResponseBody.create(null, "") as T)
        } else {
            responseInterface.onOtherError(IOException("Empty response body"))
        }
    }

    private fun <T> failWith(response: Response<T>, responseInterface: ResponseInterface<T>) {
        hideProgress()
        responseInterface.onError(errorResponse(response))
    }

    /** The API-Problem body of a failed answer, with status, detail, message and totalMsg always set. */
    private fun errorResponse(response: Response<*>): ErrorResponse {
        val text = try {
            response.errorBody()?.string()
        } catch (e: IOException) {
            null
        }
        val parsed = try {
            if (text.isNullOrBlank()) null else Gson().fromJson(text, ErrorResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
        val error = parsed ?: ErrorResponse()
        if (error.status == 0) error.status = response.code()
        if (error.detail == null) {
            error.detail = error.title ?: error.message ?: response.message().ifEmpty { "HTTP ${response.code()}" }
        }
        if (error.message == null) error.message = error.detail
        val total = TranslationUtils.getErrorObject(error).trim()
        error.totalMsg = if (total.isEmpty()) error.detail else total
        return error
    }

    private fun isNoConnection(t: Throwable): Boolean =
        t is UnknownHostException || t is ConnectException || t is NoRouteToHostException ||
                t is SocketException || t is InterruptedIOException

    private fun currentAuthorization(): String? =
        SharedPreferencesUtils.getUser(context).accessToken?.let { "Bearer $it" }

    /**
     * Sends the stored refresh token to ApiService.refreshToken and saves the tokens it returns;
     * then runs next, whatever the outcome. Calls that arrive while a renewal is running wait for it.
     */
    private fun renewSession(next: () -> Unit) {
        waiting.add(next)
        if (renewing) return
        renewing = true
        val saved = CachingUtils.getStringFromPreference(context, PREF_FILE, REFRESH_TOKEN_KEY)
        val refreshToken = if (saved.isNotEmpty()) saved else SharedPreferencesUtils.getUser(context).refreshToken
        if (refreshToken.isNullOrEmpty()) {
            renewalDone()
            return
        }
        InitApi.getRetrofitInstance().create(ApiService::class.java)
            .refreshToken(RefreshParams(refresh_token = refreshToken))
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val tokens = response.body()
                    if (response.isSuccessful && tokens != null) {
                        val user = SharedPreferencesUtils.getUser(context)
                        user.accessToken = tokens.accessToken
                        user.refreshToken = tokens.refreshToken
                        SharedPreferencesUtils.saveUser(context, user)
                        SharedPreferencesUtils.saveStringToSharedPreference(context, PREF_FILE, REFRESH_TOKEN_KEY, tokens.refreshToken)
                    }
                    renewalDone()
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    renewalDone()
                }
            })
    }

    private fun showProgress() {
        if (!cancelableProgress || context !is Activity || context.isFinishing) return
        @Suppress("DEPRECATION")
        val dialog = ProgressDialog(context)
        dialog.setMessage(progressMessage ?: context.getString(R.string.loading_title))
        dialog.setCancelable(true)
        dialog.setOnCancelListener { currentCall?.cancel() }
        dialog.show()
        progress = dialog
    }

    private fun hideProgress() {
        progress?.let { if (it.isShowing) it.dismiss() }
        progress = null
    }

    companion object {
        /** The access token the activation (token) login stores until the first refresh. */
        const val EXPIRED_TOKEN = "expired"
        private const val AUTHORIZATION = "Authorization"
        private const val PREF_FILE = "PrefFile"
        private const val REFRESH_TOKEN_KEY = "refreshTokenSharedPreference"

        // Touched on the main thread only (Retrofit callbacks run there).
        private var renewing = false
        private val waiting = ArrayList<() -> Unit>()

        private fun renewalDone() {
            renewing = false
            val next = ArrayList(waiting)
            waiting.clear()
            next.forEach { it() }
        }
    }
}
