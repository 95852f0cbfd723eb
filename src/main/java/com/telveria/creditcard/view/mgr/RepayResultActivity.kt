/*
 * Shows the outcome of a repayment by copying five string extras from the launching intent into
 * text views, and closes when the back button is tapped.
 */
package com.telveria.creditcard.view.mgr

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import kotlinx.android.synthetic.main.activity_repay_result.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 还款结果界面
 */
class RepayResultActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_repay_result
    }

    override fun initView() {
    }

    override fun initData() {
        // Each key must match what the caller put; a missing extra gives null, which shows as
        // empty text.
        tv_repay_type.text = intent.getStringExtra("type")
        tv_repay_info.text = intent.getStringExtra("repayInfo")
        tv_pay_info.text = intent.getStringExtra("payInfo")
        tv_money.text = intent.getStringExtra("money")
        tv_time.text = intent.getStringExtra("payTime")
    }

    override fun initListener() {
        btn_back.onClick {
            finish()
        }
    }

    override fun load() {
    }
}
