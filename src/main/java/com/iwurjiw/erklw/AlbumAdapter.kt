/*
 * Binds each ImageBean to an album row. Glide loads the thumbnail from its path, tied to the
 * activity's lifecycle.
 */
package com.iwurjiw.erklw

import android.app.Activity
import android.widget.ImageView
import com.amwemt.wmwgrg.ImageBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/** Album list row: thumbnail, file name and format. */
class AlbumAdapter(private val activity: Activity) : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_albumadapter) {

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_item_image))
        holder.setText(R.id.tv_item_name, item.name)
        // A null format passes null, so the field shows empty; "jpg" shows as "JPG".
        holder.setText(R.id.tv_item_format, item.format?.uppercase())
    }
}
