/*
 * Binds repayment-record rows in a RecyclerView and opens a detail screen when a row is tapped.
 * setList replaces the backing list and redraws. getItemCount reads that list, and
 * onBindViewHolder fills each row's time, amount, bank logo and bank text from one
 * RepayListDetail. The constructor's type chooses which record fields feed the logo, the bank text
 * and the detail extras, and how the row's state string is mapped. Each row's click handler builds
 * an Intent for RecordDetailActivity from the same record.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.RepayListDetail
import com.telveria.creditcard.view.RecordDetailActivity
import com.bumptech.glide.Glide
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * Type 1 uses the record's receiving-bank fields and type 2 uses repayInfo and logoUrl. Any other
 * value gets the type-2 extras on click, but no logo, bank text or amount color is set while
 * binding.
 */
class RepayRecordAdapter(val mContext: Context?, val type:Int) : RecyclerView.Adapter<RepayRecordAdapter.MyHolder>() {
    /**
     * Stays null until setList is called. Until then getItemCount reports 0, so onBindViewHolder
     * is never reached and its non-null assertion holds.
     */
    private var  list:ArrayList<RepayListDetail>?=null

    /**
     * Stores the caller's list reference and redraws every row, whatever changed.
     */
    fun setList(list: ArrayList<RepayListDetail>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // RecyclerView passes a position below getItemCount, so it indexes inside list.
        val data =list!![position]
        with(holder.itemView){
            // state passed to the detail screen, normalized per adapter type below
            var stateDesc = data.state

            // Loads the font from the app assets each time a row is bound.
            findViewById<TextView>(R.id.tv_number).typeface = Typeface.createFromAsset(context?.assets,"DIN-Regular.otf")
            findViewById<TextView>(R.id.tv_time).run {  text = data.payTime }
            findViewById<TextView>(R.id.tv_number).run {  text = data.amount }

            // The lambda captures the stateDesc variable itself, not its value. A tap therefore
            // sends whatever the type and state mapping below assigned, not the raw state read
            // earlier.
            onClick {
                val intent = Intent(mContext, RecordDetailActivity::class.java)
                intent.putExtra("payName", data.payBankName)
                intent.putExtra("payTime", data.payTime)
                intent.putExtra("repayTime", data.payIntoTime)
                intent.putExtra("errorMsg", data.errorMsg)
                // Matches the binding branches below: type 1 sends the receiving bank's name and
                // logo, and every other type sends repayInfo and logoUrl.
                when (type){
                    1 ->{
                        intent.putExtra("payToFrom", data.recBankName)
                        intent.putExtra("payTo", data.recBankName)
                        intent.putExtra("bankLogo", data.bankUrl)
                    }
                    else ->{
                        intent.putExtra("payToFrom", data.repayInfo)
                        intent.putExtra("payTo",  data.repayInfo)
                        intent.putExtra("bankLogo", data.logoUrl)
                    }
                }
                intent.putExtra("payNumber", data.amount)
                intent.putExtra("html", data.h5Url)
                intent.putExtra("htmlDesc", data.h5Desc)
                intent.putExtra("state", stateDesc)
                mContext?.startActivity(intent)
            }

            // Type 1 passes the states "0", "1" and "2" through unchanged and only picks the
            // amount's text color. Any other state keeps its raw value.
            when(type){
                1 ->{
                    Glide.with(mContext).load(data.bankUrl).into(findViewById<ImageView>(R.id.iv_bank_logo))
                    findViewById<TextView>(R.id.tv_bank_info).run {  text = data.recBankName+"（"+data.recBankAccount+"）"+ data.userName }
                    when (data.state) {
                        "0" -> {
                            stateDesc = "0"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                        "1" -> {
                            stateDesc = "1"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                        "2" -> {
                            stateDesc = "2"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xffd0021b.toInt()
                        }
                    }
                }
                2 -> {
                    Glide.with(mContext).load(data.logoUrl).into(findViewById<ImageView>(R.id.iv_bank_logo))
                    findViewById<TextView>(R.id.tv_bank_info).run {  text = data.repayInfo }
                    // Type 2 maps its states onto the type-1 values sent to the detail screen: "9"
                    // becomes "0", "10", "20" and "30" become "1", and "40" becomes "2". For
                    // example, a record with state "30" shows its amount in the same color as
                    // type-1 state "1" and opens the detail screen with state "1". State "8" only
                    // gets a color and is sent on as "8".
                    when (data.state) {
                        "8" -> findViewById<TextView>(R.id.tv_number).textColor = 0xffd0021b.toInt()
                        "9" -> {
                            stateDesc = "0"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                        "40" -> {
                            stateDesc = "2"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xffd0021b.toInt()
                        }
                        "30" -> {
                            stateDesc = "1"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                        "20" -> {
                            stateDesc = "1"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                        "10" -> {
                            stateDesc = "1"
                            findViewById<TextView>(R.id.tv_number).textColor = 0xff6cc210.toInt()
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_repay_record, parent, false))
    }

    inner class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)


    /**
     * Set through setOnItemClickListener. The row click handler in onBindViewHolder starts the
     * activity directly and does not call this listener.
     */
    var mOnItemClickListener: RepayRecordAdapter.OnItemClickListener? = null

    fun setOnItemClickListener(listener: RepayRecordAdapter.OnItemClickListener) {
        mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        /**
         * Receives the clicked view and its adapter position.
         */
        fun onItemClicked(v: View, position: Int)
    }
}
