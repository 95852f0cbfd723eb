/*
 * Supplies rows inflated from item_card for a RecyclerView. The row count is fixed, and binding
 * writes nothing into the inflated views.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Card

class CardAdapter(
        val items: ArrayList<Card>?,
        val context: Context?
) : RecyclerView.Adapter<CardAdapter.MyHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // Fixed at 10, whatever items holds, including null.
        return 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Passing parent supplies layout params, and attachToRoot is false because the
        // RecyclerView attaches the view itself.
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }
}
