package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

/**
 * Registers an ActionsResultObserver on the host's feedViewModel.actionsResult. The host is either
 * a TopicView or a TopicViewHealthCenter, whichever constructor was used.
 */
class ObserveActionsRunnable : Runnable {
    lateinit var topicView: TopicView
    lateinit var center: TopicViewHealthCenter

    constructor(topicView: TopicView) {
        this.topicView = topicView
    }

    constructor(center: TopicViewHealthCenter) {
        this.center = center
    }

    val isTopicView: Boolean
        get() = ::topicView.isInitialized

    override fun run() {
        if (isTopicView) {
            // Registers only while the fragment is added. Each run adds a new observer.
            if (topicView.isAdded){
                topicView.feedViewModel?.actionsResult?.observe(topicView, ActionsResultObserver<Any>(this))
            }
        } else {
            // Observing only starts while center is added, with center as the lifecycle owner.
            if (center.isAdded) {
                center.feedViewModel.actionsResult.observe(center, ActionsResultObserver<Any>(this))
            }
        }
    }

}
