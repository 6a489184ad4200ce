/*
 * Shows an update notice and opens downloadUrl through an ACTION_VIEW intent. mustUpdate controls
 * three things together: back and outside taps cannot cancel the dialog, the close button is
 * hidden, and tapping update leaves the dialog showing.
 */
package com.doaks.amensmg

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zs.tool.stytem.R

/**
 * New-version notice: "V"+versionId and the release notes. "立即更新" opens downloadUrl in a
 * browser. With mustUpdate the dialog cannot be closed and stays after the button is tapped.
 */
class VersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getContentViewId(): Int = R.layout.dialog_versiondialog

    override fun init() {
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version_id).text = "V$versionId"
        findViewById<TextView>(R.id.tv_version_body).text = versionBody
        // Lets long release notes scroll within the TextView's bounds.
        findViewById<TextView>(R.id.tv_version_body).movementMethod = ScrollingMovementMethod()
        findViewById<TextView>(R.id.tv_version_close).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_version_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_version_update).setOnClickListener {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "无法打开下载地址", Toast.LENGTH_SHORT).show()
            }
            if (!mustUpdate) dismiss()
        }
    }
}
