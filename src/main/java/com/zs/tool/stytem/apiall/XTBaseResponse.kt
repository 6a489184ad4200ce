package com.zs.tool.stytem.apiall

/**
 * The server's envelope: {"code", "message", "data"}.
 */
class XTBaseResponse<T>(val code: Int, val message: String, val data: T)
