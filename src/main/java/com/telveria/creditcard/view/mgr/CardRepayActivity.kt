/*
 * Takes a bill from the repay button to the result screen. The button branches on flag: the card
 * path fetches repay cards and opens DialogCreditPay, and the loan path fetches terms and opens
 * DialogHuanlemaPay. pay sends the payment with the SMS code and requests that code through
 * getCaptcha when it is empty; a "301" from getCaptcha leads to an image check first. pay and
 * repaySysLoan share submit. Each request kind keeps its own Deferred, and that Deferred is
 * cancelled before a new request of that kind; the JobCancellationException this raises is
 * ignored. A "302" from submit starts the carrier and then the alipay check, at most once per
 * screen. Success dismisses every dialog and opens RepayResultActivity.
 */
package com.telveria.creditcard.view.mgr

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Bank
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.RepayCardInfo
import com.telveria.creditcard.bean.RepayHLMInfo
import com.telveria.creditcard.bean.RepayResult
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.dialog.DialogCreditPay
import com.telveria.creditcard.dialog.DialogHLMCaptcha
import com.telveria.creditcard.dialog.DialogHuanlemaPay
import com.telveria.creditcard.dialog.DialogVerify
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity
import com.telveria.creditcard.view.LoginActivity
import com.bumptech.glide.Glide
import com.moxie.client.exception.MoxieException
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext
import com.moxie.client.manager.MoxieSDK
import com.moxie.client.model.MxParam
import com.moxie.client.model.TitleParams
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_card_repay.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivity

/**
 * 还款界面. Flag "card" repays a credit card bill from a debit card (type "0") or through the
 * system loan (type "1"); flag "huanlema" repays a loan bill with the term picked in
 * DialogHuanlemaPay. Both payments need the SMS code.
 */
class CardRepayActivity : BaseActivity() {

    // Image check (used by loadImageCode)
    var imageData: Deferred<Data<String>>? = null
    /**
     * Dismissed and cleared once getCaptcha gets "200".
     */
    var dialogVerify: DialogVerify? = null

    /**
     * Each Deferred below is kept so that a repeat of the same request cancels the one still
     * running.
     */
    var cardInfoData: Deferred<Data<RepayCardInfo>>? = null
    var hlmData: Deferred<Data<RepayHLMInfo>>? = null
    var captchaData: Deferred<Data<String>>? = null
    var payData: Deferred<Data<RepayResult>>? = null

    /**
     * These three come from the intent extras; a missing extra becomes "", so the compares and
     * request parameters never see null.
     */
    var flag = ""
    var billId = ""
    var repayNumber = ""

    /** The card chosen in DialogCreditPay and the loan term shown in DialogHuanlemaPay. */
    var bank: Bank? = null
    /**
     * Set from every successful loadHLMInfo and sent with repayHLM, so the loan is paid with the
     * term the dialog last showed.
     */
    var loanDay = ""
    /** The carrier and alipay tasks run once per screen, so a server still answering "302" can't loop. */
    var identityRun = false

    /**
     * The dialogs are kept so showResult can close them all and getCaptcha can tell whether the
     * code dialog is already open.
     */
    var creditPayDialog: DialogCreditPay? = null
    var hlmPayDialog: DialogHuanlemaPay? = null
    var captchaBuilder: DialogHLMCaptcha.Builder? = null
    var captchaDialog: DialogHLMCaptcha? = null

    override fun layoutId(): Int = R.layout.activity_card_repay

    override fun initData() {
        flag = intent.getStringExtra("flag") ?: ""
        billId = intent.getStringExtra("billId") ?: ""
        repayNumber = intent.getStringExtra("repayNumber") ?: ""
    }

    /**
     * The loan path shows the detail link only when an "h5url" extra is present, and the card path
     * fills in the card's logo, bank, number and holder.
     */
    override fun initView() {
        tv_repay_number.text = repayNumber
        tv_repay_day.text = "还款日 " + (intent.getStringExtra("repayDay") ?: "")
        if (flag == "huanlema") {
            tv_title.text = "借款还款"
            tv_bank_name.text = "借款"
            if (!intent.getStringExtra("h5url").isNullOrEmpty()) tv_detail.visibility = View.VISIBLE
        } else {
            Glide.with(this).load(intent.getStringExtra("bankLogo")).into(iv_bank_logo)
            tv_bank_name.text = intent.getStringExtra("bankName")
            tv_card_number.text = intent.getStringExtra("cardNumber")
            tv_user_name.text = intent.getStringExtra("userName")
        }
    }

    override fun initListener() {
        iv_back.onClick { finish() }
        tv_detail.onClick { startActivity<HtmlActivity>("html" to intent.getStringExtra("h5url")) }
        btn_repay.onClick {
            // The loan path starts with "" for the default term and no view, so loadHLMInfo opens
            // a new dialog rather than refilling one.
            if (flag == "huanlema") loadHLMInfo("", null) else loadCardInfo()
        }
    }

    override fun load() {
    }

