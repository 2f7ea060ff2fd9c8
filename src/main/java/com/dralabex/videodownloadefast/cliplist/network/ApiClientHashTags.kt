/*
 * Builds one Retrofit instance the first time the object is accessed, and exposes the HashTags_Api
 * implementation created from it. The instance encodes bodies with Gson, returns RxJava2
 * Observables, and logs every request and response body. initRetrofit fills HashTags as a side
 * effect of initializing retrofit, so getHashTagsApi can return it without further setup.
 */
package com.dralabex.videodownloadefast.cliplist.network

import com.dralabex.videodownloadefast.app.Constants
import com.dralabex.videodownloadefast.cliplist.network.api.HashTags_Api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientHashTags {

    private const val BASE_URL = "https://clips-backend.example/"

    private var retrofit: Retrofit = initRetrofit()
    private lateinit var HashTags: HashTags_Api

    private fun initRetrofit(): Retrofit {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)

        val client = httpClient.build()

        val retrofit = Retrofit.Builder().baseUrl(Constants.server(BASE_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        // This assignment persists because HashTags is lateinit with no initializer, so nothing
        // later in object initialization overwrites it.
        HashTags = retrofit.create(HashTags_Api::class.java)
        return retrofit
    }

    fun getHashTagsApi() = HashTags
}
