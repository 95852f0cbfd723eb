/*
 * Receives results from the Moxie SDK for CardRepayActivity. A callback runs zhima three seconds
 * later. An SDK error hides loading, shows its message, closes the activity and opens
 * AuthResultActivity.
 */
package com.telveria.creditcard.view.mgr

import android.widget.Toast

import com.telveria.creditcard.view.AuthResultActivity
import com.moxie.client.exception.MoxieException
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext

import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.startActivity

class CardRepayActivityOperator(private val activity: CardRepayActivity) : MoxieCallBack() {

    override fun callback(context: MoxieContext?, data: MoxieCallBackData?): Boolean {
        // 回调后延迟3秒再执行zhima()
        launch {
            // launch is given no context here, so the delay and zhima run on the coroutine
            // library's default background pool rather than the main thread.
            delay(3000)
            activity.zhima()
        }
        return false
    }

    override fun onError(context: MoxieContext?, e: MoxieException?) {
        super.onError(context, e)
        // 处理sdk抛出的异常逻辑
        activity.hideLoading()
        if (e != null) {
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
        }
        // finish does not return early, so the next line still opens AuthResultActivity.
        activity.finish()
        activity.startActivity<AuthResultActivity>()
    }
}
