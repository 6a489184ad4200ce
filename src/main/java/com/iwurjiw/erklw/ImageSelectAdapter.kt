/*
 * Shows a grid of images, each with a check icon whose state is the ImageBean's isChoose. The
 * hosting screen gets icon taps as child clicks and calls updateItems or updateAllItems, which
 * change the beans and refresh the grid.
 */
package com.iwurjiw.erklw

import android.app.Activity
import android.widget.ImageView
import com.amwemt.wmwgrg.ImageBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/** Multi-select grid: tapping iv_choose_state (child click) toggles an image. */
class ImageSelectAdapter(private val activity: Activity) : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_imageselectadapter) {

    init {
        // Without this registration, the adapter's child-click listener never fires for the icon.
        addChildClickViewIds(R.id.iv_choose_state)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_item_image))
        holder.setImageResource(
            R.id.iv_choose_state,
            if (item.isChoose) R.mipmap.rvxfm_ykpimpk else R.mipmap.utqy_ncxqa
        )
    }

    /** Toggles isChoose of the item at position. */
    fun updateItems(position: Int) {
        // position must be a valid data index; only that row is rebound.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Sets isChoose of every item. */
    fun updateAllItems(choose: Boolean) {
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }
}
