package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/** "No result" notice with one "我知道了" button, which closes the dialog and calls back. */
class KnowTipDialog(activity: Activity) : BaseDialog(activity) {

    private var listen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.dialog_knowtipdialog

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            listen?.onClickConfrim()
        }
    }

    fun setConfirmListen(listen: OnClickListen?) {
        this.listen = listen
    }

    interface OnClickListen {
        fun onClickConfrim()
    }
}
