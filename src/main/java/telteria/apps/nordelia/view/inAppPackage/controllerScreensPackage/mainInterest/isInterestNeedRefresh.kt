/*
 * Carries one add-or-remove change of an interest or diagnosis, with its list position, as an
 * EventBus event.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import nordelia.telteria.net.service.store.models.Category

class isInterestNeedRefresh {
    var isFromSearchInterest : Boolean = false
    var element : Category? = null
    var id : String? = null
    var position : Int? = null

    var isAdd : Boolean? = null
    var isInteret : Boolean? = null

}
