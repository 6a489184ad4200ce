/*
 * Shows a fixed confirmation layout. The sure button closes it and then calls the listener, while
 * cancel only closes it.
 */
package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/** Confirms revoking the user agreement; "确定撤销" closes the dialog and calls onClickSure. */
class DeleteUserDialog(activity: Activity) : BaseDialog(activity) {

    private var listen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.dialog_deleteuserdialog

    override fun init() {
        // If no listener is set, the dialog just closes.
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listen?.onClickSure()
        }
        // Cancel has no callback, so the caller cannot tell it apart from the dialog being
        // dismissed in another way.
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setSureListen(listen: OnClickListen?) {
        this.listen = listen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
