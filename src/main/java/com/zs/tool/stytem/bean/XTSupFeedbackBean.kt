/*
 * Serializable feedback payload, and each of its fields defaults to an empty string rather than
 * null.
 */
package com.zs.tool.stytem.bean

import java.io.Serializable

class XTSupFeedbackBean(
    var content: String = "",
    var contact: String = "",
    var appSource: String = ""
) : Serializable
