/*
 * Builds a bottom-anchored payment dialog that shows a pay number and either a bound bank card to
 * pay with or a prompt to add a debit card. Builder collects values through chained setters, and
 * create() inflates the layout and picks one of two branches by isShowBank, which setBankInfo
 * turns on. In the card branch, tapping pay calls back into the hosting CardRepayActivity, while
 * the other branch opens BindBankActivity. show() then stretches the window across the screen
 * bottom.
 */
package com.telveria.creditcard.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.view.bank.BindBankActivity
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.bumptech.glide.Glide
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 储蓄卡、信用卡还款
 */
class DialogCreditPay(context: Context?, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Every setter returns this same Builder for chaining, and fields are read only inside
     * create(), so setter calls made after create() leave an existing dialog unchanged.
     */
    class Builder(private val mContext: Context) {

        private var number: String? = null
        /**
         * Decides the branch in create(); it is false by default, so without setBankInfo or
         * isShowBank(true) the dialog shows the add-card path.
         */
        private var isShowBank: Boolean = false
        private var bankLogo: String? = null
        private var bankInfo: String? = null
        private var type: String? = null

        fun setNumber(number: String): Builder {
            this.number = number
            return this
        }

        fun isShowBank(isShow: Boolean): Builder {
            this.isShowBank = isShow
            return this
        }

        fun addCreditCardListener(listener: DialogInterface.OnClickListener): Builder {
            return this
        }

        /**
         * Fills every field the card branch reads and forces isShowBank to true; repayNumber
         * overwrites number, so whichever of this and setNumber runs last sets the shown number.
         */
        fun setBankInfo(bankLogo: String, bankInfo: String, repayNumber: String,
                        type: String): Builder {
            this.bankLogo = bankLogo
            this.bankInfo = bankInfo
            this.number = repayNumber
            this.isShowBank = true
            this.type = type
            return this
        }

        @SuppressLint("InflateParams", "SetTextI18n")
        fun create(): DialogCreditPay {
            // mContext is reused below for Glide loading and for the pay callbacks, so the same
            // context drives the dialog and its actions.
            val dialog = DialogCreditPay(mContext, R.style.dialogStyle)
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_credit_pay, null)
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            val ivDismiss = layout.findViewById<View>(R.id.iv_dismiss)
                as ImageView
            ivDismiss.onClick {
                dialog.dismiss()
            }
            val tvPayNumber = layout.findViewById<View>(R.id.tv_pay_number) as TextView
            tvPayNumber.text = number
            // The two branches show and hide llayout_card_info and tv_add_card in opposite ways
            // and give tv_pay a different label and click action.
            if (isShowBank) {
                val llayoutCardInfo = layout.findViewById<View>(R.id.llayout_card_info) as LinearLayout
                llayoutCardInfo.visibility = View.VISIBLE
                val tvAddCard = layout.findViewById<View>(R.id.tv_add_card) as TextView
                tvAddCard.visibility = View.GONE
                val tvPay = layout.findViewById<View>(R.id.tv_pay) as TextView
                tvPay.text = "确定支付"
                val tvCardInfo = layout.findViewById<View>(R.id.tv_card_info) as TextView
                tvCardInfo.text = bankInfo
                val ivBankLogo = layout.findViewById<View>(R.id.iv_bank_logo) as ImageView
                // Glide loads bankLogo asynchronously into the logo view, with the request tied to
                // mContext.
                Glide.with(mContext).load(bankLogo).into(ivBankLogo)
                tvPay.onClick {
                    // Type "0" calls pay("") and "1" calls repaySysLoan(); any other or null type
                    // makes the tap do nothing. The cast requires that the Builder was given a
                    // CardRepayActivity, otherwise the tap throws ClassCastException. Unlike the
                    // add-card branch, this path does not dismiss the dialog.
                    when (type) {
                        "0" ->
                            (mContext as CardRepayActivity).pay("")
                        "1" ->
                            (mContext as CardRepayActivity).repaySysLoan()
                    }
                }
            } else {
                val llayoutCardInfo = layout.findViewById<View>(R.id.llayout_card_info) as LinearLayout
                llayoutCardInfo.visibility = View.GONE
                val tvAddCard = layout.findViewById<View>(R.id.tv_add_card) as TextView
                tvAddCard.visibility = View.VISIBLE
                val tvPay = layout.findViewById<View>(R.id.tv_pay) as TextView
                tvPay.text = "添加储蓄卡"
                tvPay.onClick {
                    // Dismissing right after starting BindBankActivity means the dialog is gone
                    // when the user returns.
                    mContext.startActivity<BindBankActivity>()
                    dialog.dismiss()
                }
            }
            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }
    }

    /**
     * Layout changes come after super.show(), and window!! throws if the dialog has no window.
     * Zeroing the decor padding lets MATCH_PARENT reach both screen edges, and reassigning
     * window.attributes applies the edited params.
     */
    override fun show() {
        super.show()
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = lp
    }
}
