/*
 * Base class for portrait screens that sets up each subclass in a fixed order. onCreate locks
 * orientation, makes the status bar transparent on API 21 and above, and sets the layout. It then
 * calls initData, initView, initListener and load, in that order. showLoading and hideLoading
 * share one loading dialog that is created lazily and released in onDestroy. Permission results go
 * through EasyPermissions into the granted and denied callbacks; permanently denied permissions
 * trigger a prompt to open system settings.
 */
package com.telveria.creditcard.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.telveria.creditcard.MyApplication
import com.telveria.creditcard.dialog.DialogLoading

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * note: activity基类
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Created on the first showLoading call and reused afterwards; onDestroy sets it back to null.
     */
    var dialog : DialogLoading? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        //设置Activity的方向，当前为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // statusBarColor exists only from API 21. A zero colour has zero alpha, so content draws
        // behind a fully transparent bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = 0x00000000
        }

        // A layoutId of 0 or less skips setContentView.
        if (layoutId() > 0) {
            setContentView(layoutId())
        }

        // Data is prepared before views are built, listeners are attached to those views, and load
        // runs last.
        initData()
        initView()
        initListener()

        load()
    }

    abstract fun initData()

    abstract fun initView()

    abstract fun initListener()

    abstract fun load()

    abstract fun layoutId(): Int

    fun showLoading(){
        if (dialog == null){
            dialog = DialogLoading.showDialog(this)
        }
        // Stops show from being called on a dialog that is already visible.
        if (dialog?.isShowing!!) return
        dialog?.show()
    }

    fun hideLoading(){
        if (dialog != null){
            dialog?.dismiss()
        }
    }

    fun openKeyBord(mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(null, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Uses this activity's window token, whichever context is passed in.
     */
    fun closeKeyBord(mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands this destroyed activity to the watcher only when MyApplication supplies one.
        val refWatcher = MyApplication.getRefWatcher(this)
        if (refWatcher != null) {
            refWatcher.watch(this)
        }
        hideLoading()
        dialog = null
    }

    /**
     * Passing this makes EasyPermissions report back through onPermissionsGranted and
     * onPermissionsDenied below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    /**
     * Joins the denied names with newlines and drops the trailing one, so [CAMERA, SMS] becomes
     * "CAMERA\nSMS". A denial that is not permanent produces no feedback here.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val buffer = StringBuffer()
        for (permission in perms) {
            buffer.append(permission)
            buffer.append("\n")
        }
        //处理权限名字字符串，去掉末尾的换行
        buffer.replace(buffer.length - 1, buffer.length, "")

        //用户点击拒绝并不在询问时候应该做的事，如弹框提示
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限" + buffer + "并不再询问", Toast.LENGTH_SHORT).show()
            //弹框提示跳转到系统设置权限页面
            AppSettingsDialog.Builder(this).setRationale("此功能需要" + buffer + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build().show()
        }
    }
}
