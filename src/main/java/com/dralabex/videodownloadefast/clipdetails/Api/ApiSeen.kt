/*
 * Declares the Retrofit call that POSTs a seen event for a clip and emits the parsed result list.
 */
package com.dralabex.videodownloadefast.clipdetails.Api

import com.dralabex.videodownloadefast.model.LikeAndSeenResult

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSeen {
    @POST("api/seen/add")
    fun SetSeenClip(@Body body: PostSeenData ): Observable<ArrayList<LikeAndSeenResult>>
}
