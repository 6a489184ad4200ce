/*
 * Serializable holder for one translation result; all four string fields may be null.
 */
package com.zs.tool.stytem.bean

import java.io.Serializable

class TranslationResponse(
    var from: String? = null,
    var to: String? = null,
    var sumSrc: String? = null,
    var sumDst: String? = null
) : Serializable
