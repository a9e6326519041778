/*
 * Starting screen of the login flow. When its view is created it hides the keyboard, wires two
 * buttons that push login fragments through BaseActivity.manager, and handles any deep-link
 * payload passed in its arguments. It also wipes the stored user and caches on a background
 * thread. While the fragment is started it is registered on the default EventBus, so deep-link
 * events posted later reach onDeepLinkingEvent on the main thread. Pressing back ends the whole
 * process.
 */
package telteria.apps.nordelia.view.onBoardingPackage.LogIn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.system.exitProcess
import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.forgetPassword.ForgetPasswordFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class StartFragmentLogin : BaseView() {

    /**
     * Reads the payload lazily on first access. It throws if the fragment has no arguments bundle,
     * and it is null when the key is absent.
     */
    private val notificationEvent: DeepLinkingPayloadEvent? by lazy {
        arguments!!.getSerializable("deep_linking_extra") as DeepLinkingPayloadEvent?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_getstared_login, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clearAllCache()
    }

    // Resets the stored user, badges and caches in the background
    private fun clearAllCache() {
        doAsync {
            TelteriaApplication.isPaid = false
            // An empty User overwrites the saved one, and the prescription badge count is reset to
            // 0.
            var user = User()
            SharedPreferencesUtils.saveUser(activity!!, user)
            SharedPreferencesUtils.putIntegerValue("PrescriptionBadging", 0)
            SharedPreferencesUtils.saveIsUpdateProcess(activity!!, false)
            CachingUtils.emptyAllCache(activity!!)
        }
    }

    private fun init(view: View) {
        GeneralUtils.hideKeyboardFrom(activity!!, view)

        (view.findViewById(R.id.start) as CustomTextView).setOnClickListener {

            // The fragment instance is built only to get its class; the manager receives the class
            // plus an empty Bundle.
            BaseActivity.manager!!.addFragment(LogInWithMobileFragment()::class.java, Bundle())
        }

        (view.findViewById(R.id.txt_alredy_have_account) as CustomTextView).setOnClickListener {

            BaseActivity.manager!!.addFragment(LogInFragment()::class.java, Bundle())
        }

        // The argument payload is handled directly because onStart, where EventBus registration
        // happens, runs after onViewCreated.
        if (notificationEvent != null)
            onDeepLinkingEvent(notificationEvent!!)
    }

    override fun onBack(): Boolean {
        activity?.finish()
        // exitProcess stops the process, so the return below is never reached.
        exitProcess(0)
        return true
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registration failures, such as registering twice, are only printed.
            EventBus.getDefault().register(this)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread and queues it even when it is posted from
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingEvent(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        try {
            // A null notificationEvent throws here; the catch prints it. Only the activation and
            // reset-password types trigger navigation or login.
            if (deepLinkingPayloadEvent.notificationEvent!!.notifycationType == DeepLinkItem.pocPatientActivation) {
                //auto login by token
                println("LogInFragment.onDeepLinkingEvent :  auto login by token")
                BaseActivity.viewModel.logInByToken(activity!!, deepLinkingPayloadEvent)
            } else if (deepLinkingPayloadEvent.notificationEvent!!.notifycationType == DeepLinkItem.RESETPASSWORD) {
                val bundle = Bundle()
                // The reset screen expects the keys "account" and "UserName".
                bundle.putSerializable("account", deepLinkingPayloadEvent.notificationEvent!!.account)
                bundle.putSerializable("UserName", deepLinkingPayloadEvent.notificationEvent!!.userName)

                BaseActivity.manager!!.addFragment(ForgetPasswordFragment()::class.java, bundle)
            } else
                println("LogInFragment.onDeepLinkingEvent")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
