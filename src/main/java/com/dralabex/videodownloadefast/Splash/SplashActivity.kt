/*
 * Decides at launch whether this device has to register or can reuse its stored id, then loads the
 * server settings and opens ClipListActivity. All state lives in the "SharesTipTop" preferences:
 * device_id, set_ip, user_country, the ad flags and counts, and the popup fields. onCreate calls
 * getId. With no stored id it goes firstRegister, register, then getSetting(true), which opens the
 * clip list only after the settings reply arrives. With a stored id it goes to firstLogin, which
 * opens the clip list at once and calls getSetting() without waiting for it; login runs first if
 * the stored country differs from the one just looked up.
 */
package com.dralabex.videodownloadefast.Splash

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.Splash.Network.Country
import com.dralabex.videodownloadefast.Splash.Network.FirstLogin
import com.dralabex.videodownloadefast.Splash.Network.FirstRegisterWithCountryFilter
import com.dralabex.videodownloadefast.Splash.Network.Setting
import com.dralabex.videodownloadefast.Splash.Network.SettingFilter
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity

class SplashActivity : AppCompatActivity() {

    /**
     * The activity itself, used as the Context for preferences, intents and the callbacks below.
     */
    val context: SplashActivity = this

    /**
     * Holds the stored id, or the Android id once firstRegister runs; an empty string means no id
     * has been stored yet.
     */
    var deviceId : String = ""

    /**
     * Created in onCreate before any request is made; every call goes through ?. so a null
     * instance would skip the request and its callbacks.
     */
    private var loginApi: LoginClass? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A stored -1 leaves the counter untouched; any other value goes up by one per launch, for
        // example 3 becomes 4.
        if(UtilController.GetOpenedForRate(context) !=-1)
            UtilController.SetOpenedForRate(context,UtilController.GetOpenedForRate(context)+1)

