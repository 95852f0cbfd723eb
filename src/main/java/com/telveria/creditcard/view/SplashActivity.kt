/*
 * Shows a full-screen splash screen, saves the build's channel, fetches a set of string values
 * from the server into preferences, and, once location permissions are held, starts location
 * tracking and routes to the guide, main or login screen after two seconds. The overridden
 * onCreate drives the flow. It stores the channel, starts getHTMLInfo without waiting for it, then
 * either requests the three permissions or calls the no-argument onCreate directly.
 * EasyPermissions calls that overload again through @AfterPermissionGranted(1) when the request is
 * granted. All results are shared through PreferenceUtils.preferences.
 */
package com.telveria.creditcard.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.HTMLInfo
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.AppUtils
import com.telveria.creditcard.util.PreferenceUtils
import com.orhanobut.logger.Logger
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : Activity(), EasyPermissions.PermissionCallbacks {
    /**
     * Holds the pending server request so that a repeat call to getHTMLInfo can cancel the earlier
     * one first; it is null until the first call.
     */
    var data: Deferred<Data<HTMLInfo>>? = null
    /**
     * Created only in the no-argument onCreate, so it stays null, and the stop in onDestroy does
     * nothing, if that method never runs.
     */
    var mLocationClient: LocationClient? = null


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can call the callbacks below and the method
        // annotated with @AfterPermissionGranted for the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        PreferenceUtils.preferences.edit().putString("channel", getChannel()).commit()

        // The request starts before the permission check, so it runs whether or not permissions
        // are granted.
        getHTMLInfo()

        if (!EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )) {
            // Request code 0x0001 equals 1, matching @AfterPermissionGranted(1) on the no-argument
            // onCreate, so granting all three permissions resumes startup there.
            EasyPermissions.requestPermissions(this, "需要您授予权限，才能进入应用", 0x0001,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            // All three permissions are already held, so continue straight to routing and
            // location.
            onCreate()
        }
    }

    /**
     * Reads the CHANNEL meta-data entry of this package and returns "0" only if the package lookup
     * fails; a missing key gives the text "null" through toString.
     */
    private fun getChannel(): String {
        var channel = "0"
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            channel = appInfo.metaData["CHANNEL"].toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return channel
    }

    fun getHTMLInfo() {
        async(UI) {
            try {
                if (data != null)
                    // Cancelling the earlier Deferred surfaces as JobCancellationException, which
                    // the first catch below ignores.
                    cancelByActive(data!!)
                data = RetrofitHelper.retrofitService.getHTMLInfo()
                val result = data?.await()
                if (result != null) {
                    Logger.i("code:${result.code},message:${result.msg}")
                    // The server message is shown for every response, whatever its code.
                    toast(this@SplashActivity, result.msg)
                    // Only code "200" stores values, each under a preference key with the same
                    // name as its field; any other code leaves earlier stored values as they were.
                    when (result.code) {
                        "200" -> {
                            PreferenceUtils.preferences.edit().putString("info_checking", result.data?.info_checking).commit()
                            PreferenceUtils.preferences.edit().putString("user_message_list", result.data?.user_message_list).commit()
                            PreferenceUtils.preferences.edit().putString("user_register_contract", result.data?.user_register_contract).commit()
                            PreferenceUtils.preferences.edit().putString("auth_certificate", result.data?.auth_certificate).commit()
                            PreferenceUtils.preferences.edit().putString("privacy_contract", result.data?.privacy_contract).commit()
                            PreferenceUtils.preferences.edit().putString("sys_help_center", result.data?.sys_help_center).commit()
                            PreferenceUtils.preferences.edit().putString("hlm_repay_service_contract", result.data?.hlm_repay_service_contract).commit()
                            PreferenceUtils.preferences.edit().putString("user_repay_service_contract", result.data?.user_repay_service_contract).commit()
                            PreferenceUtils.preferences.edit().putString("hlm_repay_service_contract0", result.data?.hlm_repay_service_contract0).commit()
                            PreferenceUtils.preferences.edit().putString("sys_about_us", result.data?.sys_about_us).commit()
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: JobCancellationException) {
                //cancel
            } catch (e: Throwable) {
                // Any other failure, such as a network error, is logged and the user is asked to
                // check the network; navigation still goes ahead.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                toast(this@SplashActivity, "请检查网络")
            }
        }
    }

    @AfterPermissionGranted(1)
    fun onCreate() {
        // Navigation runs on its own thread after a fixed 2000 ms wait, without waiting for
        // getHTMLInfo to finish.
        Thread(Runnable {
            Thread.sleep(2000)
            // The first-launch flag is keyed by version name, so each new version shows the guide
            // once; for example, version "1.2" reads and clears "isFirstLauncher1.2".
            if (PreferenceUtils.preferences.getBoolean("isFirstLauncher" + AppUtils.getVersionName(), true)) {
                PreferenceUtils.preferences.edit().putBoolean("isFirstLauncher" + AppUtils.getVersionName(), false).commit()
                startActivity<GuideActivity>()
            } else {
                // The "login" flag defaults to false, so a missing entry leads to LoginActivity.
                if (PreferenceUtils.preferences.getBoolean("login", false)) {
                    startActivity<MainActivity>()
                } else {
                    startActivity<LoginActivity>()
                }
            }
            // Finishing removes the splash from the back stack, so pressing back on the next
            // screen does not return here.
            finish()
        }).start()

        mLocationClient = LocationClient(getApplicationContext())
        //声明LocationClient类

        val option = LocationClientOption()
        //高精度定位模式，这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

        option.setCoorType("bd09ll")//返回的定位结果是百度经纬度

        // An interval of 1000 ms, being nonzero, makes the client deliver locations repeatedly
        // rather than once.
        option.setScanSpan(1000)//这里不为零则自动定位，可设定间隔时间


        option.setOpenGps(true)//使用gps

        option.setLocationNotify(true)//可选，设置是否当GPS有效定位时按照1S1次的频率输出GPS结果

        option.setIgnoreKillProcess(false)//可选，定位SDK内部是一个service并放到独立进程中。设置false则停止定位时会杀死定位进程。

        option.SetIgnoreCacheException(false)

        option.setWifiCacheTimeOut(5 * 60 * 1000)//如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期, 会先重新扫描WiFi，然后定位

        option.setIsNeedAddress(true)//获得详细地址


        option.setEnableSimulateGps(false)//是否需要过滤GPS仿真结果

        mLocationClient?.setLocOption(option)

        mLocationClient?.start()


        mLocationClient?.registerLocationListener(object : BDLocationListener {
            override fun onReceiveLocation(location: BDLocation?) {
                // When location is null, latitude and longitude are null as well and are stored as
                // the string "null".
                val latitude = location?.latitude
                val longitude = location?.longitude
                PreferenceUtils.preferences.edit().putString("latitude", latitude.toString()).commit()
                PreferenceUtils.preferences.edit().putString("longitude", longitude.toString()).commit()
                PreferenceUtils.preferences.edit().putString("address", location?.addrStr).commit()
                Logger.i("latitude : $latitude,longitude + $longitude,${location?.addrStr}")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the repeating location updates started in the no-argument onCreate.
        mLocationClient?.stop()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }
}
