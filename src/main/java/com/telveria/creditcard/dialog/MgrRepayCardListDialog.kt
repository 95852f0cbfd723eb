/*
 * Builds a card-list dialog. A builder collects a card list and optional width and height
 * fractions. create() then inflates the layout, binds a vertical RecyclerView to
 * DialogMgrRepayCardListAdapter with that list, and sizes the window against the display. The
 * close icon dismisses the dialog, and the add-card text starts ImportBillsActivity. Setters
 * return the builder so calls can be chained, and they must run before create(), which reads the
 * fields only once.
 */
package com.telveria.creditcard.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.DialogMgrRepayCardListAdapter
import com.telveria.creditcard.bean.CreditCard
import com.telveria.creditcard.view.mgr.ImportBillsActivity

import kotlinx.android.synthetic.main.dialog_mgr_repay_card_list.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class MgrRepayCardListDialog : Dialog {

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    class Builder(private val mContext: Context) {
        private var contentView: View? = null

        // These are fractions of the display size, where 0 means not set: create() then uses 77%
        // of the width and leaves the window height as it is.
        private var widthFraction: Float = 0f
        private var heightFraction: Float = 0f
        private var list: ArrayList<CreditCard>? = null

        @SuppressLint("InflateParams")
        fun create(): MgrRepayCardListDialog {
            val dialog = MgrRepayCardListDialog(mContext, R.style.dialogStyle)
            val view = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_mgr_repay_card_list, null)
            dialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            view.rv_card.layoutManager = LinearLayoutManager(mContext)
            view.rv_card.adapter = DialogMgrRepayCardListAdapter(list, mContext)
            view.iv_dismiss.onClick {
                dialog.dismiss()
            }
            view.tv_add_card.onClick {
                mContext.startActivity<ImportBillsActivity>()
            }
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(true)
            val window = dialog.window
            // The builder's context must be an Activity, because any other Context makes this cast
            // throw ClassCastException.
            val wm = (mContext as Activity).windowManager
            val display = wm.defaultDisplay
            val lp = window!!.attributes
            if (widthFraction != 0F) {
                lp.width = (display.width * widthFraction).toInt()
            } else {
                // For the default width, a 1080-pixel display gives 1080 * 0.77 = 831.6, which
                // toInt() truncates to 831.
                lp.width = (display.width * 0.77).toInt()
            }
            if (heightFraction != 0F) {
                lp.height = (display.height * heightFraction).toInt()
            }
            // The changed attributes must be written back before the new size applies to the
            // window.
            window.attributes = lp

            return dialog
        }

        fun addCreditCardListener(listener: DialogInterface.OnClickListener): Builder {
            return this
        }

        fun setList(list: ArrayList<CreditCard>): Builder {
            this.list = list
            return this
        }

        /**
         * 设置提示框内容
         */
        fun setContentView(v: View): Builder {
            this.contentView = v
            return this
        }

        /**
         * 设置宽度百分比
         */
        fun setWidth(v: Float): Builder {
            // For example, 0.5f on a 1080-pixel display gives 540 pixels, and 0f restores the 77%
            // default.
            this.widthFraction = v
            return this
        }

        /**
         * 设置高度百分比
         */
        fun setHeight(v: Float): Builder {
            this.heightFraction = v
            return this
        }
    }
}
