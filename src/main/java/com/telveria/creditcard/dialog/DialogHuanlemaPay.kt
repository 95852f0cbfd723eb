/*
 * Builds and shows a bottom-anchored, full-width dialog that displays one RepayHLMInfo. The
 * Builder inflates the layout, fills its text views from the data and wires the clicks, which call
 * back into CardRepayActivity. The context passed to the Builder must therefore be a
 * CardRepayActivity for those clicks to work.
 */
package com.telveria.creditcard.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.RepayHLMInfo
import com.telveria.creditcard.view.mgr.CardRepayActivity
import org.jetbrains.anko.selector
import org.jetbrains.anko.sdk25.coroutines.onClick

class DialogHuanlemaPay(context: Context?, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Window attributes are changed after super.show(), so the dialog sits at the bottom and spans
     * the full width; zero decor padding lets the content reach the screen edges.
     */
    override fun show() {
        super.show()

        val dialogWindow = window

        val attributes = dialogWindow!!.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.decorView.setPadding(0, 0, 0, 0)

        window!!.attributes = attributes
    }

    class Builder(private val mContext: Context) {

        /**
         * Assigned only inside create(), so calling getView() before create() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var dialogLayoutView: View

        private var data: RepayHLMInfo? = null

        /**
         * Must be called before create(), because create() reads the data once and a later call
         * does not rebind the views.
         */
        fun setData(data: RepayHLMInfo): Builder {
            this.data = data
            return this
        }

        fun getView(): View {
            return dialogLayoutView
        }

        fun create(): DialogHuanlemaPay {
            val dialog = DialogHuanlemaPay(mContext, R.style.dialogStyle)
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_huanlema_pay, null)
            dialogLayoutView = layout

            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val dismiss = layout.findViewById<ImageView>(R.id.iv_dismiss)
            dismiss.onClick { dialog.dismiss() }

            val pay = layout.findViewById<TextView>(R.id.tv_pay)
            // The click casts mContext, so a context that is not a CardRepayActivity throws
            // ClassCastException when tapped.
            pay.onClick {
                (mContext as CardRepayActivity).getCaptcha("")
            }

            // With no data, the views keep their layout defaults and the loan-day view gets no
            // click handler.
            if (data != null) {
                val loanDay = layout.findViewById<TextView>(R.id.tv_loan_day)
                loanDay.text = data?.loanDay

                val payNumber = layout.findViewById<TextView>(R.id.tv_pay_number)
                payNumber.text = data?.amount

                val borrowRate = layout.findViewById<TextView>(R.id.tv_borrow_rate)
                borrowRate.text = "利息（${data?.borrowRate}）"

                val interest = layout.findViewById<TextView>(R.id.tv_interest)
                // For example, an interest of "12.5" displays as "12.5元".
                interest.text = "${data?.interest}元"

                val serviceFee = layout.findViewById<TextView>(R.id.tv_service_fee)
                serviceFee.text = data?.serviceFee

                val totalMoney = layout.findViewById<TextView>(R.id.tv_total_money)
                totalMoney.text = data?.totalMoney

                // Let the user pick a loan term from the comma-separated grades and reload the info for it
                loanDay.onClick {
                    // For example, "7,14" gives ["7","14"]; picking index 1 passes "14" and this
                    // layout to loadHLMInfo.
                    val grades = data!!.borrowDayGrads.split(",")
                    mContext.selector("选择期数", grades, { _, index ->
                        (mContext as CardRepayActivity).loadHLMInfo(data!!.borrowDayGrads.split(",")[index], layout)
                    })
                }
            }

            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(true)

            return dialog
        }
    }
}
