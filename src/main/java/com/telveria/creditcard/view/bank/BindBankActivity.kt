/*
 * Runs the screen for binding a debit card from a name, ID number, card number, phone number and
 * bank. Text watchers regroup the three number fields with spaces as the user types, and the card
 * watcher starts a bank lookup that fills bankCode or lets the user pick a bank from
 * BankListActivity. Getting a code stores the returned tradeNo and starts a 60-second countdown,
 * and submitting sends tradeNo with the field values, spaces removed, and the typed code. Each
 * request is kept in a Deferred field, passed through cancelByActive before it is replaced, and
 * awaited on the UI context.
 */
package com.telveria.creditcard.view.bank

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Bank
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.view.LoginActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_bind_bank.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 绑定储蓄卡
 */
class BindBankActivity : BaseActivity() {

    /**
     * Pending request for the verification code, replaced on each tap of tv_get_captcha.
     */
    var dataCaptcha: Deferred<Data<String>>? = null
    /**
     * Pending bind request; tradeNo from the code reply goes into it.
     */
    var data: Deferred<Data<String>>? = null

    /**
     * Assigned only when a code request returns "200"; btn_submit reads it.
     */
    lateinit var tradeNo: String
    /**
     * Empty means no bank is known yet, and the code button refuses to proceed. It is set by a
     * successful lookup or by onActivityResult, and cleared when a lookup fails.
     */
    var bankCode: String = ""
    var bankInfo: Deferred<Data<Bank>>? = null

    override fun layoutId() = R.layout.activity_bind_bank

    override fun initView() {

    }

    override fun initListener() {
        et_id.addTextChangedListener(idWatcher)
        et_bank_card_id.addTextChangedListener(watcher)
        et_phone.addTextChangedListener(phoneWatcher)

        tv_get_captcha.onClick {
            // bankCode is checked here too, so a failed or unfinished bank lookup blocks the
            // request until a bank is chosen.
            if (TextUtils.isEmpty(et_name.text) || TextUtils.isEmpty(et_id.text) || TextUtils.isEmpty(et_bank_card_id.text) || TextUtils.isEmpty(et_phone.text) || TextUtils.isEmpty(bankCode)) {
                toast(this@BindBankActivity, "请完善信息")
                return@onClick
            }
            showLoading()
            // The UI context lets the views be read and updated directly after await.
            async(UI) {
                try {
                    dataCaptcha?.cancelByActive()
                    //绑定储蓄卡获取验证码
                    dataCaptcha = RetrofitHelper.retrofitService.bindBank(et_name.text.toString(), et_id.text.toString().replace(" ", ""), et_bank_card_id.text.toString().replace(" ", ""), et_phone.text.toString().replace(" ", ""), bankCode)
                    val result = dataCaptcha?.await()
                    hideLoading()
                    result?.let {
                        Logger.i(it.msg)
                        toast(this@BindBankActivity, it.msg)
                        when (it.code) {
                        //通讯成功
                            "200" -> {
                                // A "200" reply with null data throws here. The Throwable branch
                                // below catches it and shows the busy toast, so the timer does not
                                // start.
                                tradeNo = it.data!!
                                //启动定时器
                                startTimer()
                            }

                            "403" -> {
                                // The login screen is opened on top, and this activity stays in
                                // the stack.
                                startActivity<LoginActivity>()
                            }
                        }
                    }
                } catch (e: JobCancellationException) {
                    // a cancelled request is ignored
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Logger.i(e.message ?: "")
                    toast(this@BindBankActivity, "网络繁忙")
                    hideLoading()
                }
            }
        }

        btn_submit.onClick {
            showLoading()
            async(UI) {
                try {
                    data?.cancelByActive()
                    //绑定银行卡
                    data = RetrofitHelper.retrofitService.bindBankCard(tradeNo, et_name.text.toString(), et_bank_card_id.text.toString().replace(" ", ""), et_phone.text.toString().replace(" ", ""), bankCode, et_id.text.toString().replace(" ", ""), et_captcha.text.toString())
                    val result = data?.await()
                    hideLoading()
                    result?.let {
                        Logger.i(it.msg)
                        toast(this@BindBankActivity, it.msg)
                        when (it.code) {
                        //通讯成功
                            "200" -> {
                                // A successful bind closes the screen, returning to whichever
                                // screen opened it.
                                finish()
                            }

                            "403" -> {
                                startActivity<LoginActivity>()
                            }
                        }
                    }
                } catch (e: JobCancellationException) {
                    // a cancelled request is ignored
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Logger.i(e.message ?: "")
                    toast(this@BindBankActivity, "网络繁忙")
                    hideLoading()
                }
            }
        }
    }

    override fun initData() {}

    override fun load() {}

    //倒计时
    private val countDownTimer = object : CountDownTimer((1 * 60 * 1000).toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_captcha.text = "${(millisUntilFinished / 1000).toInt()}秒"
        }

