package com.zs.tool.stytem.bean

import java.io.Serializable

/**
 * Asks the server for the config value stored under configKey.
 */
class XTSupUpdateRequest : Serializable {
    var appSource: String = ""
    var channelName: String? = null
    var configKey: String = ""
}
