/*
 * Shows share and export choices in a DialogFragment and prefills an editable name with title.
 * Every choice goes through select, so the dialog closes before the listener hears of it. The
 * listener is held only in a field, not in arguments or saved state, so a re-created fragment
 * cannot report back, and onCreate drops such copies. showDialog keeps the same instance from
 * being added twice.
 */
package com.doaks.amensmg

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zs.tool.stytem.R

/**
 * Share/export choices for a document: 0 PDF, 1 保存到相册, 2 其他应用打开 (content ""), 3 重命名
 * with the edited name as content. A choice closes the dialog, then calls save().
 */
class ShareDialog(activity: Activity? = null, private val title: String? = null) : DialogFragment() {

    private var listener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // A restored copy has lost its listener.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_sharedialog, container, false)
        val etName = view.findViewById<EditText>(R.id.et_share_name)
        etName.setText(title)
        view.findViewById<TextView>(R.id.tv_share_pdf).setOnClickListener { select(0, "") }
        view.findViewById<TextView>(R.id.tv_share_album).setOnClickListener { select(1, "") }
        view.findViewById<TextView>(R.id.tv_share_open).setOnClickListener { select(2, "") }
        view.findViewById<TextView>(R.id.tv_share_rename).setOnClickListener {
            val name = etName.text.toString().trim()
            // A blank trimmed name is ignored and the dialog stays open; "  a.pdf " is passed on
            // as "a.pdf".
            if (name.isNotEmpty()) select(3, name)
        }
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The width is 80% of the screen, so a 1080 px wide screen gives 864. The dialog's window
        // exists by onStart, so the width can be set here.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun select(position: Int, content: String) {
        dismiss()
        listener?.save(position, content)
    }

    fun showDialog(fm: FragmentManager) {
        // showNow commits synchronously, so isAdded is already true for a quick second call, and
        // that call is skipped.
        if (!isAdded) showNow(fm, "ShareDialog")
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    interface OnSelectSaveListener {
        fun save(positon: Int, content: String)
    }
}
