/*
 * Shows one of two confirmation texts chosen by step and passes the agree tap to an optional
 * listener; cancel only closes the dialog.
 */
package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Account deletion, asked in two steps: step 0 explains, step 1 is the final confirmation.
 * "确定注销" closes the dialog and calls onClickAgree.
 */
class UnregisterDialog(activity: Activity, private val step: Int) : BaseDialog(activity) {

    private var listen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.dialog_unregisterdialog

    override fun init() {
        // Any step other than 0 gets the final-confirmation text and the 确定注销 label.
        findViewById<TextView>(R.id.tv_dialog_content).text = if (step == 0) {
            "注销账号后，您在本应用中的记录和设置将被清除且无法恢复，确定要注销吗？"
        } else {
            "请再次确认：注销后将清除全部数据并退出应用。"
        }
        findViewById<TextView>(R.id.tv_dialog_sure).text = if (step == 0) "继续注销" else "确定注销"
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listen?.onClickAgree()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The handler reads this field when tapped, so setting it after show() still takes effect;
     * null leaves only the dismiss.
     */
    fun setSurekListen(listen: OnClickListen?) {
        this.listen = listen
    }

    interface OnClickListen {
        fun onClickAgree()
    }
}
