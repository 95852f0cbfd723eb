/*
 * Shows a list of credit cards as rows with bank name, card number and bank logo, and opens
 * CardRepayActivity for the tapped card. Both the list and the context are nullable: a null list
 * yields zero rows, and the context is only force-unwrapped once a row is clicked.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.CreditCard
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_mgr_repay_card_list.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class DialogMgrRepayCardListAdapter(val items: ArrayList<CreditCard>?, val mContext: Context?) : RecyclerView.Adapter<DialogMgrRepayCardListAdapter.MyHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The force-unwrap holds here because getItemCount returns 0 for a null list, so no row is
        // ever bound.
        val bean = items!![position]

        // For bankName "ABC" and cardNumber "6222" the row reads "ABC (6222)".
        holder.itemView.text.text = "${bean.bankName} (${bean.cardNumber})"
        Glide.with(mContext).load(bean.bankUrl).into(holder.itemView.iv)

        // The listener captures this position's bean, so a recycled row gets a fresh listener on
        // each bind.
        holder.itemView.onClick {
            val intent = Intent(mContext, CardRepayActivity::class.java)
            intent.putExtra("flag", "card")
            intent.putExtra("billId", bean.billId)
            intent.putExtra("bankLogo", bean.bankUrl)
            // The card's newBalance travels under the key "repayNumber".
            intent.putExtra("repayNumber", bean.newBalance)
            intent.putExtra("userName", bean.userName)
            intent.putExtra("repayDay", bean.day)
            intent.putExtra("bankName", bean.bankName)
            intent.putExtra("cardNumber", bean.cardNumber)
            mContext!!.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Passing false lets the RecyclerView attach the inflated row itself.
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mgr_repay_card_list, parent, false))
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }

    /**
     * Stores the listener in mOnItemClickListener, replacing any earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }
}
