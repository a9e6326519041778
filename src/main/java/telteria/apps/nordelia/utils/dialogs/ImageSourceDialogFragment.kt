/*
 * Shows a small dialog with two side-by-side choices, camera and gallery, for picking where a
 * profile photo comes from. The host creates it, sets a callback, and shows it. A tap closes the
 * dialog and then calls the matching callback method. Both choices are TextViews with an icon
 * above the label.
 */
package telteria.apps.nordelia.utils.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Asks where a new profile photo comes from. Each choice closes the dialog and is passed to the
 * callback set with setImageSourceCallback. The view is built in code; it has no layout file.
 */
class ImageSourceDialogFragment : DialogFragment() {

    /**
     * While this is null, a tap only closes the dialog.
     */
    private var imageSourceCallback: ImageSourceCallback? = null

    fun setImageSourceCallback(callback: ImageSourceCallback) {
        imageSourceCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default dialog theme; only the title bar is dropped.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        // 16dp in pixels, for example 32 on a screen with density 2, used for both the dialog and
        // option padding.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.HORIZONTAL
        root.setPadding(padding, padding, padding, padding)
        // Zero width with weight 1 on each option splits the row into two equal halves.
        root.addView(option("Camera", android.R.drawable.ic_menu_camera, padding) { imageSourceCallback?.onCameraClicked() },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(option("Gallery", android.R.drawable.ic_menu_gallery, padding) { imageSourceCallback?.onStudioClicked() },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return root
    }

    private fun option(label: String, icon: Int, padding: Int, action: () -> Unit): TextView {
        val option = TextView(requireContext())
        option.text = label
        option.gravity = Gravity.CENTER
        option.setPadding(padding, padding, padding, padding)
        option.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        option.setOnClickListener {
            // The dialog closes before the callback runs, so the callback can open other screens
            // without this dialog in the way.
            dismiss()
            action()
        }
        return option
    }

    companion object {
        /**
         * Returns an empty dialog; the caller still has to set the callback before showing it.
         */
        fun newInstance(fragment: Fragment): ImageSourceDialogFragment = ImageSourceDialogFragment()
    }
}
