/*
 * Builds a confirm dialog on BaseDialog. The title, message and button text come from the
 * constructor, and init binds them once the layout exists. setTitle and setType update the stored
 * values and, once the dialog is shown, the views as well.
 */
package com.doaks.amensmg

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Tip dialog: title, message, confirm and, when flag is true, cancel.
 * An empty title hides the title row. Both buttons close the dialog before calling back.
 */
class CommonTipDialog(
    activity: Activity,
    private var title: String,
    private var content: String,
    private val flag: Boolean = true,
    private val confirmText: String = "确定"
) : BaseDialog(activity) {

    private var confirmListen: OnClickListen? = null
    private var cancleListen: OnCancleClickListen? = null
    /**
     * These stay null until init runs on first show; a setter called earlier only stores the
     * value, which init then applies.
     */
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null

    override fun getContentViewId(): Int = R.layout.dialog_commontipdialog

    override fun init() {
        tvTitle = findViewById(R.id.tv_dialog_title)
        tvContent = findViewById(R.id.tv_dialog_content)
        showTitle()
        tvContent?.text = content
        findViewById<TextView>(R.id.tv_dialog_confirm).text = confirmText
        // The dialog is dismissed first, so a callback that opens another dialog does so while
        // this one is already closing.
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            confirmListen?.onClickConfrim()
        }
        // With flag false the cancel button is removed, so its callback can never fire.
        findViewById<TextView>(R.id.tv_dialog_cancel).visibility = if (flag) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
            cancleListen?.onCancleClick()
        }
    }

    private fun showTitle() {
        tvTitle?.text = title
        // An empty title hides the row, and a later setTitle("") hides it again.
        tvTitle?.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setConfirmListen(listen: OnClickListen?) {
        confirmListen = listen
    }

    fun setCancleListen(listen: OnCancleClickListen?) {
        cancleListen = listen
    }

    /** Replaces the message. */
    fun setType(content: String) {
        this.content = content
        tvContent?.text = content
    }

    fun setTitle(title: String) {
        this.title = title
        showTitle()
    }

    interface OnClickListen {
        fun onClickConfrim()
    }

    interface OnCancleClickListen {
        fun onCancleClick()
    }
}
