/*
 * Shows the user's profile page. On load, or on resume while visible, it fetches the page data
 * over Retrofit inside a UI coroutine. It then fills in the phone and greeting and points the card
 * row at either the login screen or the card screen. Each request's Deferred is kept in a field,
 * so a newer call cancels the older one first. Logout clears the stored credentials and returns to
 * login.
 */
package com.telveria.creditcard.view.fragment

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.bean.Card
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.My
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.util.AppUtils
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity
import com.telveria.creditcard.view.LoginActivity
import com.telveria.creditcard.view.my.FeedbackActivity
import com.telveria.creditcard.view.my.MyCardActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_my.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity

class MyFragment : BaseFragment() {


    /**
     * Holds the in-flight page request so the next loadData can cancel it before starting another.
     */
    var data: Deferred<Data<My>>? = null
    var logOutData: Deferred<Data<String>>? = null
    /**
     * Cleared and refilled from each successful response rather than replaced, so the card-screen
     * click always passes these same list instances.
     */
    var depositCardList: ArrayList<Card>? = ArrayList()
    var creditBankList: ArrayList<Card>? = ArrayList()


    override fun initView() {
        tv_version_name.text = "v${AppUtils.versionName}"
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is hidden but still resumed skips the network reload.
        if (!isHidden) {
            loadData()
        }
    }

    override fun load() {
        loadData()
    }

    fun loadData() {
        async(UI) {
            try {
                // Cancelling the older request makes its await throw JobCancellationException,
                // which the first catch swallows silently.
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.myPage()
                val result = data?.await()
                Logger.i(result!!.msg)
                Logger.i(result.msg)
                // The code is compared as a string. Any code other than 200 or 403 leaves the
                // screen as it was.
                when (result.code) {
                    "200" -> {
                        // "0" means the user is not logged in
                        if ("0" == result.data.isLogin) {
                            llayout_my_card.onClick {
                                startActivity<LoginActivity>()
                            }
                        } else {
                            tv_phone.text = result.data.phone
                            tv_hi.text = result.data.hiMessage
                            llayout_my_card.onClick {
                                startActivity<MyCardActivity>("creditBankList" to creditBankList!!, "depositCardList" to depositCardList!!)
                            }
                        }
                        // The click handler reads these fields when clicked, not when set, so
                        // filling the lists after wiring it still passes the new contents. If
                        // either list is null in the response, the NPE lands in the Throwable
                        // branch. The lists have already been cleared by then, so they stay empty.
                        depositCardList?.clear()
                        creditBankList?.clear()
                        depositCardList?.addAll(result.data.depositCardList!!)
                        creditBankList?.addAll(result.data.creditBankList!!)
                    }
                    "403" -> {
                        startActivity<LoginActivity>()
                    }
                    else -> {}
                }
            } catch (e: JobCancellationException) {
                // print nothing
            } catch (e: Throwable) {
                // Network errors or a null result are only logged, and the views keep their
                // previous text.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }

    override fun initListener() {
        tv_about_us.onClick {
            // If the preference was never stored, the extra is an empty string.
            startActivity<HtmlActivity>("html" to PreferenceUtils.preferences.getString("sys_about_us", ""))
        }
        tv_feedback.onClick {
            startActivity<FeedbackActivity>()
        }
        llayout_help.onClick {
            startActivity<HtmlActivity>("html" to PreferenceUtils.preferences.getString("sys_help_center", ""))
        }
        tv_logout.onClick {
            alert {
                message = "您确认退出登录吗？"
                // The negative button is the one that runs logout; the positive button only
                // dismisses the dialog.
                negativeButton("确认") { logout() }
                positiveButton("取消") { }
            }.show()
        }
    }

    fun logout() {
        async(UI) {
            try {
                logOutData?.cancelByActive()
                logOutData = RetrofitHelper.retrofitService.logout()
                val result = logOutData?.await()
                Logger.i(result!!.msg)
                // The clears run only after the server call returns. A failed logout request
                // therefore leaves the local login state intact.
                PreferenceUtils.preferences.edit().putString("uid", "").commit()
                PreferenceUtils.preferences.edit().putString("token", "").commit()
                PreferenceUtils.preferences.edit().putBoolean("login", false).commit()
                startActivity<LoginActivity>()
                // Finishing the host activity removes it from the back stack behind the login
                // screen.
                activity!!.finish()
            } catch (e: JobCancellationException) {
                // print nothing
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_my
    }

}
