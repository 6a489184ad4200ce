package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * words_result maps a field name (for example "单位名称", "法人", "社会信用代码") to its value.
 */
class BusinessLicenseResponse(
    var log_id: Long = 0,
    var words_result: HashMap<String, WordsBean>? = null
) : Serializable
