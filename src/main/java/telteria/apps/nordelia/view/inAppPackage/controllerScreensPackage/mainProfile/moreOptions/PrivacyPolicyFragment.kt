/*
 * Shows the privacy policy as HTML in the same terms layout the about screen uses. init sets the
 * title, makes the WebView transparent and wires the close button. A TermsResponse given to
 * addSubscriptions is loaded into the WebView.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.AbstractView

import net.telteria.nordelia.networking.response.TermsResponse

class PrivacyPolicyFragment : BaseView(), AbstractView<TermsResponse>  {

    private val privacyPolicyViewModel by lazy { PrivacyPolicyViewModel() }
    val TYPE = "type"
    val HTML_MIME_TYPE = "text/html"
    val ENCODING = "UTF-8"

    /**
     * The cast and value!! throw if the argument is not a TermsResponse or carries no value.
     */
    override fun addSubscriptions(any: Any) {
        val aboutUsResponse: TermsResponse = any as TermsResponse
        setData(aboutUsResponse.value!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the request before init. setData looks the WebView up only when the response
        // arrives, so loading does not depend on init having run first.
        privacyPolicyViewModel.getPrivacyPolicy(requireContext(),this)
        init()
    }

    private fun init() {
        requireView().findViewById<CustomTextView>(R.id.tv_title).setText(R.string.privacy_policy)
        val webSettings = requireView().findViewById<WebView>(R.id.webview).settings
        requireView().findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT)
        // The lookup is nullable, so a layout without close_view simply has no close button.
        requireView().findViewById<FrameLayout?>(R.id.close_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

    }


    private fun setData(terms: String) {
        // Loads the text as UTF-8 HTML with no base URL.
        requireView().findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, terms, HTML_MIME_TYPE, ENCODING, null)
    }

}
