/*
 * RecyclerView adapter that shows a list of Card beans, one item_my_card row per card. Each bind
 * loads the background and bank logo images with Glide and fills in the bank name, account name
 * and card number. setOnItemClickListener stores a listener in mOnItemClickListener.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Card
import com.bumptech.glide.Glide

class MyCardAdapter(val items: ArrayList<Card>?, val context: Context?) : RecyclerView.Adapter<MyCardAdapter.MyHolder>() {
    var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder = MyHolder(
            LayoutInflater.from(context).inflate(R.layout.item_my_card, parent, false)
    )

    /**
     * A null list counts as zero rows, so no bind ever runs on it.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * MyHolder caches no views, so every bind looks them up with findViewById. The !! on items
     * holds because rows exist only when the list is non-null.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // 加载背景图片
        Glide.with(context)
                .load(items!![position].backgroundUrl)
                .into(holder.itemView.findViewById<ImageView>(R.id.iv_background))

        // 加载银行logo图片
        Glide.with(context)
                .load(items!![position].bankUrl)
                .into(holder.itemView.findViewById<ImageView>(R.id.iv_bank_logo))

        // 设置银行名
        holder.itemView.findViewById<TextView>(R.id.tv_bank_name).text = items!![position].bankName

        // 设置账户名
        holder.itemView.findViewById<TextView>(R.id.tv_card_account_name).text = items!![position].bankAccountName

        // 设置银行卡号
        holder.itemView.findViewById<TextView>(R.id.tv_card_number).text = items!![position].bankAccount
    }

    /**
     * 设置某个条目的点击事件
     */
    interface OnItemClickListener {
        /**
         * Receives the clicked view and its adapter position.
         */
        fun onItemClicked(v: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Holds only the inflated row view.
     */
    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
