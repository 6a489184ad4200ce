package com.zs.tool.stytem.util

import com.zs.tool.stytem.bean.base.XTResultData
import kotlinx.coroutines.CancellationException
import java.io.IOException

/** Runs [call] and turns any exception into XTResultData.Error (cancellation still propagates). */
suspend fun <T> safeApiCall(call: suspend () -> XTResultData<T>): XTResultData<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        XTResultData.Error(IOException(e.message, e))
    }
}
