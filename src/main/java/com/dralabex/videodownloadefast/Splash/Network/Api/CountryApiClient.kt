/*
 * Uses the same lazy single-instance pattern as ApiClient but for ip-api.com; Constants.server
 * still applies, so a set backend.url property sends these requests to that server too.
 */
package com.dralabex.videodownloadefast.Splash.Network.Api

import com.dralabex.videodownloadefast.app.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CountryApiClient
{
    companion object {
        private var retrofit: Retrofit? = null
        val BASE_URL = "http://ip-api.com/"
        val client: Retrofit
            get() {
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
