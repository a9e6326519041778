package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface

/**
 * EventBus event: the doctor list on the home screen should be reloaded.
 */
class refreshDoctorDataEvent
