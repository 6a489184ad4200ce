/*
 * Collects feedback text and an optional contact, sends them with XTRemoteDataSource.feedback on a
 * main-thread coroutine scope, and closes on success. The scope lives as long as the activity and
 * is cancelled in onDestroy.
 */
package com.calrinix.skemsggs.moeinkfsr

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R
import com.zs.tool.stytem.bean.XTSupFeedbackBean
import com.zs.tool.stytem.bean.base.XTResultData
import com.zs.tool.stytem.repository.datasource.XTRemoteDataSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Feedback form: content + contact, sent through XTRemoteDataSource.feedback. */
class FeedbackActivity : BaseActivity() {
    private val scope = MainScope()

    override fun setLayoutId() = R.layout.activity_feedbackactivity

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.fb_top))
        ViewUtil.darkMode(this)
        findViewById<View>(R.id.fb_back).setOnClickListener { finish() }
        findViewById<View>(R.id.fb_submit).setOnClickListener { submit() }
    }

    override fun initData() {
    }

    private fun submit() {
        // The text is trimmed, so input of only spaces counts as empty and is refused with a toast
        // before any request is sent.
        val content = findViewById<EditText>(R.id.fb_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showShort("请输入反馈内容")
            return
        }
        // The contact may be empty and is sent as it is.
        val contact = findViewById<EditText>(R.id.fb_contact).text.toString().trim()
        scope.launch {
            // Only a Success result closes the screen; any other result shows the failure toast
            // and keeps the text for another try.
            if (XTRemoteDataSource().feedback(XTSupFeedbackBean(content, contact, "xthz")) is XTResultData.Success) {
                ToastUtil.showShort("提交成功")
                finish()
            } else {
                ToastUtil.showShort("提交失败，请稍后重试")
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a request that is still in flight from touching the destroyed activity.
        scope.cancel()
        super.onDestroy()
    }
}
