/*
 * Loads each image path into its row with Glide, using the adapter's own context rather than a
 * passed-in activity.
 */
package com.iwurjiw.erklw

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/** Puzzle preview: each image path full width, stacked without gaps. */
class PuzzleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_puzzleadapter) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_item_image))
    }
}
