/*
 * Shows an about screen whose layout id goes to the base activity: initView makes the back arrow
 * close the screen, and initData adjusts the top bar, sets the title and shows the app version.
 */
package com.zs.tool.stytem.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zs.tool.stytem.R
import com.calrinix.skemsggs.anbanfse.BaseActivity as BaseXTActivity
import com.siruhfs.admnmsg.AppInfo as XTAppUtils
import com.siruhfs.admnmsg.ViewUtil as XTStatusBarUtil

class XTAboutUsActivity : BaseXTActivity() {
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_about_us_sup
    }
    override fun initData() {
        XTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top));
        XTStatusBarUtil.darkMode(this, false);
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "关于我们"
        val tv_version = findViewById<TextView>(R.id.tv_version)
        // The version name gets a "V" prefix, so a version name of 1.2.0 shows as V1.2.0.
        tv_version.text = "V"+ XTAppUtils.appVersionName
    }
    override fun initView(savedInstanceState: Bundle?) {
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only this activity closes, so the user returns to whichever screen opened it.
                finish()
            }
        })
    }
}
