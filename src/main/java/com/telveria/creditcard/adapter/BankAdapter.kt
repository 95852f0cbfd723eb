/*
 * Binds each Bank's logo (loaded with Glide), name and card label into a RecyclerView row, and
 * passes row clicks to the registered listener with the position. showMore sets the flag that
 * getItemCount reads, then asks the RecyclerView to rebind.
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

import kotlinx.android.synthetic.main.item_bank.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Bank list that can be collapsed to the first `collapsedCount` rows; showMore switches between collapsed
 * and full.
 */
class BankAdapter(
        val items: ArrayList<Bank>?,
        val context: Context?
) : RecyclerView.Adapter<BankAdapter.MyHolder>() {

    /**
     * False means collapsed; change it through showMore so that the RecyclerView is told about the
     * new row count.
     */
    var showingMore: Boolean = false
    /**
     * Changing this directly does not notify the RecyclerView, so a showMore call or another
     * notify call must follow.
     */
    var collapsedCount = 6
    var mOnItemClickListener: OnItemClickListener? = null

    fun showMore(isShow: Boolean) {
        showingMore = isShow
        // The item count changes with the flag, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    /**
     * When collapsed, shows min(collapsedCount, items.size): 10 banks give 6 rows, 4 give 4. A null list
     * gives 0.
     */
    override fun getItemCount(): Int {
        return if (!showingMore && items != null) {
            if (collapsedCount > items.size) {
                items.size
            } else {
                collapsedCount
            }
        } else {
            // Expanded always shows the full list.
            items?.size ?: 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_bank, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // A null list gives 0 rows, so no position is ever bound for it.
        val item = items!![position]

        Glide.with(context).load(item.bankUrl).into(holder.itemView.iv_bank_logo)
        holder.itemView.tv_bank_name.text = item.bankName
        holder.itemView.tv_bank_remark.text = item.cardLabel

        // Position is captured at bind time, and a listener must be set before any row is clicked.
        holder.itemView.onClick {
            mOnItemClickListener!!.onItemClicked(it!!, position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }
}
