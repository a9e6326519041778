package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

internal class ObserveActionsRunnable(val topicView: TopicView) : Runnable {
    override fun run() {
        // Registers only while the fragment is added. Each run adds a new observer.
        if (topicView.isAdded){
            topicView.feedViewModel?.actionsResult?.observe(topicView, ActionsResultObserver<Any>(this))
        }
    }

}
