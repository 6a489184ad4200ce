/*
 * Gson beans for the car recognition answer: a log id and a list of candidates.
 */
package com.zs.tool.stytem.bean

import java.io.Serializable

class CarIdentyResponse(
    var log_id: Long = 0,
    var result: ArrayList<CarResult>? = null
) : Serializable

class CarResult(
    var name: String? = null,
    var score: Double = 0.0,
    var year: String? = null
) : Serializable
