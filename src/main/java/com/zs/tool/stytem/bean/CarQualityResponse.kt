package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * Vehicle conformity certificate: field name to value, as in BusinessLicenseResponse.
 */
class CarQualityResponse(
    var log_id: Long = 0,
    var words_result: HashMap<String, WordsBean>? = null
) : Serializable
