/*
 * Callbacks that BillingManager uses to report billing outcomes; the overloads let results carry a
 * product id, transaction details, error code or exception.
 */
package telteria.apps.nordelia.utils.billingUtils

import com.anjlab.android.iab.v3.TransactionDetails

interface BillingInterface {
    fun notInitialized()
    fun onPurchaseSuccess(productId: String)
    fun onPurchaseSuccess(productId: String, transactionDetails: TransactionDetails? = null)
    fun onPurchaseUnSuccessful(errorCode: Int, exception: Throwable? = null)
    fun unknownError(error: String, productId: String? = null)
    fun error(e : Exception)

}
