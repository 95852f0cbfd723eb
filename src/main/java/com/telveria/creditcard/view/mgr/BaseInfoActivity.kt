/*
 * Collects a home address and an emergency contact and sends them to the server. The submit button
 * checks that all three fields are filled. submit then shows the loading view and, in a UI
 * coroutine, cancels any earlier request, sends the fields and acts on the response code: "200"
 * opens AuthResultActivity and closes this screen, and "403" opens login. Network errors show a
 * message.
 */
package com.telveria.creditcard.view.mgr

import android.text.TextUtils
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.view.AuthResultActivity
import com.telveria.creditcard.view.LoginActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_base_info.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 基本信息认证: the home address and an emergency contact, sent to the server; on success
 * AuthResultActivity shows the next step.
 */
class BaseInfoActivity : BaseActivity() {
    /**
     * Holds the request in flight, so a second submit cancels it before sending again.
     */
    var data: Deferred<Data<String>>? = null

    override fun layoutId(): Int = R.layout.activity_base_info

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {
        btn_submit.onClick {
            // TextUtils.isEmpty only rejects zero-length text, so a field of spaces counts as
            // filled.
            if (TextUtils.isEmpty(et_home_address.text) || TextUtils.isEmpty(et_contact_name.text) || TextUtils.isEmpty(et_contact_phone.text)) {
                toast(this@BaseInfoActivity, "请完善信息")
                return@onClick
            }
            submit()
        }
    }

    override fun load() {
    }

    fun submit() {
        showLoading()
        async(UI) {
            try {
                data?.cancelByActive()
                // The phone has its spaces removed before sending, e.g. "1 2 3" becomes "123"; the
                // other two fields go as typed.
                data = RetrofitHelper.retrofitService.saveBaseInfo(et_home_address.text.toString(),
                        et_contact_name.text.toString(), et_contact_phone.text.toString().replace(" ", ""))
                val result = data!!.await()
                // The loading view is hidden before the code is checked, so it closes for every
                // response code.
                hideLoading()
                Logger.i(result.msg)
                toast(this@BaseInfoActivity, result.msg)
                // Other codes keep the form open for another try.
                when (result.code) {
                    "200" -> {
                        startActivity<AuthResultActivity>()
                        finish()
                    }
                    "403" -> startActivity<LoginActivity>()
                }
            } catch (e: JobCancellationException) {
                // a cancelled request is ignored
            } catch (e: Throwable) {
                // Any failure other than cancellation hides the loading view and shows the network
                // message.
                e.printStackTrace()
                hideLoading()
                toast(this@BaseInfoActivity, "请检查网络")
            }
        }
    }
}
