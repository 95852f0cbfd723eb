/*
 * Collects a credit card's holder name, card number, ID number, bill number and statement and
 * repayment dates, and submits them through bindCreditCard. Intent extras prefill the dates and
 * bill number, and a non-empty billNumber switches the screen to its completion mode. The card
 * number field is regrouped in fours and, once 8 digits are typed, triggers a bank lookup that
 * sets bankCode or falls back to BankListActivity, whose answer returns in onActivityResult with
 * request code 1. Each network call is kept in a Deferred field so that a newer call cancels the
 * previous one.
 */
package com.telveria.creditcard.view.mgr

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Bank
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.view.bank.BankListActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_edit_bills.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * @ name：完善银行卡信息
 */


class EditBillsActivity : BaseActivity() {
    override fun initData() {

    }

    override fun load() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_bills
    }

    override fun initView() {
        // Missing extras give null, which leaves the fields empty.
        tv_bill_day.text = intent.getStringExtra("billDay")
        tv_bill_month.text = intent.getStringExtra("billMonth")
        tv_repay_month.text = intent.getStringExtra("repayMonth")
        tv_repay_day.text = intent.getStringExtra("repayDay")
        et_repay_number.setText(intent.getStringExtra("billNumber"))
        // A non-empty billNumber changes the title and hides llayout_is_bind.
        if (intent.getStringExtra("billNumber") != null && intent.getStringExtra("billNumber").isNotEmpty()) {
            titleBar.text = "完善信用卡信息"
            llayout_is_bind.visibility = View.GONE
        }
    }

    override fun initListener() {
        btn_submit.onClick {
            // hideLoading is called in bindCreditCard once the request returns or fails with an
            // error other than cancellation.
            showLoading()
            bindCreditCard()
        }
        //监听身份证号变化
        et_card_id.addTextChangedListener(idWatcher)
        //监听银行卡号变化
        et_bank_number.addTextChangedListener(watcher)
        //客制化账单日
        tv_bill.onClick {
            // Month and day are picked in two chained dialogs. The date row appears and tv_bill
            // hides only after a day is chosen, so dismissing the day dialog keeps the new month
            // but leaves the row hidden.
            selector("选择月份", month) { _, i ->
                tv_bill_month.text = month[i]
                selector("选择账单日", day) { dialog, i ->
                    tv_bill_day.text = day[i]
                    llayout_bill_date.visibility = View.VISIBLE
                    tv_bill.visibility = View.GONE
                }
            }
        }
        // Once the row is visible, tapping the month picks the month and then the day again.
        // Tapping the day changes only the day.
        tv_bill_month.onClick {
            selector("选择月份", month) { _, i ->
                tv_bill_month.text = month[i]
                selector("选择账单日", day) { dialog, i ->
                    tv_bill_day.text = day[i]
                }
            }
        }
        tv_bill_day.onClick {
            selector("选择账单日", day) { dialog, i ->
                tv_bill_day.text = day[i]
            }
        }
        //客制化还款日
        tv_repay.onClick {
            // The repayment date uses the same two-step flow as the statement date, with its own
            // row and trigger.
            selector("选择月份", month) { _, i ->
                tv_repay_month.text = month[i]
                selector("选择还款日", day) { _, i ->
                    tv_repay_day.text = day[i]
                    llayout_repay_date.visibility = View.VISIBLE
                    tv_repay.visibility = View.GONE
                }
            }
        }
        tv_repay_month.onClick {
            selector("选择月份", month) { _, i ->
                tv_repay_month.text = month[i]
                selector("选择账单日", day) { _, i ->
                    tv_repay_day.text = day[i]
                }
            }
        }
        tv_repay_day.onClick {
            selector("选择账单日", day) { _, i ->
                tv_repay_day.text = day[i]
            }
        }
    }

    /**
     * These hold the in-flight lookup and bind calls so a repeated call can cancel the earlier
     * one.
     */
    var bankInfo: Deferred<Data<Bank>>? = null
    var data: Deferred<Data<String>>? = null
    /**
     * Stays empty until a lookup succeeds or a bank is picked, and is sent to bindCreditCard in
     * whatever state it is in.
     */
    var bankCode = ""
    fun getBankName(bankNumber: String) {
        async(UI) {
            try {
                // Cancelling the previous lookup makes its coroutine throw
                // JobCancellationException, which is caught below and ignored.
                bankInfo?.cancelByActive()
                bankInfo = RetrofitHelper.retrofitService.querySysBankByAccount(bankNumber)
                val info = bankInfo!!.await()
                if (info.code == "200") {
                    Logger.i(info.msg)
                    tv_bank_name.text = info.data.bankName
                    bankCode = info.data.bankCode
                } else {
                    toast(this@EditBillsActivity, info.msg)
                    tv_bank_name.text = "选择银行"
                    bankCode = ""
                    // On a rejected lookup the bank name becomes a tap target for
                    // BankListActivity. It passes the bankCode that was just cleared.
                    tv_bank_name.onClick {
                        startActivityForResult<BankListActivity>(1, "bankCode" to bankCode)
                    }
                }
            } catch (e: JobCancellationException) {

            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                // On a network error the picker is enabled too, but bankCode keeps whatever value
                // it had before.
                tv_bank_name.onClick {
                    startActivityForResult<BankListActivity>(1, "bankCode" to bankCode)
                }
            }
        }
    }

    fun bindCreditCard() {
        async(UI) {
            try {
                data?.cancelByActive()
                // Spaces are stripped because the watchers insert them for display. The last
                // argument is "2" when a billDay extra was passed and "1" otherwise.
                data = RetrofitHelper.retrofitService.bindCreditCard(
                        et_name.text.toString(),
                        et_bank_number.text.toString().replace(" ", ""),
                        et_card_id.text.toString().replace(" ", ""),
                        bankCode,
                        et_repay_number.text.toString(),
                        tv_bill_month.text.toString(),
                        tv_bill_day.text.toString(),
                        tv_repay_month.text.toString(),
                        tv_repay_day.text.toString(),
                        if (intent.getStringExtra("billDay") != null && intent.getStringExtra("billDay").isNotEmpty()) "2" else "1")
                val result = data!!.await()
                Logger.i(result.msg)
                toast(this@EditBillsActivity, result.msg)
                hideLoading()
                // Only code "200" closes the screen. Any other result just shows its message and
                // leaves the form open.
                if (result.code == "200") {
                    finish()
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
                hideLoading()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the picker launches in getBankName. An OK result must carry
        // bankCode, or the !! throws.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            tv_bank_name.text = data?.getStringExtra("bankName")
            bankCode = data?.getStringExtra("bankCode")!!
        }
    }

    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The length includes the grouping space. For example, typing the 8th digit makes
            // "1234 5678" (9 characters), so "12345678" is looked up.
            if (s.toString().length == 9) {
                getBankName(s.toString().replace(" ", ""))
            }
            //去除输入框空格
            val sNoSpace = s.toString().trim { it <= ' ' }.replace(" ", "")
            var builder = ""
            if (sNoSpace.length >= 4) {
                // The listener is detached while setText runs so the rewrite does not re-enter
                // afterTextChanged. It is then reattached, and the cursor is moved to the end.
                et_bank_number.removeTextChangedListener(this)
                //循环 每隔4位首尾添加空格
                for (i in sNoSpace.indices) {
                    builder += sNoSpace[i]
                    // For example, "123456789" becomes "1234 5678 9".
                    if ((i + 1) % 4 == 0) builder += " "
                }
                // When the digit count is a multiple of 4, the trailing space is dropped, so
                // "12345678" stays "1234 5678".
                if (builder.endsWith(" ")) builder = builder.substring(0, builder.length - 1)
                et_bank_number.setText(builder)
                et_bank_number.addTextChangedListener(this)
                et_bank_number.setSelection(et_bank_number.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
    private val idWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val digits = s.toString().replace(" ", "")
            var builder = ""
            // Fewer than 4 characters are left as typed. Anything longer is rebuilt without spaces
            // and regrouped.
            if (digits.length >= 4) {
                et_card_id.removeTextChangedListener(this)

                //按 6-8-4 位分组添加空格
                for (i in digits.indices) {
                    builder += digits[i]
                    // Spaces go after index 5 and index 13, so "110101199001011234" becomes
                    // "110101 19900101 1234".
                    if (i == 5) builder += " "
                    if (i == 13) builder += " "
                }
                if (builder.endsWith(" ")) builder = builder.substring(0, builder.length - 1)
                et_card_id.setText(builder)
                et_card_id.addTextChangedListener(this)
                et_card_id.setSelection(et_card_id.text.toString().length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    companion object {
        /**
         * These lists are shared by every picker and instance. Days run only from 1 to 28, so
         * later dates cannot be picked.
         */
        var month = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")
        var day = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28")
    }
}
