package com.amwemt.wmwgrg

/**
 * One card type offered in card mode; isSelect marks the highlighted tile.
 */
class CardTypeBean(var type: String? = null, var isSelect: Boolean = false)
