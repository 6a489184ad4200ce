package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * status is 1 when the key is set on the server.
 */
class XTSupUpdateBean(
    var configValue: String? = null,
    var status: Int = 0
) : Serializable
