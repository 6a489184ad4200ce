package com.calrinix.skemsggs.houdoanmsnmg.camewrm

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Item of the picture chooser grid: itemType 1 gallery picture (url = file path), 2 ad slot,
 * 4 camera button.
 */
class ChoosePictureBean(var url: String = "", override val itemType: Int) : MultiItemEntity {

    constructor(itemType: Int) : this("", itemType)
}
