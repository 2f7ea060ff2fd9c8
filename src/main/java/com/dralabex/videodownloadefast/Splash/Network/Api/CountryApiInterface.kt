/*
 * Declares one GET of the json path, decoded by Gson into a Country.
 */
package com.dralabex.videodownloadefast.Splash.Network.Api

import com.dralabex.videodownloadefast.Splash.Network.Country
import retrofit2.Call
import retrofit2.http.GET

interface CountryApiInterface
{

    @GET("json")
    fun getCountry(): Call<Country>


}
