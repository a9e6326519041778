/*
 * Shows the terms and conditions as HTML in a WebView. Once its view is created, it observes the
 * view model's result, starts the request and then wires the close button. Each result that
 * carries a payload is loaded into the WebView, and results without one are ignored.
 */
package telteria.apps.nordelia.view.onBoardingPackage.TermsCondition

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView

import nordelia.telteria.net.service.store.models.ApiResult

import net.telteria.nordelia.networking.response.TermsResponse

class TermsConditionFragment : BaseView() {

    /**
     * ViewModelProviders scopes the model to this fragment, so every call returns the same
     * instance that holds apiResult and the observer and the request share it.
     */
    private fun getTermsConditionViewModel(): TermsConditionViewModel {
        return ViewModelProviders.of(this).get(TermsConditionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_terms_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the listener
        getTermsConditionViewModel().apiResult.observe(
            viewLifecycleOwner,
            object : Observer<ApiResult<TermsResponse>> {
                // Rereads the LiveData's current value instead of the argument; error results have
                // a null result and are skipped, so the WebView keeps whatever it showed before.
                override fun onChanged(result: ApiResult<TermsResponse>) {
                    if (getTermsConditionViewModel().apiResult.value?.result != null)
                        setData(getTermsConditionViewModel().apiResult.value!!.result!!.value)

                }
            })

        // get the terms and conditions from the server
        getTermsConditionViewModel().terms(context!!)
        init()
    }

    private fun init() {
        var webSettings = requireView().findViewById<WebView>(R.id.webview).settings
        requireView().findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT);
        // The close view is optional: layouts without it skip the listener, and where it exists a
        // tap acts like the system back press.
        if (requireView().findViewById<FrameLayout>(R.id.close_view) != null) {
            requireView().findViewById<FrameLayout>(R.id.close_view)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity!!.onBackPressed()
                    }
                })
        }
    }

    /**
     * Loads the string as UTF-8 HTML with no base URL, so it is rendered as markup in place rather
     * than fetched from an address.
     */
    fun setData(terms: String) {
        requireView().findViewById<WebView>(R.id.webview)
            .loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null)
    }
}
