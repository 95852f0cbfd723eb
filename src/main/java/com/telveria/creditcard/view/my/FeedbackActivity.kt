package com.telveria.creditcard.view.my

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.orhanobut.logger.Logger
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 类说明：反馈意见
 */
class FeedbackActivity : BaseActivity() {
    var data: Deferred<Data<String>>? = null
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
    }

    override fun load() {
    }

    override fun initListener() {
        //监听et edittext
        findViewById<EditText>(R.id.et_opinion).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Submit is enabled only while the opinion field holds text, so empty feedback
                // cannot be sent.
                findViewById<Button>(R.id.btn_submit).isEnabled = !TextUtils.isEmpty(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        findViewById<Button>(R.id.btn_submit).onClick { feedback(findViewById<EditText>(R.id.et_opinion).text.toString()) }
    }

    override fun initData() {
    }


    fun feedback(string: String) {
        showLoading()
        async(UI) {
            try {
                // Any earlier request still held in data goes through cancelByActive before being
                // replaced, so repeated taps do not leave two requests in flight.
                data?.cancelByActive()
                data = RetrofitHelper.getRetrofitService().feedback(string)
                // This local shadows the field, which keeps the Deferred for the next call.
                var data: Data<String> = data!!.await()
                Logger.i(data.msg)
                hideLoading()
                Logger.i(data.msg)
                // Only code "200" closes the screen. Any other code keeps it open with loading
                // already hidden.
                if (data.code == "200") {
                    finish()
                }

            } catch (e: Throwable) {
                // A cancelled request is ignored and loading stays shown. A newer request started
                // it and will hide it.
                if (e is JobCancellationException) {
                    // do nothing
                } else {
                    e.printStackTrace()
                    hideLoading()
                    Logger.i(e.message ?: e.toString())
                }
            }
        }
    }
}
