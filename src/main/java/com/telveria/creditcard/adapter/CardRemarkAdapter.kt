/*
 * Shows one row for each piece of the remarks string, split on the full-width comma "，", with the
 * piece's text in tv_remark.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R

import kotlinx.android.synthetic.main.item_remark.view.*

class CardRemarkAdapter(
        val remarks: String?,
        val context: Context?
) : RecyclerView.Adapter<CardRemarkAdapter.MyHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // For example, "a，b，c" gives 3 rows. A string with no separator, even an empty one, gives
        // 1 row, and null gives 0.
        return remarks?.split("，")?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_remark, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Re-splits on each bind, so position indexes the same pieces that getItemCount counted.
        // For example, "a，b" at position 1 shows "b".
        holder.itemView.tv_remark.text = remarks?.split("，")?.get(position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }
}
