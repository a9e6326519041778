/*
 * Declares a generic view contract with one method that accepts a subscription of any type.
 */
package telteria.apps.nordelia.view.onBoardingPackage.TermsCondition

interface AbstractView<T> {
    fun addSubscriptions(any: Any)
}
