/*
 * Holds a store product id with its title and a paid flag.
 */
package telteria.apps.nordelia.utils.billingUtils

class BillingProduct(
    var productId: String?,
    var title: String?,
    var isPaidFromAndroid : Boolean)
