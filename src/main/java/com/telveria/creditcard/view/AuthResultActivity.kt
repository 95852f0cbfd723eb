/*
 * Shows the user's current verification step from the server and routes a single button to the
 * matching flow. onStart loads the auth state, which sets the step icon, the description and
 * taskName, and taskName then picks the flow. The flows are the Moxie carrier and alipay tasks,
 * Priderex ID authentication, the base-info screen or an HTML page. For ID authentication a token
 * is fetched, the SDK runs, and the token's status is then queried before the state is reloaded.
 * Each Deferred field holds one in-flight request, and starting a new one through that field
 * cancels the previous one.
 */
package com.telveria.creditcard.view

import android.graphics.Color
import android.widget.Toast

import cn.priderex.authsdk.PriderexAuthSDK
import cn.priderex.authsdk.callback.AuthenticationCallBack

import com.telveria.creditcard.R
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.toast
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.AuthState
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.mgr.BaseInfoActivity
import com.bumptech.glide.Glide
import com.moxie.client.exception.MoxieException
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext
import com.moxie.client.manager.MoxieSDK
import com.moxie.client.model.MxParam
import com.moxie.client.model.TitleParams
import com.orhanobut.logger.Logger
import com.priderex.face.Config

import kotlinx.android.synthetic.main.activity_auth_result.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class AuthResultActivity : BaseActivity() {

    /**
     * Stays empty until a response with code "200" arrives, so a click made earlier matches no
     * branch and does nothing.
     */
    lateinit var taskName: String
    /**
     * Latest auth-state request; getAuthState cancels it before replacing it, so only the newest
     * response updates the views.
     */
    var data: Deferred<Data<AuthState>>? = null
    /**
     * Shared by the token fetch and the status query, so starting either one cancels whichever of
     * the two is still pending.
     */
    var dataToken: Deferred<Data<String>>? = null

    override fun layoutId(): Int = R.layout.activity_auth_result

    override fun initView() {
    }

    override fun initData() {
        taskName = ""
    }

    override fun initListener() {
        btn_submit.onClick {
            // The value comes from the server's taskName; any other string, including the empty
            // initial one, falls through without action.
            when (taskName) {
                "zhimaState" -> {
                    zhima()
                }
                "phoneState" -> {
                    operator()
                }
                "idState" -> {
                    getPriderexAuthToken()
                }
                "baseInfoState" -> {
                    baseInfo()
                }
                "html" -> {
                    // The URL is read from the "info_checking" preference, with an empty default.
                    finish()
                    startActivity<HtmlActivity>("html" to PreferenceUtils.getPreferences().getString("info_checking", ""))
                }
            }
        }
    }


    /**
     * Running this in onStart refreshes the state whenever the screen becomes visible again, such
     * as after an SDK screen closes.
     */
    override fun onStart() {
        super.onStart()
        //取得认证状况
        getAuthState()
    }

    fun getAuthState() {
        showLoading()
        // The coroutine runs on the main thread, so the views can be touched directly after await,
        // which suspends rather than blocks.
        async(UI) {
            try {
                // A cancelled earlier request ends in JobCancellationException, which is ignored
                // below; the new request hides the loading indicator.
                data?.cancelByActive()
                data = RetrofitHelper.getRetrofitService().getAuthState()
                data?.await()?.apply {
                    hideLoading()
                    // The message is shown for every response, but only code "200" changes
                    // taskName, the icon and the description.
                    toast(msg)
                    Logger.i(msg)
                    if (code == "200") {
                        taskName = this.data.taskName
                        Glide.with(this@AuthResultActivity)
                                .load(this.data.authIcon)
                                .into(iv_state)
                        tv_state_desc.text = this.data.stateDesc
                    }
                }
            } catch (e: JobCancellationException) {
                //请求被取消时不做处理
            } catch (e: Throwable) {
                // Any other failure hides the loading indicator and shows a generic network-error
                // toast.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
                toast("网络链接错误")
            }
        }
    }

    //身份证认证获取请求令牌
    fun getPriderexAuthToken() {
        async(UI) {
            try {
                dataToken?.cancelByActive()
                dataToken = RetrofitHelper.getRetrofitService().getPriderexAuthToken()
                dataToken?.await()?.apply {
                    Logger.i("获取事务结果：$msg")
                    toast(msg)
                    Logger.i(msg)
                    if (code == "200") {
                        // Inside apply, data resolves to the response's own data field, which is
                        // the token string, not the activity's field.
                        idStateAuth(data)
                    }
                }!!
            } catch (e: JobCancellationException) {
                //请求被取消时不做处理
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                toast("网络链接错误")
            }
        }
    }

    fun idStateAuth(priderexAuthToken: String) {
        // The SDK is configured on every run (id, key, context, init) before the token, the
        // colours and the callback are set.
        val priderexSDK = PriderexAuthSDK.getInstance()
        //传入appId、appKey
        priderexSDK.setAppId("YOUR_PRIDEREX_APP_ID")
        priderexSDK.setAppKey("YOUR_PRIDEREX_APP_KEY")
        priderexSDK.setContext(this)
        priderexSDK.init()
        Config.appName = "YOUR_PRIDEREX_APP_NAME"
        // The colour literals exceed Int's range and so are typed as Long; toInt keeps the same
        // ARGB bits.
        priderexSDK.setToken(priderexAuthToken).setActionTextColor(0xFF333333.toInt())
                .setActionBarBackgroundColor(0xFFFFFFFF.toInt()).setButtonBackgroundColor(0xFFEC6941.toInt())
                .setButtonTextColor(0xFFFFFFFF.toInt()).setAuthenticationCallBack(object : AuthenticationCallBack {
                    override fun onAuthenticationFailed(errorCode: Int, errorMessage: String?) {
                        // Failure opens a new AuthResultActivity, whose onStart loads the state
                        // again.
                        startActivity<AuthResultActivity>()
                    }

                    override fun onAuthenticationSuccessful() {
                        queryIdStateAuthStatus(priderexAuthToken)
                    }
                }).start()
    }

    //授权结果查询
    fun queryIdStateAuthStatus(priderexAuthToken: String) {
        showLoading()
        async(UI) {
            try {
                dataToken?.cancelByActive()
                // Reusing dataToken cancels a token fetch that may still be pending.
                dataToken = RetrofitHelper.getRetrofitService().queryImageInterpretStatus(priderexAuthToken)
                dataToken?.await()?.apply {
                    Logger.i("获取事务结果：$msg")
                    hideLoading()
                    toast(msg)
                    Logger.i(msg)
                    if (code == "200") {
                        // Success reloads the auth state, which can move taskName to the next
                        // step.
                        getAuthState()
                    }
                }!!
            } catch (e: JobCancellationException) {
                //请求被取消时不做处理
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
                load()
            }
        }
    }

    override fun load() {

    }

    //基本认证
    fun baseInfo() {
        // Finishing after the start means Back from BaseInfoActivity does not return here; onStart
        // of a new instance reloads the state instead.
        startActivity<BaseInfoActivity>()
        finish()
    }

    //运营商认证
    fun operator() {
        val mxParam = MxParam()
        // The user id is read from the "uid" preference, with an empty default.
        mxParam.setUserId(PreferenceUtils.getPreferences().getString("uid", ""))
        mxParam.setApiKey("YOUR_MOXIE_API_KEY")
        mxParam.setTaskType("carrier")
        mxParam.setTitleParams(TitleParams.Builder()
                .leftNormalImgResId(R.mipmap.ic_back)
                .backgroundColor(Color.WHITE)
                .titleColor(Color.DKGRAY)
                .build())
        MoxieSDK.getInstance().start(this, mxParam, object : MoxieCallBack() {
            override fun callback(moxieContext: MoxieContext?, callBackData: MoxieCallBackData?): Boolean {
                // zhima is started whatever callBackData holds, so the alipay task always follows
                // the carrier callback; returning false is passed back to the SDK.
                zhima()
                return false
            }

            override fun onError(moxieContext: MoxieContext?, exception: MoxieException?) {
                // On an error the exception message is toasted if there is one, and the state is
                // reloaded either way.
                super.onError(moxieContext, exception)
                exception?.let {
                    Toast.makeText(this@AuthResultActivity, exception.message, android.widget.Toast.LENGTH_SHORT).show()
                }
                getAuthState()
            }
        })
    }

    fun zhima() {
        val mxParam = MxParam()
        mxParam.setUserId(PreferenceUtils.getPreferences().getString("uid", ""))
        mxParam.setApiKey("YOUR_MOXIE_API_KEY")
        mxParam.setTaskType("alipay")
        MoxieSDK.getInstance().start(this, mxParam, object : MoxieCallBack() {
            override fun callback(moxieContext: MoxieContext?, callBackData: MoxieCallBackData?): Boolean {
                // Only code 1 counts as success; any other callback leaves this screen open.
                if (callBackData != null && callBackData.code == 1) {
                    //验证任务success
                    // The HTML page is started before finish() so the task ends on it.
                    startActivity<HtmlActivity>("html" to PreferenceUtils.getPreferences().getString("info_checking", ""))
                    finish()
                }
                return false
            }

            override fun onError(moxieContext: MoxieContext?, exception: MoxieException?) {
                super.onError(moxieContext, exception)
                exception?.let {
                    Toast.makeText(this@AuthResultActivity, exception.message, android.widget.Toast.LENGTH_SHORT).show()
                }
                // Reloading the state after an error shows whichever step the server now reports.
                getAuthState()
            }
        })
    }
}
