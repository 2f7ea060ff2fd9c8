package com.dralabex.videodownloadefast.clipdetails.utils

import android.util.Log

/**
 * Logs an error under the caller's class name.
 */
fun logError(caller: Any, message: String?) {
    Log.e(caller.javaClass.simpleName, message.toString())
}
