/*
 * A single-method callback through which the view model hands a typed success response back to the
 * caller.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

interface VerficationInterface<T> {
    fun onSuccess(response: T)
}
