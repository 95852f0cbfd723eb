/*
 * Shows an ApplyCard in one RecyclerView as a header row followed by one row per credit card.
 * Position 0 is always the header, which holds a three-column grid of banks and a checkbox that
 * calls showMore on that grid's BankAdapter. Positions 1 to n map to creditCardList entries 0 to
 * n-1, each with a nested remark list, a name, a label and a bank image. setData replaces the
 * whole model and rebinds every row. Before setData is called, only the header is counted and it
 * binds with a null bank list.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.ApplyCard
import com.bumptech.glide.Glide
import org.jetbrains.anko.sdk25.coroutines.onCheckedChange

class ApplyCardAdapter(val mContext: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * This is null until setData runs, and getItemCount still reports the header row in that
     * state.
     */
    private var data : ApplyCard? =null

    private val ITEM_TOP = 1
    private val ITEM_CONTENT = 2


    fun setData(data: ApplyCard){
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder:RecyclerView.ViewHolder?=null
        if (viewType == ITEM_TOP){
            val v=   LayoutInflater.from(parent.context).inflate(R.layout.item_apply_top, parent, false)
            holder = ViewHolderTop(v)
        } else if(viewType == ITEM_CONTENT ){
            val v=   LayoutInflater.from(parent.context).inflate(R.layout.item_hot_card, parent, false)
            holder = ViewHolderContent(v)
        }
        // getItemViewType only returns these two types, so holder is set before the non-null
        // assertion.
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderTop){
            // A new BankAdapter and grid manager are built on each header bind. The checkbox
            // listener is replaced at the same time, so it always drives the adapter created in
            // this bind.
            val adapter = BankAdapter(data?.bankList,mContext)
            holder.itemView.findViewById<RecyclerView>(R.id.rv_bank).layoutManager = GridLayoutManager(mContext,3)
            holder.itemView.findViewById<RecyclerView>(R.id.rv_bank).adapter = adapter
            holder.itemView.findViewById<CheckBox>(R.id.checkBox_bank_more).onCheckedChange { compoundButton, isChecked ->
                adapter.showMore(isChecked)
            }

        }else if (holder is ViewHolderContent){
            // position 0 is the top item, so cards start at index position - 1
            val card = data?.creditCardList?.get(position-1)
            // Each card row gets its own nested list of remarks, built from that card's cardTitle
            // through CardRemarkAdapter.
            holder.itemView.findViewById<RecyclerView>(R.id.rv_remark).layoutManager = LinearLayoutManager(mContext)
            holder.itemView.findViewById<RecyclerView>(R.id.rv_remark).adapter = CardRemarkAdapter(card?.cardTitle,mContext)
            holder.itemView.findViewById<TextView>(R.id.tv_bank_name).text =card?.cardName
            holder.itemView.findViewById<TextView>(R.id.tv_bank_remark).text =card?.cardLabel
            Glide.with(mContext).load(card?.bankUrl).into(holder.itemView.findViewById<ImageView>(R.id.iv_bank))

        }
    }

    override fun getItemViewType(position: Int): Int {

        // For example, with 3 cards the count is 4: position 0 is the header, and positions 1 to 3
        // are cards 0 to 2.
        if (position == 0){
            return ITEM_TOP
        }
        return ITEM_CONTENT
    }


    inner class ViewHolderTop( v:View): RecyclerView.ViewHolder(v)
    inner class ViewHolderContent( v:View): RecyclerView.ViewHolder(v)

    override fun getItemCount(): Int {
        if (data == null){
            return 1
        } else {
            // A null card list still gives 1, so the header row is always present.
            return (data?.creditCardList?.size ?: 0) +1
        }

    }
}
