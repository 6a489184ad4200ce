/*
 * Shows a permission explanation whose title and body depend on type, then passes a confirm tap to
 * an optional listener that is set after construction.
 */
package com.doaks.amensmg

import android.app.Activity
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Permission explanation: type 1 camera, 2 storage. "去开启" closes the
 * dialog and calls sure(); "取消" only closes it.
 */
class PermissionTipDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {

    private var listener: OnSelectQuitListener? = null

    override fun getContentViewId(): Int = R.layout.dialog_permissiontipdialog

    override fun init() {
        // Any type other than 1 gets the storage texts, so type 2 and unknown values look the
        // same.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_dialog_title).text = "相机权限说明"
            findViewById<TextView>(R.id.tv_dialog_content).text = "拍照和扫描文件需要使用相机权限，请允许开启。"
        } else {
            findViewById<TextView>(R.id.tv_dialog_title).text = "存储权限说明"
            findViewById<TextView>(R.id.tv_dialog_content).text = "读取相册图片和保存文件需要使用存储权限，请允许开启。"
        }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The click handler reads this field when tapped, so the latest listener set before the tap is
     * used, and null leaves only the dismiss.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    interface OnSelectQuitListener {
        fun sure()
    }
}
