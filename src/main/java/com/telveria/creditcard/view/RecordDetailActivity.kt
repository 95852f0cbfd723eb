/*
 * Shows one repayment record's details, read entirely from string extras on the launching intent,
 * and lets the user open linked HTML content. initData fills the text views, the bank logo and the
 * status label. It also picks between a detail panel and an error panel. initListener starts
 * HtmlActivity when the HTML text is tapped.
 */
package com.telveria.creditcard.view

import android.text.TextUtils
import android.view.View
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_record_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class RecordDetailActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_record_detail
    override fun initView() {
    }

    override fun initData() {
        tv_pay_name.text = intent.getStringExtra("payName")
        tv_pay_time.text = intent.getStringExtra("payTime")
        tv_pay_time2.text = intent.getStringExtra("payTime")
        tv_repay_time.text = intent.getStringExtra("repayTime")
        tv_pay_to_from.text = intent.getStringExtra("payToFrom")
        tv_pay_number.text = intent.getStringExtra("payNumber")
        tv_pay_to.text = intent.getStringExtra("payTo")
        tv_html.text = intent.getStringExtra("htmlDesc")
        Glide.with(this)
                .load(intent.getStringExtra("bankLogo"))
                .into(iv_logo)
        // A null or empty "errorMsg" keeps the detail panel visible, and any other value shows the
        // error panel with that text.
        if (TextUtils.isEmpty(intent.getStringExtra("errorMsg"))) {
            llayout_detail.visibility = View.VISIBLE
            llayout_error.visibility = View.GONE
        } else {
            llayout_detail.visibility = View.GONE
            llayout_error.visibility = View.VISIBLE
            tv_err_msg.text = intent.getStringExtra("errorMsg")
        }
        // Only the codes "0", "1" and "2" set a colored status label. A null or unknown state
        // leaves tv_state as the layout defines it.
        when (intent.getStringExtra("state")) {
            "0" -> {
                // The ARGB literal exceeds Int.MAX_VALUE, so Kotlin types it as Long, and toInt()
                // keeps its bits as the color int.
                tv_state.textColor = 0xff6CC210.toInt()
                tv_state.text = "还款中"
            }
            "1" -> {
                tv_state.textColor = 0xff6CC210.toInt()
                tv_state.text = "还款成功"
            }
            "2" -> {
                tv_state.textColor = 0xffD0021B.toInt()
                tv_state.text = "还款失败"
            }
        }
    }

    override fun initListener() {
        tv_html.onClick {
            // The link target is the "html" extra, not "htmlDesc", which only supplies the visible
            // text. Tapping does nothing when "html" is null or empty.
            if (intent.getStringExtra("html") != null && intent.getStringExtra("html").isNotEmpty()) {
                startActivity<HtmlActivity>("html" to intent.getStringExtra("html"))
            }
        }
    }

    override fun load() {
    }
}
