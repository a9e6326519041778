package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface

/**
 * Tells the registered screens (the saved lists) that favorites changed elsewhere.
 */
object AppMediator {
    private val observers = ArrayList<AppMediatorInterface>()

    fun addObserver(observer: AppMediatorInterface) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun removeObserver(observer: AppMediatorInterface) {
        observers.remove(observer)
    }

    fun notifyObservers(refresh: Boolean) {
        // A copy, so an observer may remove itself while being notified.
        ArrayList(observers).forEach { it.onAppMediatorNotification(refresh) }
    }
}
