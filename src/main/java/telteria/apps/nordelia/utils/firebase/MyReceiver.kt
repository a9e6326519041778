package telteria.apps.nordelia.utils.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The receiver BaseActivity keeps a reference to; it does nothing with the broadcasts it gets.
 */
class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
