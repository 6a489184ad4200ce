package com.doaks.amensmg

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zs.tool.stytem.R

/**
 * Progress dialog: a spinner with message (default "加载中...") and,
 * after updateProgress, a "current/total" line. The default arguments give the no-arg constructor
 * the framework uses on restore.
 */
class LoadingDialog(activity: Activity? = null, type: Int = 0) : DialogFragment() {

    var message: String? = null
    private var progressText: String? = null
    private var tvProgress: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // A restored copy has no owner left to close it.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_loadingdialog, container, false)
        view.findViewById<TextView>(R.id.tv_loading_message).text = message ?: "加载中..."
        tvProgress = view.findViewById(R.id.tv_loading_progress)
        showProgress()
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onDestroyView() {
        tvProgress = null
        super.onDestroyView()
    }

    fun showDialog(fm: FragmentManager) {
        if (!isAdded) showNow(fm, "LoadingDialog")
    }

    /** Closes the dialog if it was shown; a no-op otherwise. */
    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    fun updateProgress(current: Int, total: Int) {
        progressText = "$current/$total"
        showProgress()
    }

    private fun showProgress() {
        tvProgress?.let {
            it.text = progressText
            it.visibility = if (progressText == null) View.GONE else View.VISIBLE
        }
    }
}
