/*
 * Binds each StarBean's name and date text to a grid cell and keeps no state beyond the adapter's
 * list.
 */
package com.iwurjiw.erklw

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.siruhfs.admnmsg.StarBean
import com.zs.tool.stytem.R

/** Constellation grid cell: name over date range. */
class StarAdapter : BaseQuickAdapter<StarBean, BaseViewHolder>(R.layout.item_staradapter) {

    override fun convert(holder: BaseViewHolder, item: StarBean) {
        holder.setText(R.id.tv_item_name, item.name)
        holder.setText(R.id.tv_item_date, item.date)
    }
}
