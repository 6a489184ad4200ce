/*
 * Shows the entries from StarUtil.getList() in a three-column grid and closes once one is tapped.
 * The tap saves the entry's one-based position under "star_position" in SpUtil. Opening the screen
 * also sets "isFirstHome" to true, pads the top bar and turns on dark mode.
 */
package com.calrinix.skemsggs.jofemmg

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iwurjiw.erklw.StarAdapter
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.siruhfs.admnmsg.StarUtil
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.zs.tool.stytem.R

class KFSJLFMSO: BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_star_select
    }

    override fun initView(savedInstanceState: Bundle?) {
        SpUtil.set("isFirstHome", true)
        var rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        ViewUtil.setPaddingSmart(this, rlTop)
        ViewUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        var mAdapterText = StarAdapter()
        mAdapterText.setOnItemClickListener { adapter, view, position ->
            SpUtil.set("star_position", (position+1))
            adapter.notifyDataSetChanged()
            finish()
        }
        // Three columns with vertical scrolling, so seven entries fill rows of 3, 3 and 1.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapterText
        mAdapterText.setNewInstance(StarUtil.getList())
    }

    override fun initData() {

    }
}
