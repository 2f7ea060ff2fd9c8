/*
 * Declares the Retrofit call that POSTs a like for a clip and emits the parsed result list.
 */
package com.dralabex.videodownloadefast.clipdetails.Api

import com.dralabex.videodownloadefast.model.LikeAndSeenResult

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiLike {
    @POST("api/like/add")
    fun SetLikeClip(@Body body: postLikeData ): Observable<ArrayList<LikeAndSeenResult>>
}
