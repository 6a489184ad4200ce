/*
 * Hosts HomeFragment in fl_main_container and applies the dark-mode setup.
 */
package com.calrinix.skemsggs.jofemmg

import android.os.Bundle
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R

/** Launcher: hosts the home fragment. */
class MainActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.darkMode(this)
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on first creation avoids replacing it with a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_main_container, HomeFragment()).commit()
        }
    }

    override fun initData() {
    }
}
