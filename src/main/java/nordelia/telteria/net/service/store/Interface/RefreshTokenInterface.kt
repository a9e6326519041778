/*
 * Generic callback that receives a Retrofit call, its callback and a response listener, all typed
 * by the same T.
 */
package nordelia.telteria.net.service.store.Interface

import retrofit2.Call
import retrofit2.Callback

interface RefreshTokenInterface<T> {
    fun onSuccess(call: Call<T>, callback: Callback<T>, responseInterface: ResponseInterface<T>)
}
