package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * One recognised field value of a words_result map.
 */
class WordsBean(var words: String? = null) : Serializable
