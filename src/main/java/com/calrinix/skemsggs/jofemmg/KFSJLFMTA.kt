/*
 * Forwards the "photos" extra to PhotoPreviewActivity with contentType 0 and closes itself at
 * once, so it never stays on screen.
 */
package com.calrinix.skemsggs.jofemmg

import android.content.Intent
import android.os.Bundle
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.daowekrs.awkejnmg.Photo
import com.zs.tool.stytem.R

/** Home's 700/701 result: hands the picked photos on to the preview. */
class KFSJLFMTA : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_kfsjlfmta

    override fun initView(savedInstanceState: Bundle?) {
        intent.getParcelableExtra<Photo>("photos")?.let {
            startActivity(Intent(this, PhotoPreviewActivity::class.java)
                .putExtra("photos", it)
                .putExtra("contentType", 0))
        }
        // This runs even without the extra; in that case nothing is opened and the screen just
        // closes.
        finish()
    }

    override fun initData() {
    }
}
