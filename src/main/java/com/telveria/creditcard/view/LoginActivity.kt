/*
 * Runs a sign-in screen that uses a phone number and an SMS code. Listeners on the text fields and
 * buttons call three request methods: login, getCaptcha and getImageCode. Each one runs as a
 * coroutine on the UI context, replaces its own previous Deferred, and toasts the server's
 * message. When getCaptcha gets "301", an image-verification dialog opens, and its confirm button
 * feeds the typed image code back into getCaptcha; when it gets "200", a 60-second resend
 * countdown starts. A successful login stores the session in preferences, starts getHTMLInfo
 * without waiting for it, and moves on to MainActivity.
 */
package com.telveria.creditcard.view

import android.os.CountDownTimer
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.ImageView

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.HTMLInfo
import com.telveria.creditcard.bean.Login
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.dialog.DialogVerify
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.util.StringUtils
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class LoginActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_login

    override fun initView() {

    }

    override fun initData() {

    }

    override fun load() {

    }

    override fun initListener() {
        // Both contract links open whatever getHTMLInfo last stored, so before that call has ever
        // succeeded, HtmlActivity receives the empty default.
        tv_html_register.onClick {
            startActivity<HtmlActivity>(
                    "html" to PreferenceUtils.preferences.getString("user_register_contract", "")
            )
        }
        tv_html_private.onClick {
            startActivity<HtmlActivity>(
                    "html" to PreferenceUtils.preferences.getString("privacy_contract", "")
            )
        }
        btn_login.onClick {
            login()
        }
        // Entering a sixth code character while the phone number is valid submits the login
        // automatically, so btn_login mostly serves as a retry.
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                // Spaces are stripped first because phoneWatcher inserts them into the displayed
                // number.
                if (edit.toString().length == 6 && StringUtils.isPhoneNumber(et_phone_number.text.toString().replace(" ", "").trim())) {
                    btn_login.isEnabled = true
                    login()
                } else {
                    btn_login.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_phone_number.addTextChangedListener(phoneWatcher)
        tv_get_captcha.onClick {
            getCaptcha("")
        }
    }

    /**
     * Keeps the in-flight login request so that the next call can cancel it before issuing a new
     * one.
     */
    var data: Deferred<Data<Login>>? = null

    fun login() {
        showLoading()
        async(UI) {
            try {
                // When the earlier request is cancelled, its own coroutine ends in the empty
                // JobCancellationException handler and skips hideLoading; the new request has
                // already called showLoading and hides the indicator itself.
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.login(et_phone_number.text.toString().replace(" ", ""), et_code.text.toString())
                val result = data?.await()
                hideLoading()
                if (result == null) return@async
                Logger.i(result.msg)
                toast(this@LoginActivity, result.msg)
                // Only "200" changes state; every other code leaves the user on this screen after
                // the toast.
                when (result.code) {
                    "200" -> {
                        // getHTMLInfo starts its own coroutine and is not awaited, so its result
                        // may arrive after finish() below.
                        getHTMLInfo()
                        // Each value goes through its own editor and commit, which writes
                        // synchronously on the UI thread.
                        PreferenceUtils.preferences.edit().putString("uid", result.data?.uid).commit()
                        PreferenceUtils.preferences.edit().putString("token", result.data?.token).commit()
                        PreferenceUtils.preferences.edit().putString("phone", et_phone_number.text.toString().replace(" ", "")).commit()
                        PreferenceUtils.preferences.edit().putBoolean("login", true).commit()
                        startActivity<MainActivity>()
                        finish()
                    }
                }
            } catch (e: JobCancellationException) {

            } catch (e: Throwable) {
                // Any failure other than cancellation, such as a network or parsing error, hides
                // the loader and shows a fixed toast.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
                toast(this@LoginActivity, "请检查网络")
            }
        }
    }

    var captchaData: Deferred<Data<String>>? = null

    /**
     * A tap on tv_get_captcha passes an empty imageCode; the verify dialog passes whatever the
     * user typed.
     */
    fun getCaptcha(imageCode: String) {
        showLoading()
        async(UI) {
            try {
                captchaData?.cancelByActive()
                captchaData = RetrofitHelper.retrofitService.getCaptcha(et_phone_number.text.toString().replace(" ", ""), imageCode)
                val result = captchaData?.await()
                hideLoading()
                if (result == null) return@async
                Logger.i("code:${result.code},message:${result.msg}")
                toast(this@LoginActivity, result.msg)
                // On "200" the dialog is dropped, so the next "301" builds a new one. On "301" the
                // server is asking for image verification first.
                when (result.code) {
                    "200" -> {
                        startTimer()
                        dialogVerify?.dismiss()
                        dialogVerify = null
                        et_code.setText("")
                    }
                    "301" -> getImageCode()
                }
            } catch (e: JobCancellationException) {

            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
                toast(this@LoginActivity, "请检查网络")
            }
        }
    }

    var imageData: Deferred<Data<String>>? = null
    var dialogVerify: DialogVerify? = null


    fun getImageCode() {
        showLoading()
        async(UI) {
            try {
                imageData?.cancelByActive()
                imageData = RetrofitHelper.retrofitService.getCaptchaImage(et_phone_number.text.toString().replace(" ", ""))
                val result = imageData?.await()
                hideLoading()
                if (result == null) return@async
                when (result.code) {
                    "200" -> {
                        // While the dialog exists it is reused across refreshes. The first
                        // response's data is passed to its constructor, later ones replace its image.
                        if (dialogVerify == null) {
                            dialogVerify = DialogVerify(this@LoginActivity, result.data)
                        } else {
                            dialogVerify?.findViewById<ImageView>(R.id.img_verify)?.setImageBitmap(dialogVerify?.stringToBitmap(result.data))
                        }
                        // The dialog is shown and cleared only when it is not already visible, so
                        // refreshing the image while it is open keeps the typed text.
                        if (!dialogVerify?.isShowing!!) {
                            dialogVerify?.show()
                            dialogVerify?.clear()
                        }
                        // A wrong image code that draws another "301" comes back through
                        // getImageCode and only swaps the image in the same dialog.
                        dialogVerify?.setSureOnListener { imageCode ->
                            getCaptcha(imageCode)
                        }
                        dialogVerify?.setRefreshListener {
                            getImageCode()
                        }
                    }
                }
            } catch (e: JobCancellationException) {

            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
                toast(this@LoginActivity, "请检查网络")
            }
        }
    }

    /**
     * Runs for 60000 ms in 1000 ms ticks. The label shows whole seconds remaining; for example,
     * 59400 ms displays 59.
     */
    private val countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
        override fun onFinish() {
            tv_get_captcha.text = "重发验证码"
            tv_get_captcha.isEnabled = true
            tv_get_captcha.textColor = 0xffffffff.toInt()
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_get_captcha.text = "${(millisUntilFinished / 1000).toInt()}秒后重新获取"
            tv_get_captcha.textColor = 0xffb9d4fd.toInt()
        }
    }

    /**
     * tv_get_captcha is re-enabled only in onFinish, so no new SMS can be requested during the
     * countdown.
     */
    fun startTimer() {
        countDownTimer.start()
        tv_get_captcha.isEnabled = false
    }

    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Both watchers recompute whether the button is enabled, but only the code field
            // triggers an automatic login.
            btn_login.isEnabled = et_code.text.toString().length == 6 && StringUtils.isPhoneNumber(s.toString().replace(" ", ""))

            var text = s.toString().replace(" ", "")
            // Spaces go after raw indexes 2 and 6. For example, 13812345678 becomes "138 1234
            // 5678" and 1381 becomes "138 1". At exactly 7 digits the trailing space is trimmed,
            // and digits past the eleventh get no further spaces.
            if (text.length >= 4) {
                // Reformat the number as "xxx xxxx xxxx" without retriggering this watcher
                et_phone_number.removeTextChangedListener(this)
                var result = ""
                for (index in 0 until text.length) {
                    result += text[index]
                    if (index == 2) result += " "
                    if (index == 6) result += " "
                }
                if (result.endsWith(" ")) result = result.substring(0, result.length - 1)
                et_phone_number.setText(result)
                et_phone_number.addTextChangedListener(this)
                // setText resets the caret, so it is put back at the end; an edit made mid-number
                // therefore jumps the cursor to the end.
                et_phone_number.setSelection(et_phone_number.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    var htmlData: Deferred<Data<HTMLInfo>>? = null

    /**
     * Runs without a loading indicator and stores each of ten link fields under a preference key
     * that matches the field name.
     */
    fun getHTMLInfo() {
        async(UI) {
            try {
                htmlData?.cancelByActive()
                htmlData = RetrofitHelper.retrofitService.getHTMLInfo()
                val result = htmlData?.await() ?: return@async
                Logger.i("code:${result.code},message:${result.msg}")
                toast(this@LoginActivity, result.msg)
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
                }
            } catch (e: JobCancellationException) {

            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                toast(this@LoginActivity, "请检查网络")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops onTick and onFinish from touching views once the activity is
        // destroyed.
        countDownTimer.cancel()
    }

    var exitTime: Long = 0

    /**
     * The first Back press records its time and toasts; a second press within 2000 ms exits. For
     * example, presses at 10000 and 11500 are 1500 apart, so the app exits; at 12500 the gap is
     * 2500, so it toasts again and resets the time. Because exitTime starts at 0, the first press
     * always toasts.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast(this, "再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                Process.killProcess(Process.myPid())
            }
            // Both branches consume the Back key, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
