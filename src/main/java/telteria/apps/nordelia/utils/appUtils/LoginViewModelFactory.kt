/*
 * Singleton function object that builds a new LoginViewModel on each invocation, using the
 * application-wide context held by TelteriaApplication.
 */
package telteria.apps.nordelia.utils.appUtils

import android.content.Context
import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel

object LoginViewModelFactory : () -> LoginViewModel {

    override fun invoke(): LoginViewModel {
        val context = TelteriaApplication.context as Context
        return LoginViewModel(context)
    }
}
