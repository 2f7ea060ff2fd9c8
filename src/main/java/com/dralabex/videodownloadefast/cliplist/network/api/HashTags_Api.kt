/*
 * Declares the Retrofit endpoint that posts a PostDataHashTags body and emits the returned tags as
 * a list of strings.
 */
package com.dralabex.videodownloadefast.cliplist.network.api

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface HashTags_Api {
    @POST("api/clip/tags/list")
    fun getHashTagsList(@Body data: PostDataHashTags): Observable<ArrayList<String>>
}