        override fun onFinish() {
            // The button is enabled again only here, once the full minute has passed.
            tv_get_captcha.text = "重发验证码"
            tv_get_captcha.isEnabled = true
        }
    }

    /**
     * Disabling the button blocks another code request until onFinish.
     */
    fun startTimer() {
        countDownTimer.start()
        tv_get_captcha.isEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from writing to tv_get_captcha after the activity is destroyed.
        countDownTimer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one getBankName uses when it opens BankListActivity.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            tv_bank_name.text = data?.getStringExtra("bankName")
            // The picked bankCode replaces any earlier value. A result without the extra throws
            // here.
            bankCode = data?.getStringExtra("bankCode")!!
        }
    }

    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The length counts spaces and is checked on the text as typed. When the 8th digit is
            // typed, "1234 567" becomes "1234 5678" (length 9), so a lookup runs with "12345678".
            if (s.toString().length == 9) {
                getBankName(s.toString().replace(" ", ""))
            }

            val digits = s.toString().trim { it <= ' ' }.replace(" ", "")
            // Below four digits the text is left as typed.
            if (digits.length >= 4) {
                // The listener is removed so that setText below does not call this watcher again
                // in a loop.
                et_bank_card_id.removeTextChangedListener(this)
                val c: CharArray = digits.toCharArray()
                var grouped = ""
                for (i in c.indices) {
                    grouped += c[i]
                    // Adds a space after every fourth digit, e.g. "12345678901" becomes "1234 5678
                    // 901".
                    if ((i + 1) % 4 == 0) {
                        grouped += " "
                    }
                }
                // Drops the space added after a final full group, so "12345678" becomes "1234
                // 5678" and not "1234 5678 ".
                if (grouped.endsWith(" ")) {
                    grouped = grouped.substring(0, grouped.length - 1)
                }
                et_bank_card_id.setText(grouped)
                et_bank_card_id.addTextChangedListener(this)
                // setText moves the cursor to the start, so it is put back at the end.
                et_bank_card_id.setSelection(et_bank_card_id.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val idWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val idTemp = s.toString().replace(" ", "")
            if (idTemp.length >= 4) {
                et_id.removeTextChangedListener(this)
                val c: CharArray = idTemp.toCharArray()
                var idRtn = ""
                for (i in c.indices) {
                    idRtn += c[i]
                    // Spaces after the 6th and 14th characters give a 6-8-rest grouping, e.g.
                    // "110101199001011234" becomes "110101 19900101 1234".
                    if (i == 5) {
                        idRtn += " "
                    }
                    if (i == 13) {
                        idRtn += " "
                    }
                }
                // With exactly 6 or 14 characters, the added space would otherwise trail the text.
                if (idRtn.endsWith(" ")) {
                    idRtn = idRtn.substring(0, idRtn.length - 1)
                }
                et_id.setText(idRtn)

                et_id.addTextChangedListener(this)
                et_id.setSelection(et_id.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val digits = s.toString().replace(" ", "")
            if (digits.length >= 4) {
                et_phone.removeTextChangedListener(this)
                val c: CharArray = digits.toCharArray()
                var grouped = ""
                for (i in c.indices) {
                    grouped += c[i]
                    // Spaces after the 3rd and 7th digits give 3-4-4, e.g. "13800138000" becomes
                    // "138 0013 8000".
                    if (i == 2) {
                        grouped += " "
                    }
                    if (i == 6) {
                        grouped += " "
                    }
                }
                if (grouped.endsWith(" ")) {
                    grouped = grouped.substring(0, grouped.length - 1)
                }
                et_phone.setText(grouped)

                et_phone.addTextChangedListener(this)
                et_phone.setSelection(et_phone.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    //根据银行卡号获取银行名称
    fun getBankName(bankNumber: String) {
        // Each new lookup replaces the one before it, so only the latest card prefix fills the
        // bank name.
        async(UI) {
            try {
                //查询银行名称
                bankInfo?.cancelByActive()
                bankInfo = RetrofitHelper.retrofitService.querySysBankByAccount(bankNumber.replace(" ", ""))
                // A null result throws, and the catch below treats it like a network failure.
                val result = bankInfo?.await()!!
                Logger.i(result.msg)
                when (result.code) {
                //通讯成功
                    "200" -> {
                        Logger.i(result.msg)
                        tv_bank_name.text = result.data!!.bankName
                        // After the !! above, result.data is known to be non-null here.
                        bankCode = result.data.bankCode
                    }
                    else -> {
                        toast(this@BindBankActivity, result.msg)
                        tv_bank_name.text = "选择银行"
                        // Clearing bankCode makes the code button refuse to proceed until a bank
                        // is picked by hand.
                        bankCode = ""
                        // The label becomes a picker. bankCode is read when the label is clicked,
                        // so a later successful lookup or pick changes what is sent.
                        tv_bank_name.onClick {
                            val intent = Intent(this@BindBankActivity, BankListActivity::class.java)
                            intent.putExtra("bankCode", bankCode)
                            startActivityForResult(intent, 1)
                        }
                    }
                }
            } catch (e: JobCancellationException) {
                // a cancelled request is ignored
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: "")
                // This is the same fallback as a non-"200" reply, but without a toast.
                tv_bank_name.text = "选择银行"
                bankCode = ""
                tv_bank_name.onClick {
                    //选择银行
                    val intent = Intent(this@BindBankActivity, BankListActivity::class.java)
                    intent.putExtra("bankCode", bankCode)
                    startActivityForResult(intent, 1)
                }
            }
        }
    }
}
