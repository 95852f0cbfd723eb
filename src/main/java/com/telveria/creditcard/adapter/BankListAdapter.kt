/*
 * Shows every Bank as a row with its logo and name, and displays a check icon on the row whose
 * bankCode equals selectCode. A click on a row's llayout passes the bound Bank object, not its
 * position, to the registered listener.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Bank
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_bank_list.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class BankListAdapter(
        val items: ArrayList<Bank>?,
        val selectCode: String,
        val context: Context?
) : RecyclerView.Adapter<BankListAdapter.MyHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null list gives no rows.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_bank_list, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items!![position]

        Glide.with(context).load(item.bankUrl).into(holder.itemView.iv_bank_logo)
        holder.itemView.tv_bank_name.text = item.bankName

        // An empty selectCode marks nothing, even for a bank whose bankCode is empty. GONE is set
        // explicitly because a recycled holder keeps the previous row's visibility.
        if (selectCode.isNotEmpty() && item.bankCode == selectCode) {
            holder.itemView.iv_is_select.visibility = View.VISIBLE
        } else {
            holder.itemView.iv_is_select.visibility = View.GONE
        }

        holder.itemView.llayout.onClick {
            // Passes the item captured when this holder was bound.
            mOnItemClickListener!!.onItemClicked(holder.itemView, item)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClicked(v: View, data: Bank)
    }
}
