/*
 * Loads an HTML string from the remote config and shows it in a WebView. The "title" extra fills
 * the header, and the "key" extra becomes the configKey of an XTSupUpdateRequest. The coroutine
 * started in initData then shows either the returned configValue or the error view.
 */
package com.calrinix.skemsggs.wkeamselfsg

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.siruhfs.admnmsg.ChannelUtil
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R
import com.zs.tool.stytem.bean.XTSupUpdateRequest
import com.zs.tool.stytem.bean.base.XTResultData
import com.zs.tool.stytem.repository.datasource.XTRemoteDataSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Shows the HTML page stored as the config value of "key" (the same config call as the update check). */
class WebActivity : BaseActivity() {
    private val scope = MainScope()

    override fun setLayoutId() = R.layout.activity_webactivity

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.web_top))
        ViewUtil.darkMode(this)
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.web_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // A missing key is sent as an empty string; the request is not skipped.
        val key = intent.getStringExtra("key").orEmpty()
        scope.launch {
            val request = XTSupUpdateRequest().apply {
                appSource = "xthz"
                channelName = ChannelUtil.getChannel(this@WebActivity)
                configKey = key
            }
            val res = XTRemoteDataSource().getUpdateStatu(request)
            // A failed request and a Success without a configValue both end on the error view.
            val html = if (res is XTResultData.Success) res.data.configValue else null
            if (html != null) {
                // The page is loaded as a string, with no base URL and UTF-8 encoding.
                findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            } else {
                findViewById<View>(R.id.web_error).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // Cancels a request that is still running, so it cannot update the views of a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }
}
