/*
 * Declares two billing categories, surgeries and channels, as enum constants.
 */
package telteria.apps.nordelia.utils.billingUtils

enum class BillingTypeEnum {
        SURGERIES_BILLING, CHANNELS_BILLING
    }
