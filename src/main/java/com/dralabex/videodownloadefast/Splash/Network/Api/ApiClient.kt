/*
 * Lazily builds a single Retrofit instance with a Gson converter and returns that same instance
 * from client on every later access.
 */
package com.dralabex.videodownloadefast.Splash.Network.Api

import com.dralabex.videodownloadefast.app.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        private var retrofit: Retrofit? = null
        val BASE_URL = "https://api.example/"
        val client: Retrofit
            get() {
                // Built only on the first read; the base URL passes through Constants.server, so a
                // set backend.url system property replaces it.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(Constants.server(BASE_URL))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return retrofit!!
            }
    }
}
