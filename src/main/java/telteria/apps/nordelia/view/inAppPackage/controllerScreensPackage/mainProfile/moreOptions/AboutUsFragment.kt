/*
 * Shows the about text as HTML in the shared terms layout. init sets the title, makes the WebView
 * background transparent and wires the close button. The view model then fetches the text and
 * hands it back through addSubscriptions, which loads it into the WebView.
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

class AboutUsFragment : BaseView(), AbstractView<TermsResponse> {

    private val aboutUsViewModel by lazy { AboutUsViewModel() }
    val TYPE = "type"
    val HTML_MIME_TYPE = "text/html"
    val ENCODING = "UTF-8"

    /**
     * AboutUsViewModel calls this only after a successful fetch. The cast and value!! throw if the
     * argument is not a TermsResponse or has no value.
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
        init()
        // Runs after init, so the title and close button are already set while the loading dialog
        // shows.
        aboutUsViewModel.getAboutUs(requireContext(),this)
    }

    private fun init() {
        requireView().findViewById<CustomTextView>(R.id.tv_title).setText(R.string.about_app)
        val webSettings = requireView().findViewById<WebView>(R.id.webview).settings
        requireView().findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT)
        // The lookup is nullable, so a layout without close_view simply gets no close button.
        requireView().findViewById<FrameLayout?>(R.id.close_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

    }



    private fun setData(terms: String) {
        // Loads the string as UTF-8 HTML, with a null base URL and a null history URL.
        requireView().findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, terms, HTML_MIME_TYPE, ENCODING, null)
    }

}
