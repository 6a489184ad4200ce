package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * image is the Base64 of the processed picture.
 */
class XTStretchRestoreResponse(
    var log_id: Long = 0,
    var image: String? = null
) : Serializable
