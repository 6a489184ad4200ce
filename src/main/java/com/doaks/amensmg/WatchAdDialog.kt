package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Gate before an ad-unlocked feature: "立即观看" calls onClick, closing (button or back) calls
 * onClose. The dialog is closed before either callback.
 */
class WatchAdDialog(activity: Activity) : BaseDialog(activity) {

    private var listener: Linstener? = null

    override fun getContentViewId(): Int = R.layout.dialog_watchaddialog

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClick()
        }
        findViewById<TextView>(R.id.tv_dialog_close).setOnClickListener {
            dismiss()
            listener?.onClose()
        }
        setOnCancelListener { listener?.onClose() }
    }

    fun setSureListener(listener: Linstener?) {
        this.listener = listener
    }

    interface Linstener {
        fun onClick()
        fun onClose()
    }
}
