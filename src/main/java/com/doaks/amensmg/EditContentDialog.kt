/*
 * Asks for one line of text: init sets the hint, the sure button passes non-empty input to the
 * listener, and cancel closes the dialog.
 */
package com.doaks.amensmg

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.zs.tool.stytem.R

/** Text input with the given hint; "确定" hands the non-empty text to sure(), "取消" closes. */
class EditContentDialog(activity: Activity, private val hint: String) : BaseDialog(activity) {

    private var listener: OnSelectActionListener? = null

    override fun getContentViewId(): Int = R.layout.dialog_editcontentdialog

    override fun init() {
        val etContent = findViewById<EditText>(R.id.et_dialog_content)
        etContent.hint = hint
        // The dialog stays open after sure, so the listener must dismiss it. Empty input does
        // nothing, while text of only spaces is passed on untrimmed.
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            val content = etContent.text.toString()
            if (content.isNotEmpty()) {
                listener?.sure(content)
            }
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectActionListener?) {
        this.listener = listener
    }

    interface OnSelectActionListener {
        fun sure(content: String?)
    }
}
