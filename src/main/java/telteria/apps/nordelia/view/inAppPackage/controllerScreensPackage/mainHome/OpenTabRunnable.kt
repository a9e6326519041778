/*
 * Runnable that sends the TapEvent stored in the shared Ref to EventBus's default instance. It
 * reads the event only when run.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import kotlin.jvm.internal.Ref

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.TapEvent

import org.greenrobot.eventbus.EventBus

class OpenTabRunnable (private val tapEvent: Ref.ObjectRef<TapEvent>) :Runnable {
    override fun run() {
        EventBus.getDefault().post(tapEvent.element)
    }
}
