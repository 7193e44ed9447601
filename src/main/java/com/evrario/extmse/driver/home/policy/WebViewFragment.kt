/*
 * Shows a web page in an NXWebView inside a titled fragment. newInstance stores the URL and title
 * in the arguments bundle, and onViewCreated reads them back before setting the title and loading
 * the page. Messages from the web view's bridge arrive as URLs. Those under the websdk scheme with
 * the action changePageForResult and a known page value open a new WebViewFragment for that page.
 */
package com.evrario.extmse.driver.home.policy

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.widget.LinearLayout
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.bridge.OnBridgeEventListener
import com.evrario.lib.support.websdk.model.WebTaskModel
import org.json.JSONObject

class WebViewFragment : BaseTitleFragment() {
    /**
     * Acquired from NXWebManager in initWebView, so it must not be read before onViewCreated.
     */
    private lateinit var nxWebView: NXWebView
    private var url: String? = null
    private var title: String? = null

    companion object {
        /**
         * A null url or title is stored as-is and passed on later unchanged.
         */
        fun newInstance(url: String?, title: String?): WebViewFragment {
            return WebViewFragment().also {
                it.arguments = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                }
            }
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_webview, container, false)

    override fun onTitleViewCreated(titleView: TitleView) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)    {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first, because initTitle and initWebView read the fields it fills.
        initData()
        initTitle()
        initWebView()
    }

    private fun initData() {
        url = arguments?.getString("url")
        title = arguments?.getString("title")
    }

    private fun initTitle() {
        mTitleView.setTitle(title)
    }

    private fun initWebView() {
        // context!! depends on the fragment being attached, which holds during onViewCreated.
        nxWebView = NXWebManager.acquireNXWebView(context!!)
        val path = JSONObject()
        nxWebView.updateBridgeData(path, "")
        nxWebView.registerOnBridgeEventListener(object:  OnBridgeEventListener{
            override fun onReceiveConsole(consoleMessage: ConsoleMessage) {
                Log.e("bridge", "onReceiveConsole:${consoleMessage.message()}")
            }

            override fun onReceiveMessage(url: String) {
                Log.e("bridge", "onReceiveMessage:$url")
                handReceivedUrl(url)
            }

            override fun onBridgeReady() {
            }
        })
        // requireView() throws unless the view exists, so this works only once onCreateContentView
        // has produced the layout that holds the webviewLlt container.
        requireView().findViewById<LinearLayout>(ViewIds.webviewLlt).addView(
            nxWebView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        // The URL loads only after the bridge listener is registered, so messages sent while the
        // page loads are not missed.
        nxWebView.loadUrl(url)
    }

    /**
     * The query is parsed for every message, but only URLs starting with NXWebManager.scheme
     * followed by "://websdk" go on. For example, a query carrying action=changePageForResult and
     * params with the page set to childprotocol becomes a task that opens the child protocol page.
     */
    private fun handReceivedUrl(url: String) {
        val uri = Uri.parse(url)
        val action = uri.getQueryParameter("action")
        val callback = uri.getQueryParameter("callback")
        if (url.startsWith("${NXWebManager.scheme}://websdk")) {
            try {
                handleWebSDK(
                    WebTaskModel(
                        action,
                        if (uri.getQueryParameter("params").isNullOrEmpty()) {
                            null
                        } else {
                            JSONObject(uri.getQueryParameter("params"))
                        },
                        callback
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleWebSDK(model: WebTaskModel) {
        // Any action other than changePageForResult is ignored without a reply.
        when (model.action) {
            "changePageForResult" -> changePage(model)
        }
    }

    private fun changePage(model: WebTaskModel) {
        var pageUrl: String? = null
        var title: String? = null
        // Null params, a missing page key (which optString turns into an empty string) or an
        // unknown page all return here without opening anything.
        when (model.params?.optString("page")) {
            "historyversion" -> {
                pageUrl = "http://uat.policy.example/static/privacyPolicy.html#/historyversion"
                title = getString(R.string.history_version)
            }
            "childprotocol" -> {
                pageUrl = "http://uat.policy.example/static/privacyPolicy.html#/childprotocol"
                title = getString(R.string.child_protocol)
            }
            else -> return
        }
        // The new fragment goes to start with the same newInstance bundle, so it loads its page
        // and listens to its own bridge in the same way.
        start(newInstance(pageUrl, title))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
