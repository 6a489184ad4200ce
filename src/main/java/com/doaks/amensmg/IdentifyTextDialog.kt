/*
 * Shows recognised text in a DialogFragment. onCreateView joins the words of the list passed to
 * the constructor. The four buttons report codes to the listener without closing the dialog, so
 * the caller decides what to show or close next.
 */
package com.doaks.amensmg

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.amwemt.wmwgrg.WordsResultBean
import com.zs.tool.stytem.R

/**
 * Lists the recognised lines (one per row, read from list each time it shows). Buttons call
 * sure(type): 0 返回, 1 保存, 3 上一页, 4 下一页; the dialog stays open.
 */
class IdentifyTextDialog(
    activity: Activity? = null,
    private val list: MutableList<WordsResultBean> = ArrayList()
) : DialogFragment() {

    private var listener: OnSelectActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // A restored copy has lost its list and listener.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_identifytextdialog, container, false)
        // Entries with null words are dropped: the words "a", null, "b" become the two lines "a"
        // and "b".
        view.findViewById<TextView>(R.id.tv_identify_text).text =
            list.mapNotNull { it.words }.joinToString("\n")
        // If no listener is set, every button does nothing.
        view.findViewById<TextView>(R.id.tv_identify_back).setOnClickListener { listener?.sure(0) }
        view.findViewById<TextView>(R.id.tv_identify_save).setOnClickListener { listener?.sure(1) }
        view.findViewById<TextView>(R.id.tv_identify_previous).setOnClickListener { listener?.sure(3) }
        view.findViewById<TextView>(R.id.tv_identify_next).setOnClickListener { listener?.sure(4) }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The width is set in onStart because the dialog window exists by then; 80% of a 1080 px
        // screen gives 864 px.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun showDialog(fm: FragmentManager) {
        // Does nothing when the fragment is already added, so a second call cannot add it twice.
        // showNow commits at once, so isAdded is true right after this call.
        if (!isAdded) showNow(fm, "IdentifyTextDialog")
    }

    fun setOnSelectButtonListener(listener: OnSelectActionListener?) {
        this.listener = listener
    }

    interface OnSelectActionListener {
        fun sure(type: Int)
    }
}
