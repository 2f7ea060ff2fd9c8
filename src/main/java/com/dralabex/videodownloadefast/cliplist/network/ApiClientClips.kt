/*
 * Singleton that builds the Retrofit client for the clip list once. It uses OkHttp with request
 * logging, an RxJava2 call adapter and Gson conversion, with the base URL that Constants.server
 * derives from BASE_URL. getMoviesApi then hands out the ClipApi proxy made from that client.
 */
package com.dralabex.videodownloadefast.cliplist.network

import com.dralabex.videodownloadefast.app.Constants
import com.dralabex.videodownloadefast.cliplist.network.api.ClipApi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientClips {

    private const val BASE_URL = "https://clips-backend.example/"

    /**
     * Creating retrofit runs initRetrofit, which also sets Clips, so it is assigned before
     * getMoviesApi can run.
     */
    private var retrofit: Retrofit = initRetrofit()
    private lateinit var Clips: ClipApi

    private fun initRetrofit(): Retrofit {
        val logging = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, not headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val client = OkHttpClient.Builder().addInterceptor(logging).build()

        val retrofit = Retrofit.Builder().baseUrl(Constants.server(BASE_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        Clips = retrofit.create(ClipApi::class.java)
        return retrofit
    }

    /**
     * Returns the same ClipApi instance on every call.
     */
    fun getMoviesApi() = Clips
}
