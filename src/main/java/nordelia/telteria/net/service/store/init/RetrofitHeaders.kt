package nordelia.telteria.net.service.store.init

import okhttp3.Headers

/**
 * Supplies the headers InitApi puts on every request. It is asked again for each request, so the
 * headers can follow the stored session (e.g. a new access token after login).
 */
abstract class RetrofitHeaders {

    abstract fun buildRetrofitRequestHeaders(): Headers
}