    /** Asks for the user's repay cards; none offers to add a debit card, several are picked from. */
    fun loadCardInfo() {
        showLoading()
        async(UI) {
            try {
                cardInfoData?.cancelByActive()
                cardInfoData = RetrofitHelper.retrofitService.getRepayCardInfo(billId)
                val result = cardInfoData?.await()
                hideLoading()
                // hideLoading runs before this check, so the loading view closes even when there
                // is no result.
                if (result == null) return@async
                when (result.code) {
                    "200" -> {
                        val list = result.data.bankList
                        // One card goes straight to the dialog. Two cards are listed as "bankName
                        // bankAccount" strings, and the index picked maps back to the same place
                        // in list.
                        when (list.size) {
                            0 -> showCreditPay(null)
                            1 -> showCreditPay(list[0])
                            else -> selector("选择付款方式", list.map { bank -> bankText(bank) }) { _, i -> showCreditPay(list[i]) }
                        }
                    }
                    "403" -> startActivity<LoginActivity>()
                    else -> toast(this@CardRepayActivity, result.msg)
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                // Every failure other than cancellation goes to onNetError.
                onNetError(e)
            }
        }
    }

    /**
     * Joins the bank name and account with one space; the same text is shown in the selector and
     * in the dialog.
     */
    private fun bankText(bank: Bank) = "${bank.bankName} ${bank.bankAccount}"

    private fun showCreditPay(bank: Bank?) {
        // Stored so pay can send this card's repayBankCardId; with no card, pay sends "".
        this.bank = bank
        val builder = DialogCreditPay.Builder(this)
        if (bank == null) {
            // With no card, the dialog shows only the amount and hides the bank row.
            builder.setNumber(repayNumber).isShowBank(false)
        } else {
            builder.setBankInfo(bank.bankLogo, bankText(bank), repayNumber, bank.type)
        }
        creditPayDialog = builder.create()
        creditPayDialog!!.show()
    }

    /**
     * Loads the loan terms for [day] ("" for the default term): with no view it opens
     * DialogHuanlemaPay, otherwise it refills that dialog's views.
     */
    fun loadHLMInfo(day: String, view: View?) {
        showLoading()
        async(UI) {
            try {
                hlmData?.cancelByActive()
                hlmData = RetrofitHelper.retrofitService.getRepayHLMInfo(billId, day)
                val result = hlmData?.await()
                hideLoading()
                if (result == null) return@async
                when (result.code) {
                    "200" -> {
                        val info = result.data
                        // Kept for pay, so the term sent is the one the user last saw.
                        loanDay = info.loanDay
                        if (view == null) {
                            hlmPayDialog = DialogHuanlemaPay.Builder(this@CardRepayActivity).setData(info).create()
                            hlmPayDialog!!.show()
                        } else {
                            // Refills the open dialog in place: the views are looked up in the
                            // view passed in, which must hold these ids.
                            view.findViewById<TextView>(R.id.tv_loan_day).text = info.loanDay
                            view.findViewById<TextView>(R.id.tv_pay_number).text = info.amount
                            // Formats rate and interest for display, e.g. a borrowRate of "x"
                            // shows as "利息（x）" and an interest of "12" as "12元".
                            view.findViewById<TextView>(R.id.tv_borrow_rate).text = "利息（${info.borrowRate}）"
                            view.findViewById<TextView>(R.id.tv_interest).text = "${info.interest}元"
                            view.findViewById<TextView>(R.id.tv_service_fee).text = info.serviceFee
                            view.findViewById<TextView>(R.id.tv_total_money).text = info.totalMoney
                        }
                    }
                    "403" -> startActivity<LoginActivity>()
                    else -> toast(this@CardRepayActivity, result.msg)
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                onNetError(e)
            }
        }
    }

    /**
     * Reached when getCaptcha gets "301": shows the loading view, then runs loadImageCode in a UI
     * coroutine.
     */
    fun getImageCode() {
        showLoading()
        async(UI) {
            loadImageCode(this@CardRepayActivity)
        }
    }

    /** Sends the payment SMS code; "301" asks for the image check first. */
    fun getCaptcha(imageCode: String) {
        showLoading()
        async(UI) {
            try {
                captchaData?.cancelByActive()
                captchaData = RetrofitHelper.retrofitService.getRepayCaptcha(imageCode)
                val result = captchaData?.await()
                hideLoading()
                if (result == null) return@async
                // The server message is shown for every code, success included; codes other than
                // those below do nothing more.
                toast(this@CardRepayActivity, result.msg)
                when (result.code) {
                    "200" -> {
                        // A successful send closes the image check, if one was open.
                        dialogVerify?.dismiss()
                        dialogVerify = null
                        // A resend from the open code dialog only restarts its countdown
                        if (captchaDialog?.isShowing == true) {
                            captchaBuilder?.startTimer()
                        } else {
                            // A new builder is kept with each new dialog, so a later resend
                            // restarts the timer of the dialog actually shown.
                            captchaBuilder = DialogHLMCaptcha.Builder(this@CardRepayActivity)
                            captchaDialog = captchaBuilder!!.create()
                            captchaDialog!!.show()
                        }
                    }
                    "301" -> getImageCode()
                    "403" -> startActivity<LoginActivity>()
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                onNetError(e)
            }
        }
    }

    /** Pays the bill with the SMS code; without one the code is requested first. */
    fun pay(captcha: String) {
        if (captcha.isEmpty()) {
            // "" sends no image code; the server can answer "301" to ask for one.
            getCaptcha("")
            return
        }
        submit {
            // Both the loan and card calls carry the SMS code. The card call sends the selected
            // card's id, or "" when no card was chosen.
            if (flag == "huanlema") RetrofitHelper.retrofitService.repayHLM(billId, loanDay, captcha)
            else RetrofitHelper.retrofitService.repayCard(billId, bank?.repayBankCardId ?: "", captcha)
        }
    }

    /** Repays the card bill through the system loan; "302" means the carrier and alipay checks are due. */
    fun repaySysLoan() {
        submit { RetrofitHelper.retrofitService.repaySysLoan(billId) }
    }

    /**
     * The request is built inside the coroutine's try, so a failure while starting the call
     * reaches onNetError like a failed response.
     */
    private fun submit(request: () -> Deferred<Data<RepayResult>>) {
        showLoading()
        async(UI) {
            try {
                payData?.cancelByActive()
                payData = request()
                val result = payData?.await()
                hideLoading()
                if (result == null) return@async
                when (result.code) {
                    "200" -> showResult(result.data)
                    "403" -> startActivity<LoginActivity>()
                    "302" -> {
                        toast(this@CardRepayActivity, result.msg)
                        // identityRun stays true for the life of this screen, so a later "302"
                        // only shows the message.
                        if (!identityRun) {
                            identityRun = true
                            operator()
                        }
                    }
                    else -> toast(this@CardRepayActivity, result.msg)
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                onNetError(e)
            }
        }
    }

    private fun showResult(result: RepayResult) {
        // Every dialog is closed before leaving, whichever path paid.
        creditPayDialog?.dismiss()
        hlmPayDialog?.dismiss()
        captchaDialog?.dismiss()
        // Passes display strings, e.g. repayInfo is "bankName(bankAccount) realName" and payInfo
        // is "payBankName(payBankAccount)".
        startActivity<RepayResultActivity>(
                "type" to result.message,
                "repayInfo" to "${result.bankName}(${result.bankAccount}) ${result.realName}",
                "payInfo" to "${result.payBankName}(${result.payBankAccount})",
                "money" to result.money,
                "payTime" to result.payTime)
        // Closing this screen means back leads past the bill that was just paid.
        finish()
    }

    /**
     * Shared by every request: it logs the error, hides the loading view and shows the network
     * message.
     */
    private fun onNetError(e: Throwable) {
        e.printStackTrace()
        Logger.i(e.message ?: e.toString())
        hideLoading()
        toast(this, "请检查网络")
    }

    /** 运营商认证; CardRepayActivityOperator goes on to zhima() once it is done. */
    fun operator() {
        val mxParam = MxParam()
        // The uid saved in preferences, or "" when none is stored; PreferenceUtils.preferences
        // must be set before this runs.
        mxParam.setUserId(PreferenceUtils.preferences.getString("uid", ""))
        mxParam.setApiKey("YOUR_MOXIE_API_KEY")
        mxParam.setTaskType("carrier")
        mxParam.setTitleParams(TitleParams.Builder()
                .leftNormalImgResId(R.mipmap.ic_back)
                .backgroundColor(Color.WHITE)
                .titleColor(Color.DKGRAY)
                .build())
        // CardRepayActivityOperator gets this activity so it can call zhima when the carrier task
        // ends.
        MoxieSDK.getInstance().start(this, mxParam, CardRepayActivityOperator(this))
    }

    /** 支付宝认证; when it succeeds the system-loan repayment is sent again. */
    fun zhima() {
        // The operator callback calls this from a background coroutine
        runOnUiThread {
            val mxParam = MxParam()
            mxParam.setUserId(PreferenceUtils.preferences.getString("uid", ""))
            mxParam.setApiKey("YOUR_MOXIE_API_KEY")
            mxParam.setTaskType("alipay")
            MoxieSDK.getInstance().start(this, mxParam, object : MoxieCallBack() {
                override fun callback(context: MoxieContext?, data: MoxieCallBackData?): Boolean {
                    // Only a callback code of 1 counts as success and sends the system-loan
                    // repayment again, on the UI thread. Other codes leave the screen as it is.
                    if (data != null && data.code == 1) {
                        runOnUiThread { repaySysLoan() }
                    }
                    return false
                }

                override fun onError(context: MoxieContext?, e: MoxieException?) {
                    super.onError(context, e)
                    // Errors come back off the UI thread, so the loading view and message are
                    // handled on it.
                    runOnUiThread {
                        hideLoading()
                        if (e != null) toast(this@CardRepayActivity, e.message ?: "")
                    }
                }
            })
        }
    }
}
