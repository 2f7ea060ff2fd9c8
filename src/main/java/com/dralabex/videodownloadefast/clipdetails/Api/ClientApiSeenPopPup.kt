/*
 * Builds a Retrofit client once, when the object is first used, with Gson for JSON and RxJava 2
 * Observables for results. It then exposes the ApiSeenPopPup proxy that this client creates. Every
 * call to getSeenPopPupApi returns that same proxy.
 */
package com.dralabex.videodownloadefast.clipdetails.Api

import com.dralabex.videodownloadefast.app.Constants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ClientApiSeenPopPup {
        private const val BASE_URL = "https://clips-backend.example/"
        /**
         * Built during object initialization; initRetrofit also assigns apiSeenPopPup, so
         * getSeenPopPupApi always finds it set.
         */
        private val retrofit: Retrofit = initRetrofit()

        /**
         * Has no initializer, so the assignment inside initRetrofit, which runs earlier in
         * declaration order, is kept.
         */
        private lateinit var  apiSeenPopPup: ApiSeenPopPup

        private fun initRetrofit(): Retrofit {
            val retro = HttpLoggingInterceptor()
            // Request bodies carry the token, so only the request line is logged
            retro.level = HttpLoggingInterceptor.Level.BASIC
            val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(retro).build()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(Constants.server(BASE_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            apiSeenPopPup = retrofit.create(ApiSeenPopPup::class.java)

            return retrofit
        }

         /**
          * Neither this call nor SetSeenPopPup sends anything; the POST runs only when the
          * returned Observable is subscribed.
          */
         fun getSeenPopPupApi(): ApiSeenPopPup {
            return apiSeenPopPup
        }

}
