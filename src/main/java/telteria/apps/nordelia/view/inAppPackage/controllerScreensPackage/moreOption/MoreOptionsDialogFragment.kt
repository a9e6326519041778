/*
 * Shows a full-screen options dialog with seven buttons, all handled by one onClick. Setup runs in
 * order: onCreate removes the title, onCreateView inflates the layout and wires the listeners, and
 * onStart stretches the window and clears its background. Each navigation button first notifies
 * currentFragment through onActivityResult with a request code and RESULT_OK. It then asks the
 * hosting BaseActivity to add a full-screen fragment and dismisses the dialog. Log out clears
 * TelteriaApplication.isPaid before notifying a fragment. The rate and share buttons launch
 * outside intents, so the host must be a BaseActivity only for the navigation buttons.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.moreOption

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions.AboutUsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions.PrivacyPolicyFragment
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.TermsConditionFragment

class MoreOptionsDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {

        const val MORE_OPTIONS_DIALOG_FRAGMENT_TAG = "more_options_dialog_fragment_tag"
        const val SHOULD_SHOW_PROFILE_DIALOG = "should_show_profile_dialog"
        const val EMAIL_SHARED_PREFS = "email_shared_prefs"
        /**
         * These are passed as requestCode to currentFragment.onActivityResult so the receiver can
         * tell which action fired; resultCode is RESULT_OK and data is null for each of them.
         */
        const val ABOUT_US_REQUEST_CODE = 1358
        const val LOG_OUT_REQUEST_CODE = 1357
        const val TERMS_AND_CONDITIONS_REQUEST_CODE = 1360
        const val MANAGE_SUBSCRIPTION_REQUEST_CODE = 1361
        const val TRAILER_VIDEO_REQUEST_CODE = 1359
        /**
         * Use this factory. The no-argument constructor leaves currentFragment null, and the
         * actions then skip notifying it, except log out, which notifies the activity's
         * GeneralFragment instead.
         */
        fun newInstance(fragment: Fragment): MoreOptionsDialogFragment {
            val dialog = MoreOptionsDialogFragment()
            dialog.setCurrentFragment(fragment)

            return dialog
        }
    }

    private var btnCancel: View? = null
    private var btnAboutUs: View? = null
    private var btnTermsAndConditions: View? = null
    private var btnPcivacyPolicy: View? = null
    private var btnLogOut: View? = null
    private var btnRate: View? = null
    private var btnSend: View? = null
    /**
     * Set only through setCurrentFragment and kept in neither arguments nor saved state, so a
     * dialog that the framework recreates has it null.
     */
    private var currentFragment:Fragment?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.more_options_dialog_view, container, false)
        GeneralUtils.setContextWrapper(context!!, "ar")
        // initialize views and listeners
        initViewsAndListeners(view)
        return view
    }

    private fun initViewsAndListeners(rootView: View?) {
        println("MoreOptionsDialogFragment.initViewsAndListeners")

        // initialize buttons
        btnCancel = rootView?.findViewById(R.id.btn_cancel)
        btnAboutUs = rootView?.findViewById(R.id.btn_about_us)
        btnTermsAndConditions = rootView?.findViewById(R.id.btn_terms_and_conditions)
        btnPcivacyPolicy = rootView?.findViewById(R.id.btn_privacy_policy)
        btnLogOut = rootView?.findViewById(R.id.btn_log_out)
        btnRate = rootView?.findViewById(R.id.btn_rate_the_app)
        btnSend = rootView?.findViewById(R.id.btn_send_for_a_friend)

        // set on click listeners
        btnCancel?.setOnClickListener(this)
        btnAboutUs?.setOnClickListener(this)
        btnTermsAndConditions?.setOnClickListener(this)
        btnPcivacyPolicy?.setOnClickListener(this)
        btnLogOut?.setOnClickListener(this)
        btnRate?.setOnClickListener(this)
        btnSend?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // The clicked view is compared with the stored button references; a button missing
            // from the layout stays null and can never match a non-null view.
            when(view) {
                btnCancel -> dismiss()
                btnAboutUs -> {
                    currentFragment?.onActivityResult(ABOUT_US_REQUEST_CODE, Activity.RESULT_OK, null)
                    (activity as BaseActivity).addFullScreenFragment(AboutUsFragment() as BaseView, Bundle ())
                    dismiss()}
                btnTermsAndConditions ->{currentFragment?.onActivityResult(TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_OK, null)
                    (activity as BaseActivity).addFullScreenFragment(TermsConditionFragment() as BaseView, Bundle ())
                dismiss()}
                btnPcivacyPolicy ->{currentFragment?.onActivityResult(MANAGE_SUBSCRIPTION_REQUEST_CODE, Activity.RESULT_OK, null)
                    (activity as BaseActivity).addFullScreenFragment(PrivacyPolicyFragment() as BaseView, Bundle())
                dismiss()}
                btnLogOut -> {
                    TelteriaApplication.isPaid = false
                    (currentFragment ?: activity?.supportFragmentManager?.fragments?.lastOrNull { it is GeneralFragment })?.onActivityResult(LOG_OUT_REQUEST_CODE, Activity.RESULT_OK, null)
                    dismiss()}
                btnRate -> {
                    // rate app with using play store
                    val appPackageName = activity!!.packageName
                    // The market scheme needs an installed store app. ActivityNotFoundException
                    // switches to the store's web page, and that second startActivity sits outside
                    // the try.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                    }
                    dismiss()
                }
                btnSend -> {
                    // Sharing starts before dismiss, while the fragment still has a context to
                    // launch from.
                    shareContent()
                    dismiss()
                }
            }
        }
    }


    /**
     * Builds a plain-text ACTION_SEND intent with a fixed message and wraps it in a chooser so the
     * user picks the target app. If the fragment is detached, the context is null and nothing is
     * launched.
     */
    fun shareContent(){
        val postTitle="مرحباً،\n" +
                "تطبيق نبض هو التطبيق الصحي الأول من نوعه في العالم العربي الذي يرافقك في مختلف المراحل لتتمكّن من السيطرة على المرض، كما يقدّم لك إرشادات التعافي السريع من مختلف الجراحات.\n" +
                "احصل عليه مجاناً من خلال: https://www.health-app.example/app"
        val intent = Intent()
        intent.action=Intent.ACTION_SEND
        intent.type="text/plain"
        intent.putExtra(Intent.EXTRA_TEXT,postTitle)
        context?.startActivity(Intent.createChooser(intent,"Share via"))
    }
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        // The dialog can be null when the fragment is not shown as a dialog, and the window can be
        // null before it is attached, so both checks guard the setLayout calls below.
        if (dialog != null && dialog.window != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
            // The transparent background removes the default dialog frame so the inflated layout
            // itself covers the whole screen.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun setCurrentFragment(currentFragment:Fragment){
        this.currentFragment=currentFragment
    }
}
