package com.amwemt.wmwgrg

/**
 * One image in the album list and in the multi-select grid.
 */
class ImageBean {
    var path: String? = null
    var name: String? = null
    var format: String? = null
    var isChoose: Boolean = false
    var isShowChoose: Boolean = false
}
