/*
 * Collects a user's opinion and sends it to the server. The submit button is enabled only while
 * the text field holds text. A click passes the current text to feedback. That method runs the
 * Retrofit request in a UI coroutine and keeps it in data, so a later submission can cancel the
 * earlier one. The screen closes only when the server answers with code "200".
 */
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
    /**
     * Holds the most recent pending request. Each call to feedback hands the old value to
     * cancelByActive before storing the new one.
     */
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
            override fun afterTextChanged(s: Editable?) {
                // Recomputed after every edit. For example, deleting the last character leaves ""
                // and disables the button again.
                findViewById<Button>(R.id.btn_submit).isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The text is read when the click happens, not when the listener is registered.
        findViewById<Button>(R.id.btn_submit).onClick { feedback(findViewById<EditText>(R.id.et_opinion).text.toString()) }
    }

    override fun initData() {
    }


    fun feedback(opinion: String) {
        // The loading indicator is shown before the coroutine starts. Both the success path and
        // the non-cancellation error path hide it again.
        showLoading()
        async(UI) {
            try {
                // Any earlier request, if one exists, is passed to cancelByActive first. A
                // repeated tap therefore replaces the request instead of adding a second one.
                data?.cancelByActive()
                data = RetrofitHelper.getRetrofitService().feedback(opinion)
                // This await suspends the coroutine without blocking the main thread. The result
                // is then handled on the UI context.
                val result: Data<String> = data!!.await()
                Logger.i(result.msg)
                hideLoading()
                Logger.i(result.msg)
                // Any other code keeps the screen open with the typed text still in place.
                if (result.code == "200") {
                    finish()
                }

            } catch (e: Throwable) {
                // A cancellation is ignored here because a newer request has already taken over
                // the loading state.
                if (e is JobCancellationException) {
                    // do nothing
                } else {
                    e.printStackTrace()
                    hideLoading()
                    // The exception's toString is used whenever its message is null.
                    Logger.i(e.message ?: e.toString())
                }
            }
        }
    }
}
