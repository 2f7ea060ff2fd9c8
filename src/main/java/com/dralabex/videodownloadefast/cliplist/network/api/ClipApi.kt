/*
 * Declares the Retrofit endpoint that posts a PostData body and emits the decoded clip list
 * through an RxJava Observable.
 */
package com.dralabex.videodownloadefast.cliplist.network.api

import com.dralabex.videodownloadefast.model.ClipListDataModel

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface ClipApi {
    @POST("api/clip/list")
    fun GetClipList(@Body data: PostData): Observable<ArrayList<ClipListDataModel>>
}
