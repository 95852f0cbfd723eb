/*
 * Binds a list of Bill records to card rows in a RecyclerView, with one row per bill plus one
 * trailing row that is inflated from the same layout but left unbound. Each bind first fills the
 * shared text fields, then picks a look from the bill: type "0" goes through its own branch, and
 * every other type is styled by billStatus. Each branch sets visibility, enabled state, colours
 * and click handlers on the row's buttons. Those buttons open CardRepayActivity or
 * EditBillsActivity through the adapter's Context, or show a dialog. Rows are recycled, so every
 * state a branch relies on has to be written again on each bind.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Bill
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.telveria.creditcard.view.mgr.EditBillsActivity
import com.bumptech.glide.Glide
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_mgr_card.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource

/**
 * Both the list and the Context may be null; binding then does nothing and the count falls back to
 * the single trailing row.
 */
class MgrCardAdapter(val items: ArrayList<Bill>?, val mContext: Context?) : RecyclerView.Adapter<MgrCardAdapter.MyHolder>() {

    /**
     * Listener kept by the adapter; it can be set directly or through setOnItemClickListener.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // This also covers the trailing row: with 3 bills, getItemCount gives 4, and position 3
        // returns here, so that row keeps the freshly inflated layout.
        if (items == null || mContext == null || position >= items.size) {
            return
        }

        val item = items[position]

        // Inside this block, synthetic view properties such as tv_bank_info resolve against the
        // row's itemView.
        with(holder.itemView) {

            // The typeface is created from the asset file on every bind, and it is applied to the
            // same view that tv_bills_number names.
            findViewById<TextView>(R.id.tv_bills_number).typeface = Typeface.createFromAsset(mContext.assets, "DIN-Regular.otf")

            tv_bank_info.text = item.bankName + item.cardNumber

            tv_bills_number.text = item.newBalance

            tv_bells.text = item.label

            tv_bills_count_down.text = item.dayCount

            tv_bills_count_down_text.text = item.dayInfo

            tv_date.text = item.day

            // A type of "0" ignores billStatus and loads logoUrl; any other type loads bankUrl and
            // is styled by the status switch below.
            if ("0" == item.type) {
                Glide.with(mContext)
                        .load(item.logoUrl)
                        .into(iv_bank_logo)

                tv_bills_number.textColorResource = R.color.colorTextDark
                tv_bills_number_txt.visibility = View.GONE
                tv_bills_number.visibility = View.VISIBLE

                btn_repay.text = "立即还款"
                btn_repay.isEnabled = true
                btn_repay.textColorResource = R.color.WHITE

                btn_paid.visibility = View.VISIBLE

                btn_paid.text = "逾期利息"

                // Anko's onClick replaces the button's listener, so a rebind swaps the handler
                // instead of stacking another one.
                btn_paid.onClick {
                    mContext.alert {
                        title = "111"
                        positiveButton("知道了") {}
                    }.show()
                }

                // Only an isOverdue of "1" turns the countdown accent; any other value, including
                // null, resets it to dark.
                if ("1" == item.isOverdue) {
                    tv_bills_count_down.textColorResource = R.color.colorAccent
                    tv_bills_count_down_text.textColorResource = R.color.colorAccent
                } else {
                    tv_bills_count_down.textColorResource = R.color.colorTextDark
                    tv_bills_count_down_text.textColorResource = R.color.colorTextDark
                }

                btn_repay.onClick {
                    val intent = Intent(mContext, CardRepayActivity::class.java)
                    // This path passes a different value under the "flag" key than the status "1"
                    // and "4" paths do.
                    intent.putExtra("flag", "huanlema")
                    mContext.startActivity(intent)
                }


            } else {
                Glide.with(mContext)
                        .load(item.bankUrl)
                        .into(iv_bank_logo)

                // 当前状态
                when (item.billStatus) {
                // 已还
                    "0" -> {
                        tv_bills_number.textColorResource = R.color.colorTextDark
                        // INVISIBLE keeps the amount's layout space while the alternative text
                        // view shows in its place.
                        tv_bills_number_txt.visibility = View.VISIBLE
                        tv_bills_number.visibility = View.INVISIBLE
                        tv_bills_number.text = item.newBalance

                        btn_repay.text = "更新账单"
                        btn_repay.isEnabled = true
                        btn_repay.textColorResource = R.color.WHITE
                        tv_bills_count_down.textColorResource = R.color.colorTextDark
                        tv_bills_count_down_text.textColorResource = R.color.colorTextDark
                        btn_paid.visibility = View.GONE

                        btn_repay.onClick {
                            val intent = Intent(mContext, EditBillsActivity::class.java)
                            mContext.startActivity(intent)
                        }
                    }
                // 未还
                "1" -> {
                    tv_bills_number.textColorResource = R.color.colorTextDark
                    tv_bills_number_txt.visibility = View.GONE
                    tv_bills_number.visibility = View.VISIBLE

                    btn_repay.text = "立即还款"
                    btn_repay.isEnabled = true
                    btn_repay.textColorResource = R.color.WHITE

                    tv_bills_count_down.textColorResource = R.color.colorTextDark
                    tv_bills_count_down_text.textColorResource = R.color.colorTextDark

                    btn_paid.visibility = View.GONE

                    btn_repay.onClick {
                        val intent = Intent(mContext, CardRepayActivity::class.java)
                        intent.putExtra("flag", "card")
                        mContext.startActivity(intent)
                    }
                }
                // 预出状态
                "3" -> {
                    // Kotlin reads an 8-digit hex literal above Int.MAX_VALUE as a Long; toInt
                    // keeps the low 32 bits, which gives the ARGB int with full alpha.
                    tv_bills_number.textColor = 0xffB3B3B3.toInt()
                    tv_bills_number_txt.visibility = View.GONE
                    tv_bills_number.visibility = View.VISIBLE

                    btn_repay.text = "账单未出"
                    // No new repay handler is set in this branch; a disabled button does not
                    // deliver clicks, so a handler left from an earlier bind of a recycled row
                    // stays inert.
                    btn_repay.isEnabled = false

                    btn_repay.textColor = 0xffCCCCCC.toInt()

                    tv_bills_count_down.textColorResource = R.color.colorTextDark
                    tv_bills_count_down_text.textColorResource = R.color.colorTextDark

                    btn_paid.visibility = View.GONE
                }
                // 逾期状态
                "4" -> {

                    btn_repay.text = "立即还款"
                    btn_repay.isEnabled = true
                    btn_repay.textColorResource = R.color.WHITE

                    tv_bills_number.textColorResource = R.color.colorTextDark
                    tv_bills_number_txt.visibility = View.GONE
                    tv_bills_number.visibility = View.VISIBLE
                    tv_bills_count_down.textColorResource = R.color.colorAccent
                    tv_bills_count_down_text.textColorResource = R.color.colorAccent

                    btn_paid.visibility = View.VISIBLE
                    btn_paid.text = "设为已还"

                    btn_repay.onClick {
                        val intent = Intent(mContext, CardRepayActivity::class.java)
                        intent.putExtra("flag", "card")
                        mContext.startActivity(intent)
                    }

                    // Only the views change here, not the Bill, so the next bind of this row shows
                    // the overdue state again.
                    btn_paid.onClick {
                        tv_bills_number.text = "--"
                        tv_bills_number.textColorResource = R.color.colorText

                        btn_repay.text = "账单未出"
                        btn_repay.isEnabled = false

                        tv_bills_count_down.textColorResource = R.color.colorTextDark
                        tv_bills_count_down_text.textColorResource = R.color.colorTextDark
                        // This replaces the dayInfo text written at the start of the bind.
                        tv_bills_count_down_text.text = " 天后出账"
                        btn_paid.visibility = View.GONE
                    }
                }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is always one more than the number of bills, and it is 1 when the list is
        // null.
        return if (items == null) 1 else items.size + 1
    }

    // The extra last row takes its own view type, so it is never handed a row used for a bill.
    override fun getItemViewType(position: Int): Int {
        // For example, with 2 bills, positions 0 and 1 get type 0 and position 2 gets type 1.
        return if (items == null || position >= items.size) 1 else 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // viewType is not read, so both types get the same layout; inflating against parent
        // without attaching leaves RecyclerView to add the view itself.
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mgr_card, parent, false))
    }

    inner class ViewHolderTop(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds no view references of its own; binding reaches the views through the synthetic
     * properties of itemView.
     */
    inner class MyHolder(view: View?) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Callback that receives the clicked view and its adapter position.
     */
    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }
}
