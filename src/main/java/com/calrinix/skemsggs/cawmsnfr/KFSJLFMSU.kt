/*
 * Lets the user tick device images up to a limit and returns the chosen paths. initView reads the
 * limit and wires the grid, and initData fills the adapter from MediaStore. toggle edits picked
 * and redraws one cell, and confirm wraps a copy of picked in a Photo under result code 701.
 * picked is shared by toggle, confirm and the adapter's convert, which shows the check mark only
 * for paths it holds.
 */
package com.calrinix.skemsggs.cawmsnfr

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daowekrs.awkejnmg.Photo
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R
import java.io.File

/**
 * Gallery picker (request 700): multi-select up to "isSelectorqNumber" images (0 means 20), confirm
 * returns 701 with "photos" = the paths in the order picked.
 */
class KFSJLFMSU : BaseActivity() {
    private var max = 20
    /**
     * A list rather than a set, so the result keeps the tap order; membership checks scan it
     * linearly.
     */
    private val picked = ArrayList<String>()
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kfsjlfmsu) {
        override fun convert(holder: BaseViewHolder, item: String) {
            Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.su_item_image))
            holder.setGone(R.id.su_item_check, item !in picked)
        }
    }

    override fun setLayoutId() = R.layout.activity_kfsjlfmsu

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.su_top))
        ViewUtil.darkMode(this)
        // A missing or non-positive extra falls back to 20: -3 gives 20, and 5 gives 5.
        max = intent.getIntExtra("isSelectorqNumber", 0).takeIf { it > 0 } ?: 20
        findViewById<View>(R.id.su_back).setOnClickListener { finish() }
        findViewById<View>(R.id.su_sure).setOnClickListener { confirm() }
        val rv = findViewById<RecyclerView>(R.id.su_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> toggle(position) }
    }

    override fun initData() {
        adapter.setList(queryImages())
    }

    /** The same filter as KFSJLFMTJ: existing jpg/png/jpeg/bmp files, last rows first. */
    private fun queryImages(): List<String> {
        val paths = ArrayList<String>()
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)?.use { c ->
            val column = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (c.moveToNext()) {
                val path = c.getString(column) ?: continue
                val ext = path.substringAfterLast('.').lowercase()
                if (ext in listOf("jpg", "png", "jpeg", "bmp") && File(path).exists()) paths.add(path)
            }
        }
        // reversed puts the last cursor rows first; the query passes no sort order, so the row
        // order is whatever the provider returns.
        return paths.reversed()
    }

    private fun toggle(position: Int) {
        val path = adapter.data[position]
        if (path in picked) {
            picked.remove(path)
        } else if (picked.size >= max) {
            ToastUtil.showShort("最多选择${max}张")
            return
        } else {
            picked.add(path)
        }
        // Only the tapped cell rebinds, which re-runs convert and updates its check mark.
        adapter.notifyItemChanged(position)
    }

    private fun confirm() {
        if (picked.isEmpty()) {
            ToastUtil.showShort("未选择照片")
            return
        }
        setResult(701, Intent().putExtra("photos", Photo(ArrayList(picked))))
        finish()
    }
}
