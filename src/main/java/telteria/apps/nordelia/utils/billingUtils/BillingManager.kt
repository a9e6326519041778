/*
 * Wraps the anjlab BillingProcessor for one activity: the constructor creates and initializes the
 * processor with the app's billing key, and the processor answers through the IBillingHandler
 * overrides below. onBillingInitialized sets the initialized flag and notifies OnInitInterface;
 * purchase, subscribe and restorePurchased check that flag before they query or start billing.
 * purchase and subscribe store the product and listener, which the later callbacks use to report
 * results. The activity must forward its activity results to handleActivityResult so a flow can
 * finish, and release frees the processor.
 */
package telteria.apps.nordelia.utils.billingUtils

import android.content.Context
import android.content.Intent

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.BaseActivity

class BillingManager(
        private val activity: BaseActivity,
        private val onInitInterface: OnInitInterface
) : BillingProcessor.IBillingHandler {

    /**
     * Product from the latest purchase or subscribe call; onPurchaseHistoryRestored checks only
     * this product.
     */
    private var currentProduct: BillingProduct? = null
    /**
     * Listener from the latest purchase or subscribe call; callbacks report to it and do nothing
     * while it is null.
     */
    private var billingInterface: BillingInterface? = null
    /**
     * Becomes true only in onBillingInitialized; until then purchase and subscribe call
     * notInitialized instead of starting a flow.
     */
    private var initialized: Boolean = false
    val bp: BillingProcessor

    companion object {

        private val TEST_PRODUCT_NAME= "android.test.purchased"

        fun isPurchased(context: Context, billingProduct: BillingProduct?) : Boolean? {

            return false
        }

        fun setPurchased(
            context: Context,
            billingProduct: String,
            purchased: Boolean
        ) {
        }
    }

    init {
        println("BillingManager.init the billing manager")
        // Passing this manager as the handler routes every processor callback into the overrides
        // of this class.
        bp = BillingProcessor(activity, activity.getString(R.string.billing_key), this)
        bp.initialize()
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        println("BillingManager.onProductPurchased")
        // A purchase counts as successful only when transaction details arrive with it; then it is
        // recorded and passed on with those details.
        details?.let {
            setPurchased(activity, productId, true)
            println("BillingManager.onProductPurchased")
            notNull(billingInterface) {
                it.onPurchaseSuccess(productId, details)
            }
        } ?: run {
            notNull(billingInterface) {
                it.unknownError(productId)
            }
        }
    }

    override fun onPurchaseHistoryRestored() {
        println("BillingManager.onPurchaseHistoryRestored")
        // Runs only once purchase or subscribe has set a product with an id; otherwise a restored
        // history triggers no callback.
        if (null != this.bp && this.currentProduct !=null && this.currentProduct?.productId != null)
        {
            // The processor's purchase record decides between reporting success with no details
            // and reporting an error for this product.
            if (this.bp.isPurchased(this.currentProduct?.productId!!))
            {
                notNull(billingInterface) { it.onPurchaseSuccess(this.currentProduct?.productId!!,null) }
            }
            else
            {
                notNull(billingInterface) { it.unknownError("Not Not purchased", this.currentProduct?.productId!!) }
            }
        }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        println("BillingManager.onBillingError")

        try {
            println("BillingManager.onBillingError : $error")
            println("BillingManager.onBillingError errorCode: $errorCode")
        } catch (e : Exception)
        {
            e.printStackTrace()
        }
        // The error code and throwable reach the listener unchanged, after being printed for
        // debugging.
        notNull(billingInterface) {
            it.onPurchaseUnSuccessful(errorCode, error)
        }
    }

    override fun onBillingInitialized() {
        println("BillingManager.onBillingInitialized")
        initialized = true
        onInitInterface?.onInitSuccess()
    }

    fun purchase(
            billingInterface: BillingInterface,
            billingProduct: BillingProduct
    ) {
        // Product and listener replace earlier ones even when no flow starts, so later callbacks
        // report to this caller.
        currentProduct = billingProduct
        this.billingInterface = billingInterface
        if (currentProduct?.productId != null) {
            if (initialized) {
                bp.purchase(this.activity, currentProduct?.productId)
            } else {
                billingInterface.notInitialized()
            }
        } else {
            billingInterface.unknownError(
                "Cannot find the product id"
            )
        }
    }

    fun subscribe(
            billingInterface: BillingInterface,
            billingProduct: BillingProduct, userId: String?
    ) {
        currentProduct = billingProduct
        this.billingInterface = billingInterface
        println("payment: BillingManager.subscribe")
        if (currentProduct?.productId != null) {
            if (initialized) {
                println("payment: BillingManager.subscribe initialized")
                // A non-null userId selects the processor's subscribe overload that takes it as an
                // extra argument.
                if (userId != null) {
                    bp.subscribe(this.activity, currentProduct?.productId, userId)
                } else {
                    bp.subscribe(this.activity, currentProduct?.productId)
                }
            } else {
                println("payment: BillingManager.subscribe not initialized")
                billingInterface.notInitialized()
            }
        } else {
            println("payment: BillingManager.subscribe null")
            billingInterface.unknownError(
                "Cannot find the product id"
            )
        }
    }

    /**
     * Returns true only when the processor reports the product as purchased. A null product or id
     * returns false with no callback, and before initialization it returns false after telling the
     * stored listener, if any.
     */
    fun restorePurchased(
            context: Context,
            billingProduct: BillingProduct?
    ): Boolean {
        var isRestored = false
        if (billingProduct?.productId != null) {
            if (initialized) {
                if (bp.isPurchased(billingProduct.productId)) {
                    setPurchased(context, billingProduct.productId!!, true)
                    isRestored = true
                    println("BillingManager.restorePurchased : restored")
                } else {
                    setPurchased(context, billingProduct.productId!!, false)
                    println("BillingManager.restorePurchased : not purchased yet")
                }
            } else {
                notNull(billingInterface) {
                    it.notInitialized()
                }
            }
        }
        return isRestored
    }

    /**
     * The result comes straight from the processor and tells whether it handled this request.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return bp.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives the initialization outcome; onBillingInitialized calls onInitSuccess.
     */
    interface OnInitInterface {
        fun onInitSuccess()
        fun onInitFail()
    }

    /**
     * Both checks ask the processor for the stored purchase details of the id and return null when
     * it has none.
     */
    fun checkIfPurchase(
            productId: String
    ): TransactionDetails? {
        return bp.getPurchaseTransactionDetails(productId)
    }

    fun checkIfSubscribed(
        productId: String
    ): TransactionDetails? {
        return bp.getPurchaseTransactionDetails(productId)
    }

    fun release() {
        notNull(bp) {
            it.release()
        }
    }

    /**
     * Runs f only for a non-null value, which keeps listener calls silent until purchase or
     * subscribe has stored one.
     */
    private fun <T : Any> notNull(value: T?, f: (T) -> Unit) {
        value?.let(f)
    }

}
