package nordelia.telteria.net.service.store.init

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import telteria.apps.nordelia.R
import telteria.apps.nordelia.TelteriaApplication

/**
 * The one Retrofit instance of the app (Gson converter over OkHttp). Each request gets the headers
 * of the RetrofitHeaders set with setRequestHeaders, computed when the request is sent; a header
 * the request already carries (e.g. its own Content-Type) is left as it is.
 *
 * Base URL: the system property "nordelia.api.url" if set, else the string resource api_base_url.
 * Callbacks run on the main thread.
 */
class InitApi private constructor() {

    private var requestHeaders: RetrofitHeaders? = null

    /** Header name to the value it had when removeHeader was called; that value is not sent. */
    private val removedHeaders = HashMap<String, String?>()

    /** Headers added on top of the RetrofitHeaders ones (addContentTypeHeader). */
    private val addedHeaders = LinkedHashMap<String, String>()

    fun setRequestHeaders(headers: RetrofitHeaders) {
        requestHeaders = headers
    }

    /**
     * Stops sending the header's current value, e.g. the Authorization of a previous session
     * before a login call. Once the value changes (a new token is stored) it is sent again.
     */
    @Synchronized
    fun removeHeader(name: String) {
        removedHeaders[name] = requestHeaders?.buildRetrofitRequestHeaders()?.get(name)
        addedHeaders.remove(name)
    }

    /** Sends the header again after removeHeader, e.g. for a call that turned out to need the token. */
    @Synchronized
    fun restoreHeader(name: String) {
        removedHeaders.remove(name)
    }

    /** Sends "Content-Type: application/json" again on every request. */
    @Synchronized
    fun addContentTypeHeader() {
        removedHeaders.remove(CONTENT_TYPE)
        addedHeaders[CONTENT_TYPE] = "application/json"
    }

    /** The request with the headers it should carry now. */
    @Synchronized
    private fun withHeaders(request: Request): Request {
        val builder = request.newBuilder()
        val headers = requestHeaders?.buildRetrofitRequestHeaders()
        if (headers != null) {
            for (i in 0 until headers.size()) {
                val name = headers.name(i)
                if (request.header(name) != null) continue
                if (removedHeaders.containsKey(name)) {
                    if (removedHeaders[name] == headers.get(name)) continue
                    removedHeaders.remove(name)
                }
                builder.addHeader(name, headers.value(i))
            }
        }
        for ((name, value) in addedHeaders) {
            if (request.header(name) == null && headers?.get(name) == null) builder.addHeader(name, value)
        }
        return builder.build()
    }

    private fun build(baseUrl: String): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(withHeaders(chain.request())) }
            .build()
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Executor { command -> mainThread.post(command) })
            .build()
    }

    companion object {
        private const val CONTENT_TYPE = "Content-Type"
        private const val BASE_URL_PROPERTY = "nordelia.api.url"

        private val instance = InitApi()
        private var retrofit: Retrofit? = null

        @JvmStatic
        fun getInstance(): InitApi = instance

        /** Builds the Retrofit instance; call after setRequestHeaders. */
        @JvmStatic
        @Synchronized
        fun initialize() {
            retrofit = instance.build(baseUrl())
        }

        /** The Retrofit instance; rebuilt when the base URL setting has changed. */
        @JvmStatic
        @Synchronized
        fun getRetrofitInstance(): Retrofit {
            val current = retrofit
            if (current == null || current.baseUrl() != HttpUrl.get(baseUrl())) initialize()
            return retrofit!!
        }

        val retrofitInstance: Retrofit
            @JvmName("retrofitInstance") get() = getRetrofitInstance()

        private fun baseUrl(): String {
            val url = System.getProperty(BASE_URL_PROPERTY)
                ?: TelteriaApplication.context!!.getString(R.string.api_base_url)
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
