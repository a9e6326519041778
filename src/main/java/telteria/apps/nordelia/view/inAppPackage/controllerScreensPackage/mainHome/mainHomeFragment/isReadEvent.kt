/*
 * Holds a nullable Feed item and its list position, both null until assigned.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import nordelia.telteria.net.service.store.models.Feed

class isReadEvent {

    var items: Feed? = null
    var position: Int? = null
}
