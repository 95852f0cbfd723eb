/*
 * Fetches a captcha image for the phone number saved in preferences and shows it in the activity's
 * verification dialog, wiring the dialog's confirm and refresh actions back to the activity. The
 * pending request lives in activity.imageData, so a new load hands the previous one to
 * cancelByActive before replacing it. A 403 code opens LoginActivity. Cancellation is ignored
 * silently, and any other failure is logged and reported with a toast.
 */
package com.telveria.creditcard.view.mgr

import android.widget.ImageView
import com.telveria.creditcard.R
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.dialog.DialogVerify
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.LoginActivity
import com.orhanobut.logger.Logger

import kotlinx.coroutines.experimental.JobCancellationException

import org.jetbrains.anko.startActivity

suspend fun loadImageCode(activity: CardRepayActivity) {
    try {
        activity.imageData?.cancelByActive()
        // If no phone is saved, the empty-string default is sent.
        activity.imageData = RetrofitHelper.retrofitService.getCaptchaImage(PreferenceUtils.preferences.getString("phone", ""))
        val dataBean = activity.imageData?.await()
        activity.hideLoading()
        // A null body or any code other than 403 or 200 matches no branch, so only the loading
        // indicator is hidden.
        when (dataBean?.code) {
            "403" -> activity.startActivity<LoginActivity>()
            "200" -> {
                // The dialog is built only once, from the first successful response's data; later
                // loads reuse it and put their image in it.
                if (activity.dialogVerify == null) {
                    activity.dialogVerify = DialogVerify(activity, dataBean.data)
                } else {
                    activity.dialogVerify!!.findViewById<ImageView>(R.id.img_verify).setImageBitmap(activity.dialogVerify!!.stringToBitmap(dataBean.data))
                }
                // An already visible dialog is left as it is and only receives the new image and
                // listeners.
                if (activity.dialogVerify!!.isShowing == false) {
                    activity.dialogVerify!!.show()
                    activity.dialogVerify!!.clear()
                }
                activity.dialogVerify!!.setSureOnListener { captcha -> activity.getCaptcha(captcha) }
                activity.dialogVerify!!.setRefreshListener { activity.getImageCode() }
            }
        }
    } catch (e: JobCancellationException) {
        // 请求被取消时不做处理
    } catch (e: Throwable) {
        // Cancellation never reaches here because its catch comes first, and
        // JobCancellationException is itself a Throwable. Loading is hidden again because the call
        // after await was skipped.
        e.printStackTrace()
        Logger.i(e.message ?: e.toString())
        activity.hideLoading()
        activity.toast("请检查网络")
    }
}
