/*
 * Acts as a step with no screen of its own between the picker and the puzzle screen: it launches
 * the picker once, checks how many paths come back, forwards them, and then finishes itself.
 */
package com.calrinix.skemsggs.cawmsnfr

import android.content.Intent
import android.os.Bundle
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.daowekrs.awkejnmg.Photo
import com.siruhfs.admnmsg.ToastUtil
import com.zs.tool.stytem.R

/** 拼长图: picks images through KFSJLFMSU, then opens the puzzle screen KFSJLFMTL with them. */
class KFSJLFMTK : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_kfsjlfmtk

    override fun initView(savedInstanceState: Bundle?) {
        // A restored instance skips the launch, because the pending picker result is still
        // delivered to it.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, KFSJLFMSU::class.java).putExtra("isSelectorqNumber", 20), 700)
        }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 700 && resultCode == 701) {
            val paths = data?.getParcelableExtra<Photo>("photos")?.paths
            if (paths != null && paths.size >= 2) {
                startActivity(Intent(this, KFSJLFMTL::class.java).putStringArrayListExtra("imageUriList", ArrayList(paths)))
            } else {
                ToastUtil.showShort("请至少选择两张图片")
            }
        }
        // Runs for any request or result code, so cancelling the picker also closes this screen.
        finish()
    }
}
