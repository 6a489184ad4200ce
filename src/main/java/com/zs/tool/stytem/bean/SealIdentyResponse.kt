/*
 * Gson beans for the seal recognition answer: result_num and a list of seals, each with a major
 * text and minor texts.
 */
package com.zs.tool.stytem.bean

import java.io.Serializable

class SealIdentyResponse(
    var result_num: Int = 0,
    var result: ArrayList<SealResult>? = null
) : Serializable

class SealResult(
    var type: String? = null,
    var major: SealWords? = null,
    var minor: ArrayList<SealWords>? = null
) : Serializable

class SealWords(
    var words: String? = null,
    var probability: Double = 0.0
) : Serializable
