/*
 * Declares the Retrofit POST calls to the settings server: each sends its filter object as a JSON
 * body written by Gson and returns a Call that the caller must enqueue or execute.
 */
package com.dralabex.videodownloadefast.Splash.Network.Api

import com.dralabex.videodownloadefast.Splash.Network.FirstLogin
import com.dralabex.videodownloadefast.Splash.Network.FirstRegisterWithCountryFilter
import com.dralabex.videodownloadefast.Splash.Network.Setting
import com.dralabex.videodownloadefast.Splash.Network.SettingFilter
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiInterface {

    @POST("api/setting/list")
    fun getSetting(@Body putSettings: SettingFilter): Call<Setting>

    //Register
    @POST("api/user/add")
    fun getRegister(
        @Body putRegister: FirstRegisterWithCountryFilter
    ): Call<List<FirstLogin>>

}
