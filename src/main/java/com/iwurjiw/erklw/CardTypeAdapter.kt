package com.iwurjiw.erklw

import android.app.Activity
import android.graphics.Color
import com.amwemt.wmwgrg.CardTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R

/** Card-type tiles; the tile (iv_card_bg) is a child-click target, the selected one is highlighted. */
class CardTypeAdapter(activity: Activity) : BaseQuickAdapter<CardTypeBean, BaseViewHolder>(R.layout.item_cardtypeadapter) {

    init {
        addChildClickViewIds(R.id.iv_card_bg)
    }

    override fun convert(holder: BaseViewHolder, item: CardTypeBean) {
        holder.setText(R.id.tv_item_name, item.type)
        holder.setBackgroundColor(R.id.iv_card_bg, Color.parseColor(if (item.isSelect) "#3D7BF7" else "#33FFFFFF"))
        holder.setTextColor(R.id.tv_item_name, Color.parseColor(if (item.isSelect) "#FFFFFF" else "#DDDDDD"))
    }

    /** Selects the item at position and clears the others. */
    fun updateItem(position: Int) {
        data.forEachIndexed { i, bean -> bean.isSelect = i == position }
        notifyDataSetChanged()
    }
}
