package com.iwurjiw.erklw

import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/**
 * ViewPager2 pages of image paths. The bitmap is decoded here (at most about 2048 px a side) and
 * set at once, so the page's ImageView has its drawable as soon as the page is bound.
 */
class PreviewAdapter(activity: Activity) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_previewadapter) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(item, options)
        var sampleSize = 1
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        holder.getView<ImageView>(R.id.iv_img_content).setImageBitmap(BitmapFactory.decodeFile(item, options))
    }

    private companion object {
        const val MAX_SIDE = 2048
    }
}
