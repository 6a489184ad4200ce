/*
 * Shows a static result screen whose only action, the back button, closes it; it reads no extras
 * and loads no data.
 */
package com.calrinix.skemsggs.moeinkfsr

import android.os.Bundle
import android.view.View
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R

/** Shown after a protection row was fixed in the settings screen. */
class ProtectResultActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_protectresultactivity

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.pr_top))
        ViewUtil.darkMode(this)
        findViewById<View>(R.id.pr_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
