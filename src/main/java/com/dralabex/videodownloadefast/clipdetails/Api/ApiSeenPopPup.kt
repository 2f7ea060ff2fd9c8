/*
 * Declares the Retrofit call that POSTs a seen event for a popup and emits the parsed result list.
 */
package com.dralabex.videodownloadefast.clipdetails.Api

import com.dralabex.videodownloadefast.model.LikeAndSeenResult

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSeenPopPup {
    @POST("Api/Seen/Popup/Add")
    fun SetSeenPopPup(@Body body: postSeenPopPupData): Observable<ArrayList<LikeAndSeenResult>>
}
