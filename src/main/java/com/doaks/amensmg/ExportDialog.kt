/*
 * Offers three export targets for recognised text. init shows a name made from the time, together
 * with the text itself. Each of the Word, Excel and TXT buttons closes the dialog before calling
 * its own listener method, and cancel only closes.
 */
package com.doaks.amensmg

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zs.tool.stytem.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Export choices for recognised text: Word, Excel or TXT. Shows the file name built from time and
 * the start of text. Each choice closes the dialog, then calls back.
 */
class ExportDialog(activity: Activity, private val time: Long, private val text: String?) :
    BaseDialog(activity) {

    private var listener: OnSelectActionListener? = null

    override fun getContentViewId(): Int = R.layout.dialog_exportdialog

    override fun init() {
        // The name is the fixed prefix followed by fourteen digits, from year down to second, in
        // the device's default time zone.
        findViewById<TextView>(R.id.tv_export_name).text =
            "识别结果" + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(time))
        findViewById<TextView>(R.id.tv_export_text).let {
            it.text = text
            // Null or empty text hides the preview row instead of showing a blank one.
            it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_export_word).setOnClickListener {
            dismiss()
            listener?.sureWord()
        }
        findViewById<TextView>(R.id.tv_export_excel).setOnClickListener {
            dismiss()
            listener?.sureExcel()
        }
        findViewById<TextView>(R.id.tv_export_txt).setOnClickListener {
            dismiss()
            listener?.sureText()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectActionListener?) {
        this.listener = listener
    }

    interface OnSelectActionListener {
        fun sureWord()
        fun sureExcel()
        fun sureText()
    }
}
