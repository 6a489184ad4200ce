package com.zs.tool.stytem.bean.base

/**
 * Result of a data call: Success with its data, or a failure carrying an exception or a message.
 * Not sealed: the tasks switch on Success alone in a `when` statement.
 */
abstract class XTResultData<out T> {
    class Success<out T>(val data: T) : XTResultData<T>()
    class Error(val exception: Exception) : XTResultData<Nothing>()
    class ErrorMessage(val message: String) : XTResultData<Nothing>()
}
