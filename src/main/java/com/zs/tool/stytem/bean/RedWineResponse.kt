package com.zs.tool.stytem.bean

import java.io.Serializable

class RedWineResponse(
    var log_id: Long = 0,
    var result: RedWineResult? = null
) : Serializable

/**
 * hasdetail is 1 when the wine was found and the other fields are filled.
 */
class RedWineResult(
    var hasdetail: Int = 0,
    var wineNameCn: String? = null,
    var wineNameEn: String? = null,
    var countryCn: String? = null,
    var regionCn: String? = null,
    var wineryCn: String? = null,
    var classifyByColor: String? = null,
    var grapeCn: String? = null,
    var description: String? = null
) : Serializable
