package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Puzzle prompt. mode 0: "是否保存拼图?" (保存 / 取消); mode 1: "是否放弃拼图?" (保存 / 放弃).
 * "保存" calls onClickAgree, the other button onClickCancel, each after closing the dialog.
 */
class PuzzleSaveDialog(activity: Activity, private val mode: Int) : BaseDialog(activity) {

    private var listener: OnClickListener? = null

    override fun getContentViewId(): Int = R.layout.dialog_puzzlesavedialog

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_content).text = if (mode == 0) "是否保存拼图?" else "是否放弃拼图?"
        findViewById<TextView>(R.id.tv_dialog_cancel).text = if (mode == 0) "取消" else "放弃"
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClickAgree()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
            listener?.onClickCancel()
        }
    }

    fun setOnSureListener(listener: OnClickListener?) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onClickAgree()
        fun onClickCancel()
    }
}
