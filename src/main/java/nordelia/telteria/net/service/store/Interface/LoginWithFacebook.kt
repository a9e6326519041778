/*
 * Declares a single no-argument success callback; it carries no result data and has no error path.
 */
package nordelia.telteria.net.service.store.Interface

interface LoginWithFacebook {
    fun onSuccess();
}
