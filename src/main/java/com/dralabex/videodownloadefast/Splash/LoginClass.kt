/*
 * Wraps three asynchronous Retrofit calls of the splash screen behind listener interfaces: the
 * country look-up through CountryApiClient, and registration and settings through ApiClient. Each
 * public method builds its service interface from the shared client, enqueues the call and hands
 * it a Callback made by reply. reply maps Retrofit's two outcomes onto the listener's three
 * methods. LoginClass holds no state, so each call gets its own callback and Handler, and the
 * calls can be made in any order.
 */
package com.dralabex.videodownloadefast.Splash

import android.os.Handler
import android.os.Looper
import com.dralabex.videodownloadefast.Splash.Network.Api.ApiClient
import com.dralabex.videodownloadefast.Splash.Network.Api.ApiInterface
import com.dralabex.videodownloadefast.Splash.Network.Api.CountryApiClient
import com.dralabex.videodownloadefast.Splash.Network.Api.CountryApiInterface
import com.dralabex.videodownloadefast.Splash.Network.Country
import com.dralabex.videodownloadefast.Splash.Network.FirstLogin
import com.dralabex.videodownloadefast.Splash.Network.FirstRegisterWithCountryFilter
import com.dralabex.videodownloadefast.Splash.Network.Setting
import com.dralabex.videodownloadefast.Splash.Network.SettingFilter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The splash screen's server calls. Each reports on the main thread: responseSuccess with the
 * reply, responseFailed when the server answered with an error or no body, onFailure when no
 * answer came.
 */
class LoginClass {

    interface CountryFinish {
        fun responseSuccess(country: Country)
        fun responseFailed()
        fun onFailure()
    }

    interface RegisterFinish {
        fun responseSuccess(login: FirstLogin)
        fun responseFailed()
        fun onFailure()
    }

    interface SettingFinish {
        fun responseSuccess(settings: Setting)
        fun responseFailed()
        fun onFailure()
    }

    /**
     * Builds a new CountryApiInterface proxy from CountryApiClient.client on each call and
     * forwards the parsed reply to finish unchanged.
     */
    fun getCountry(finish: CountryFinish) {
        CountryApiClient.client.create(CountryApiInterface::class.java).getCountry()
            .enqueue(reply({ finish.responseSuccess(it) }, finish::responseFailed, finish::onFailure))
    }

    /**
     * The server answers with a list; its first entry is the result. An empty list counts as failed.
     */
    fun getRegister(parameters: FirstRegisterWithCountryFilter, finish: RegisterFinish) {
        ApiClient.client.create(ApiInterface::class.java).getRegister(parameters)
            .enqueue(reply({ list ->
                if (list.isNotEmpty()) finish.responseSuccess(list[0]) else finish.responseFailed()
            }, finish::responseFailed, finish::onFailure))
    }

    fun getSettings(setting: SettingFilter, finish: SettingFinish) {
        ApiClient.client.create(ApiInterface::class.java).getSetting(setting)
            .enqueue(reply({ finish.responseSuccess(it) }, finish::responseFailed, finish::onFailure))
    }

    /**
     * Generic bridge from a Retrofit Callback to three plain lambdas. T is the parsed body type,
     * so for getRegister success receives the whole list.
     */
    private fun <T> reply(success: (T) -> Unit, failed: () -> Unit, failure: () -> Unit) =
        object : Callback<T> {
            // Created when reply is called, but bound to the main looper, so listener methods run
            // on the main thread whatever thread Retrofit delivers on.
            private val main = Handler(Looper.getMainLooper())

            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Retrofit returns null here for non-2xx replies and for 204/205 replies, so all
                // of these end in failed.
                val body = response.body()
                main.post { if (response.isSuccessful && body != null) success(body) else failed() }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // The Throwable is dropped, so network errors, timeouts and body conversion errors
                // all reach the listener without detail.
                main.post { failure() }
            }
        }
}
