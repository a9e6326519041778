/*
 * Callback that receives one Feed item, with no position passed.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionInterface

import nordelia.telteria.net.service.store.models.Feed

interface OnChannelsDetailesInterface {
    fun onAction(channelsModel: Feed)
}
