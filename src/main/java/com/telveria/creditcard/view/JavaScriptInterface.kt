/*
 * Exposes methods to JavaScript in a WebView, so page scripts can open native screens, start the
 * dialer or SMS composer, close the hosting activity and read the stored token and phone. Every
 * call acts through the Activity passed in. startNativePage maps a page key to an activity. The
 * "myCard" key first awaits the myPage request on the UI dispatcher, then opens login or the card
 * list depending on the result.
 */
package com.telveria.creditcard.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.bank.BindBankActivity
import com.telveria.creditcard.view.mgr.EditBillsActivity
import com.telveria.creditcard.view.mgr.ImportBillsActivity
import com.telveria.creditcard.view.mgr.RepayRecordActivity
import com.telveria.creditcard.view.my.FeedbackActivity
import com.telveria.creditcard.view.my.MyCardActivity

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.startActivity

class JavaScriptInterface(var mContext: Activity) {

    //    JS调用Android原生打开页面
    @JavascriptInterface
    fun startPage(html: String) {
        mContext.startActivity<HtmlActivity>(
            "html" to html,
            "tag" to "hideTitle"
        )
    }

    @JavascriptInterface
    fun startNativePage(page: String) {
        // Keys not listed here fall through and do nothing.
        when (page) {
            // As the my page's card entry: the user's own cards from myPage, or login first.
            "myCard" -> async(UI) {
                // Network or parsing failures are only printed, and response codes other than 200
                // and 403 open nothing.
                try {
                    val result = RetrofitHelper.retrofitService.myPage().await()
                    when (result.code) {
                        "200" -> if ("0" == result.data.isLogin) mContext.startActivity<LoginActivity>()
                        else mContext.startActivity<MyCardActivity>("creditBankList" to result.data.creditBankList, "depositCardList" to result.data.depositCardList)
                        "403" -> mContext.startActivity<LoginActivity>()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            "feedback" -> mContext.startActivity<FeedbackActivity>()
            "login" -> mContext.startActivity<LoginActivity>()
            "importBills" -> mContext.startActivity<ImportBillsActivity>()
            "editBill" -> mContext.startActivity<EditBillsActivity>()
            "bindBankCard" -> mContext.startActivity<BindBankActivity>()
            "repayRecord" -> mContext.startActivity<RepayRecordActivity>()
        }
    }

    @JavascriptInterface
    fun callService(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun messageService(phone: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
        // "sms_body" is the extra that SMS apps read to prefill the message text.
        intent.putExtra("sms_body", body)
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun comeBack() {
        mContext.finish()
    }

    @JavascriptInterface
    fun getUserInfo(): String {
        // Builds a two-field JSON object by string templating, using an empty string for any
        // preference that is absent.
        return "{ \"token\":\"${PreferenceUtils.preferences.getString(
            "token",
            ""
        )}\" , \"phone\":\"${PreferenceUtils.preferences.getString(
            "phone",
            ""
        )}\" }"
    }
}
