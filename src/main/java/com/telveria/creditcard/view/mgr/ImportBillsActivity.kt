/*
 * Screen offering three ways to add bills: open the edit screen, compose an SMS, or run the Moxie
 * SDK email task. All behaviour is set up in initListener, and the other lifecycle hooks do
 * nothing. The SMS path checks the SEND_SMS permission, then sends an ACTION_SENDTO intent whose
 * number and body come from the launching intent's "to" and "msg" extras. The email path builds an
 * MxParam from the stored uid and starts the SDK; its callback shows any message and closes this
 * screen.
 */
package com.telveria.creditcard.view.mgr

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.PreferenceUtils
import com.moxie.client.exception.MoxieException
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext
import com.moxie.client.manager.MoxieSDK
import com.moxie.client.model.MxParam
import com.moxie.client.model.TitleParams
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_import_bills.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

/**
 * 导入账单
 */
class ImportBillsActivity : BaseActivity() {

    /**
     * Layout whose views (tv_edit_bills, tv_sms_bills, tv_email_bills) are reached through the
     * synthetic import.
     */
    override fun layoutId() = R.layout.activity_import_bills

    override fun initView() {

    }

    override fun initData() {

    }

    override fun load() {

    }

    override fun initListener() {

        tv_edit_bills.onClick {
            // Finishing first removes this screen from the back stack, so Back from the edit
            // screen skips it.
            finish()
            startActivity<EditBillsActivity>()
        }
        tv_sms_bills.onClick {
            EasyPermissions.requestPermissions(this@ImportBillsActivity, "还了吗应用需要以下权限，请允许", 0, Manifest.permission.SEND_SMS)

            // requestPermissions returns without waiting for the user, so this check sees the
            // permission state from before this tap's prompt.
            val smsNotGranted = !EasyPermissions.hasPermissions(this@ImportBillsActivity, Manifest.permission.SEND_SMS)
            if (smsNotGranted) {
                EasyPermissions.requestPermissions(this@ImportBillsActivity, "需要访问通讯录", 1,
                        Manifest.permission.SEND_SMS)
            } else {
                //此处设置了短信接收的电话号码和短信内容
                val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra("to")))
                // The sms_body extra pre-fills the message text in the SMS app that handles the
                // smsto: URI.
                smsIntent.putExtra("sms_body", intent.getStringExtra("msg"))
                startActivity(smsIntent)
            }
        }
        tv_email_bills.onClick {
            // When no uid is stored, the user id is empty and the SDK reports an error.
            val userId = PreferenceUtils.preferences.getString("uid", "")

            val param = MxParam()
            param.userId = userId
            param.apiKey = "YOUR_MOXIE_API_KEY"
            // Task type "email" selects the SDK's mailbox import flow.
            param.taskType = "email"
            param.loadingViewText = "验证过程中不会浪费您任何流量\\n请稍等片刻"
            // Title bar styling for the SDK screens: back icon, white background and dark grey
            // title.
            param.titleParams = TitleParams.Builder().leftNormalImgResId(R.mipmap.ic_back).backgroundColor(Color.WHITE).titleColor(Color.DKGRAY).build()
            MoxieSDK.getInstance().start(this@ImportBillsActivity, param, object : MoxieCallBack() {
                override fun callback(context: MoxieContext?, callbackData: MoxieCallBackData?): Boolean {
                    if (callbackData != null && !TextUtils.isEmpty(callbackData.message)) {
                        toast(this@ImportBillsActivity, callbackData.message!!)
                    }
                    Logger.i("魔蝎 code = ${callbackData!!.message},result = ${callbackData.appendResult}")
                    // Any completion callback closes this screen, whether or not a message was
                    // shown.
                    finish()
                    return super.callback(context, callbackData)
                }


                // Errors only show a toast and leave this screen open, unlike callback, which
                // finishes it.
                override fun onError(context: MoxieContext?, exception: MoxieException?) {
                    super.onError(context, exception)
                    if (exception != null && !TextUtils.isEmpty(exception.message)) {
                        toast(this@ImportBillsActivity, exception.message!!)
                    }
                }


            })
        }
    }
}
