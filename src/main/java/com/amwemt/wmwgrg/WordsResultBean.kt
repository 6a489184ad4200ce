package com.amwemt.wmwgrg

/**
 * One recognised line of text.
 */
class WordsResultBean(var words: String? = null)
