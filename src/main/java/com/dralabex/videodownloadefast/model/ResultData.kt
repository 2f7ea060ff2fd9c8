/*
 * Closed set of outcome states; only Success carries a T, and the Nothing-typed cases fit any
 * ResultData<T> through out variance.
 */
package com.dralabex.videodownloadefast.model

sealed class ResultData<out T> {
    data class Loading(val nothing: Nothing? = null) : ResultData<Nothing>()
    data class Success<out T>(val data: T) : ResultData<T>()
    data class Failed(val message: String? = null) : ResultData<Nothing>()
    data class Exception(val nothing: String? = null, val exception: ResultData.Exception? = null) : ResultData<Nothing>()
}
