/*
 * Explains a refused permission and offers the app's system settings page. The type picks the
 * message, sure closes the dialog and starts the settings intent for this package, and cancel only
 * closes.
 */
package com.doaks.amensmg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.zs.tool.stytem.R

/**
 * Shown after a permission was refused (type 1 camera, 2 storage); "去设置" opens this app's
 * system settings page.
 */
class PermissionDeniedDialog(private val activity: Activity, private val type: Int) : BaseDialog(activity) {

    override fun getContentViewId(): Int = R.layout.dialog_permissiondenieddialog

    override fun init() {
        // Only type 1 gets the camera text; any other value, not just 2, shows the storage text.
        findViewById<TextView>(R.id.tv_dialog_content).text = if (type == 1) {
            "相机权限未开启，无法使用拍照功能，请前往设置中开启。"
        } else {
            "存储权限未开启，无法读取和保存图片，请前往设置中开启。"
        }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            // The package URI points the settings screen at this app's own details page.
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
            )
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
    }
}
