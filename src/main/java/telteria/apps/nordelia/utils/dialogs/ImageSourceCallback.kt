package telteria.apps.nordelia.utils.dialogs

/**
 * The image source picked in ImageSourceDialogFragment: the camera or the gallery ("studio").
 */
interface ImageSourceCallback {
    fun onCameraClicked()

    fun onStudioClicked()
}
