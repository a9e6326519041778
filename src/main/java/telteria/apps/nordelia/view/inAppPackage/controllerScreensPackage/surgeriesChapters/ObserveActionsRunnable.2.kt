package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

class ObserveActionsRunnable (val center: TopicViewHealthCenter) : Runnable {
    override fun run() {
        // Observing only starts while center is added, with center as the lifecycle owner.
        if (center.isAdded) {
            center.feedViewModel.actionsResult.observe(center, ActionsResultObserver(this))
        }
    }
}
