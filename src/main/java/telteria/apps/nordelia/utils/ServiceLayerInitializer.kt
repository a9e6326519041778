/*
 * Prepares the service layer: stored preferences first, then request headers, then InitApi
 * initialization, in that order.
 */
package telteria.apps.nordelia.utils

import android.content.Context
import nordelia.telteria.net.service.store.init.InitApi

object ServiceLayerInitializer {

    fun initializeLayer(context: Context) {
        SharedPreferencesUtils.initializeSharedPrefsService(context)
        InitApi.getInstance().setRequestHeaders(TelteriaRetrofitHeaders())
        InitApi.initialize()
    }
}
