/*
 * Binds a picture-picker grid with three row kinds: album pictures (type 1), an ad slot (type 2)
 * and a camera button (type 4). Selection lives in two maps that convert reads by adapter
 * position, one used when intentType is 17 and the other for every other value. Callers change
 * them through the set, delete and clear methods and must refresh the affected rows themselves,
 * because none of those methods notifies the adapter.
 */
package com.calrinix.skemsggs.houdoanmsnmg.camewrm

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.androidx.basis.BasisTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.tool.stytem.R
import java.util.LinkedHashMap

class ChoosePictureAdapter(context: Context, data: MutableList<ChoosePictureBean>?, intentType: Int) :
    BaseMultiItemQuickAdapter<ChoosePictureBean, BaseViewHolder>(data) {

    /**
     * The default 3 is replaced in init by the constructor argument, so convert always sees the
     * value passed in.
     */
    private var intentType = 3

    //双人合成时选择的图片集合
    val chooseTwoPicture: MutableMap<Int, Boolean> = LinkedHashMap()

    //时光机选择的图片集合
    val chooseOnePicture: MutableMap<Int, Boolean> = LinkedHashMap()

    init {
        //类型 1 相册
        addItemType(1, R.layout.qt_choose_pic_iv_wm)
        //插入类型 2 广告
        addItemType(2, R.layout.qt_choose_pic_a_wm)
        //插入类型 4 拍照按钮
        addItemType(4, R.layout.qt_choose_pic_photograph)
        // Taps on the picture and on the camera button come through the adapter's child-click
        // listener, told apart by view id.
        addChildClickViewIds(R.id.iv_choose_pic)
        addChildClickViewIds(R.id.iv_choose_camera)
        this.intentType = intentType
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePictureBean) {
        when (holder.itemViewType) {
            1 -> {
                // Placeholder and error share one image, so a slow load and a failed load look the
                // same.
                val requestOptions1 = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.ctbykco_cjphjv_dzccdav)
                    .error(R.mipmap.ctbykco_cjphjv_dzccdav)
                Glide.with(context).load(item.url).apply(requestOptions1)
                    .into(holder.getView<ImageView>(R.id.iv_choose_pic))
                val ivChoose: ImageView = holder.getView(R.id.iv_choose_state)
                // 17 reads the two-picture map; any other intentType reads the one-picture map.
                // With an empty map every row gets the unchosen icon; otherwise only a position
                // mapped to true gets the chosen icon. Example: {3=true, 5=false} marks row 3 and
                // leaves rows 5 and 7 unchosen.
                if (intentType == 17) {
                    if (chooseTwoPicture.size == 0) {
                        Glide.with(context)
                            .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                            .into(ivChoose)
                    } else {
                        for ((_, _) in chooseTwoPicture.entries) {
                            if (chooseTwoPicture.containsKey(holder.adapterPosition)) {
                                if (chooseTwoPicture[holder.adapterPosition]!!) {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.rvxfm_ykpimpk))
                                        .into(ivChoose)
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                                        .into(ivChoose)
                                }
                            } else {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                                    .into(ivChoose)
                            }
                        }
                    }
                } else {
                    if (chooseOnePicture.size == 0) {
                        Glide.with(context)
                            .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                            .into(ivChoose)
                    } else {
                        for ((_, _) in chooseOnePicture.entries) {
                            if (chooseOnePicture.containsKey(holder.adapterPosition)) {
                                if (chooseOnePicture[holder.adapterPosition]!!) {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.rvxfm_ykpimpk))
                                        .into(ivChoose)
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                                        .into(ivChoose)
                                }
                            } else {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.utqy_ncxqa))
                                    .into(ivChoose)
                            }
                        }
                    }
                }
            }
            4 -> {}
            2 -> {
                // 广告关闭时把广告位高度收起
                if (!BasisTask.isTotalWOnoff() || !BasisTask.isInsideLOnoff()) {
                    val wmAdEntity = holder.getView<FrameLayout>(R.id.fl_choose_ad)
                    val ll = wmAdEntity.layoutParams
                    ll.height = 0
                    wmAdEntity.layoutParams = ll
                }
            }
        }
    }

    /**
     * dp转px
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        // Multiplies by screen density and adds 0.5 so a later cast to Int rounds to nearest; 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.0.
        return dpValue * scale + 0.5f
    }

    /**
     * 选择双人合成图片
     */
    fun setChooseTwoPicture(position: Int, sel: Boolean) {
        // Storing false keeps the key, so the map stays non-empty; deleteChooseTwoPicture removes
        // the entry instead.
        chooseTwoPicture[position] = sel
    }

    /**
     * 选择时光机图片
     */
    fun setChooseOnePicture(position: Int, sel: Boolean) {
        chooseOnePicture[position] = sel
    }

    /**
     * 删除双人合成时选择的图片
     */
    fun deleteChooseTwoPicture(position: Int) {
        chooseTwoPicture.remove(position)
    }

    /**
     * 删除所有选择的图片
     */
    fun deleteAllChoosePicture() {
        // Clears both maps whatever the intentType; rows keep their old icons until redrawn.
        chooseOnePicture.clear()
        chooseTwoPicture.clear()
    }
}
