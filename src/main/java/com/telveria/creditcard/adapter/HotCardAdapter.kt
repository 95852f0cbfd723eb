/*
 * Gives a RecyclerView ten rows inflated from item_hot_card. The row count does not depend on the
 * list passed in. Binding leaves each row as inflated.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Card

class HotCardAdapter(val items: ArrayList<Card>?, val context: Context?) : RecyclerView.Adapter<HotCardAdapter.MyHolder>() {
    var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_card, parent, false))
    }

    override fun getItemCount(): Int {
        // The count is fixed at 10, so a null or shorter list does not change the number of rows.
        return 10
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
    }

    interface OnItemClickListener {
        fun onItemClicked(v: View, position: Int)
    }

    /**
     * Stores the listener in mOnItemClickListener, replacing any earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)


}
