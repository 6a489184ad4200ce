/*
 * Binds each path string to an image cell. Glide decodes the file off the main thread and stops
 * when the activity is destroyed.
 */
package com.iwurjiw.erklw

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/** Scan-detail grid of page images (file paths). */
class PageImageAdapter(private val activity: Activity) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pageimageadapter) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(activity).load(item).into(holder.getView<ImageView>(R.id.iv_item_image))
    }
}
