package com.amwemt.wmwgrg

/**
 * Version info, parsed with Gson from the configValue of "version_message_info".
 */
class UpdateInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