        // Must be assigned before getId, because every branch of getId ends in a loginApi call.
        loginApi = LoginClass()
        getId()


    }

    private fun getId() {
        val prefs = context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        deviceId = prefs.getString("device_id", "").toString()


        // register stores device_id only after a Success or Exist reply, so a non-empty value
        // means an earlier registration was accepted.
        if (deviceId != "")
            firstLogin()

        else
            firstRegister();

    }

    private fun firstRegister() {
        // Taken before the country lookup so that all three callbacks send the same id.
        deviceId = UtilController.GetAndroidId(context)
        loginApi?.getCountry(object : LoginClass.CountryFinish {
            override fun responseSuccess(country: Country) {
                // set_ip and user_country are written here so that firstLogin on a later launch
                // can tell whether the country has changed.
                context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE).edit()
                    .putBoolean("set_ip", true).apply()

                context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE).edit()
                    .putString("user_country", country.country).apply()

                // Arguments in order: id, country, region, city, lat, lon, query, version "2.5.0",
                // password. The !! operators require the country reply to carry country,
                // regionName, city and query.
                val first = FirstRegisterWithCountryFilter(
                    deviceId, country.country!!,
                    country.regionName!!, country.city!!,
                    country.lat.toString(), country.lon.toString(), country.query!!, "2.5.0",
                    "API_PASSWORD_PLACEHOLDER"
                )

                register(first)
            }

            // A failed lookup still registers, with every location field blank, so the device can
            // still get an id and the flow still reaches the settings request.
            override fun responseFailed() {
                val first = FirstRegisterWithCountryFilter(
                    deviceId, "",
                    "", "",
                    "", "", "", "2.5.0",
                    "API_PASSWORD_PLACEHOLDER"
                )

                register(first)
            }

            override fun onFailure() {
                val first = FirstRegisterWithCountryFilter(
                    deviceId, "",
                    "", "",
                    "", "", "", "2.5.0",
                    "API_PASSWORD_PLACEHOLDER"
                )

                register(first)
            }
        })
    }

    private fun register(parameters: FirstRegisterWithCountryFilter) {

        loginApi?.getRegister(parameters, object : LoginClass.RegisterFinish {
            override fun responseSuccess(login: FirstLogin) {

                // Any other result leaves device_id empty, so the next launch takes the
                // registration path again.
                if (login.result == "Success" || login.result == "Exist") {
                    context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
                        .edit().putString("device_id", deviceId).apply()
                }

                // All three outcomes call getSetting(true), and on this path that is the only step
                // that opens the clip list.
                getSetting(true);
            }

            override fun responseFailed() {

                getSetting(true);

            }

            override fun onFailure() {

                getSetting(true);

            }
        })
    }

    private fun firstLogin() {
        val prefs = context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)


        loginApi?.getCountry(object : LoginClass.CountryFinish {
            override fun responseSuccess(country: Country) {
                // Same country as last time with set_ip recorded, so no new registration is sent.
                // getSetting keeps mode false because the clip list is started right here.
                if (prefs.getBoolean("set_ip", false) &&
                    prefs.getString("user_country", "") == country.country
                ) {
                    getSetting()
                    startActivity(Intent(context, ClipListActivity::class.java))
                    overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                    finish()
                } else {

                    // The country changed or was never saved: the new location is stored first,
                    // then sent again through login.
                    var first = FirstRegisterWithCountryFilter(
                        deviceId, country.country!!,
                        country.regionName!!, country.city!!,
                        country.lat.toString(), country.lon.toString(), country.query!!, "2.5.0",
                        "API_PASSWORD_PLACEHOLDER"
                    )

                    prefs.edit().putBoolean("set_ip", true).apply()
                    prefs.edit().putString("user_country", country.country).apply()
                    login(first)
                }
            }

            // The country lookup failed, so the stored registration is kept and only the settings
            // are refreshed.
            override fun responseFailed() {
                getSetting()
                startActivity(Intent(context, ClipListActivity::class.java))
                overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                finish()
            }

            override fun onFailure() {
                getSetting()
                startActivity(Intent(context, ClipListActivity::class.java))
                overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                finish()
            }
        })
    }

    /**
     * Sends the same register request as register but ignores the reply; device_id is not
     * rewritten, and every outcome opens the clip list.
     */
    private fun login(parameters: FirstRegisterWithCountryFilter) {
        val prefs = context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)

        loginApi?.getRegister(parameters, object : LoginClass.RegisterFinish {
            override fun responseSuccess(login: FirstLogin) {
                // mode stays false because the clip list is started directly after this call.
                getSetting()
                startActivity(Intent(context, ClipListActivity::class.java))
                overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                finish()
            }

            override fun responseFailed() {
                getSetting()
                startActivity(Intent(context, ClipListActivity::class.java))
                overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                finish()
            }

            override fun onFailure() {
                getSetting()
                startActivity(Intent(context, ClipListActivity::class.java))
                overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
                finish()
            }
        })
    }


    // When mode is true, the clip list is opened once the settings request completes
    private fun getSetting(mode: Boolean = false) {
        val prefs = context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        // This local value shadows the field and is read back from preferences, so on the
        // first-register path it is "" if the registration was not accepted.
        val deviceId = prefs.getString("device_id", "")
        val setting = SettingFilter(deviceId!!, "2.5.0", "API_PASSWORD_PLACEHOLDER")

        loginApi?.getSettings(setting, object : LoginClass.SettingFinish {
            override fun responseSuccess(settings: Setting) {
                // Each entry whose parameter matches a listed name is saved under that same key,
                // and other names are ignored. toInt throws on text that is not a number.
                // toBoolean is true only for "true" in any letter case, so "5" gives 5, "TRUE"
                // gives true and "yes" gives false.
                for (setting: Setting.TBean? in settings.t!!) {
                    when (setting?.parameter) {
                        "Ads_Full_Count" ->
                            prefs.edit().putInt("Ads_Full_Count", setting.value!!.toInt()).apply()
                        "Ads_Reward_Show" ->
                            prefs.edit().putBoolean("Ads_Reward_Show", setting.value!!.toBoolean())
                                .apply()
                        "Ads_Reward_Count" ->
                            prefs.edit().putInt("Ads_Reward_Count", setting.value!!.toInt()).apply()
                        "Ads_Full_First_Count" ->
                            prefs.edit().putInt("Ads_Full_First_Count", setting.value!!.toInt())
                                .apply()
                        "Ads_AppBanner_Show" ->
                            prefs.edit().putBoolean("Ads_AppBanner_Show", setting.value!!.toBoolean())
                                .apply()
                        "Ads_VideoBanner_Show" ->
                            prefs.edit().putBoolean("Ads_VideoBanner_Show", setting.value!!.toBoolean()).apply()
                        "Ads_Full_Show" ->
                            prefs.edit().putBoolean("Ads_Full_Show", setting.value!!.toBoolean())
                                .apply()
                    }
                }

                // Only the first t1 entry is saved. An empty or null t1 writes nothing, so popup
                // values from an earlier run stay in place.
                if (settings.t1 != null && settings.t1?.size!! > 0) {
                    prefs.edit().putBoolean("popPup", true)
                        .putString("popPup_title", settings.t1?.first()?.title.toString())
                        .putString("popPup_pic", settings.t1?.first()?.picture.toString())
                        .putString("popPup_btnUrl", settings.t1?.first()?.buttonUrl.toString())
                        .putString("popPup_btnColor", settings.t1?.first()?.buttonColor.toString())
                        .putString("popPup_btnTitle", settings.t1?.first()?.buttonTitle.toString())
                        .putString(
                            "popPup_btnTitleColor",
                            settings.t1?.first()?.buttonTitleColor.toString()
                        )
                        .putString("popPup_descript", settings.t1?.first()?.description.toString())
                        .putString("popPup_minVersion", settings.t1?.first()?.minVersion.toString())
                        .putBoolean("popPup_IsRequired", settings.t1?.first()?.isRequired!!)
                        .putInt("popPup_Id", settings.t1?.first()?.id!!).apply()

                }

                // Set only by the register path, where opening the clip list has to wait for this
                // reply.
                if (mode) {
                    startActivity(Intent(context, ClipListActivity::class.java))
                    overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)

                    finish()
                }
            }

            // Fallback when the server rejects the request: every ad show flag becomes false and
            // every count becomes 4, replacing any values saved on an earlier run.
            override fun responseFailed() {
                prefs.edit().putBoolean("Ads_Reward_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_AppBanner_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_VideoBanner_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_Full_Show", false).apply()

                prefs.edit().putInt("Ads_Full_Count", 4).apply()

                prefs.edit().putInt("Ads_Reward_Count", 4).apply()

                prefs.edit().putInt("Ads_Full_First_Count", 4).apply()



                // Same rule as the success branch: only the register path opens the clip list from
                // here.
                if (mode) {
                    startActivity(Intent(context, ClipListActivity::class.java))
                    overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)

                    finish()
                }
            }

            // A request that never completed gets the same defaults as a rejected one.
            override fun onFailure() {
                prefs.edit().putBoolean("Ads_Reward_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_AppBanner_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_VideoBanner_Show", false)
                    .apply()

                prefs.edit().putBoolean("Ads_Full_Show", false).apply()

                prefs.edit().putInt("Ads_Full_Count", 4).apply()

                prefs.edit().putInt("Ads_Reward_Count", 4).apply()

                prefs.edit().putInt("Ads_Full_First_Count", 4).apply()



                // Without this, the register path would never leave the splash screen after a
                // network failure.
                if (mode) {
                    startActivity(Intent(context, ClipListActivity::class.java))
                    overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)

                    finish()
                }

            }
        })

    }

}
