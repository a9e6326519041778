/*
 * Generic response listener with one success path that carries a T, and three failure paths: one
 * with a parsed ErrorResponse and two with a Throwable.
 */
package nordelia.telteria.net.service.store.Interface

import nordelia.telteria.net.service.store.response.ErrorResponse

interface ResponseInterface<T>{

        fun onSuccess(response: T)

        fun onError(error: ErrorResponse)

        fun onGeneralError(error: Throwable )

        fun onOtherError(error: Throwable )
}
