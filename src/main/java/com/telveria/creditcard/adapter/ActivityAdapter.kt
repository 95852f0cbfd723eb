/*
 * Renders a list of Activity entries as item_activity rows, each showing a title, a status label
 * whose color depends on the status, and an image loaded with Glide. The list and context are
 * fixed at construction, and the adapter reads the list directly, so a caller that changes it must
 * notify the adapter itself. Tapping a row's image opens HtmlActivity with the entry's activityUrl
 * passed as the "html" extra.
 */
package com.telveria.creditcard.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Activity
import com.telveria.creditcard.view.HtmlActivity
import com.bumptech.glide.Glide
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class ActivityAdapter(val items: ArrayList<Activity>?, val mContext: Context?) : RecyclerView.Adapter<ActivityAdapter.MyHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position while
        // items is null.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityAdapter.MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_activity, parent, false)
        return MyHolder(itemView)
    }

    override fun onBindViewHolder(holder: ActivityAdapter.MyHolder, position: Int) {
        val item = items!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_activity_name).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_activity_status).text = item.label
        // Status "1" gets a hardcoded color value, and any other status, including null, gets the
        // colorText resource. Both branches are needed because recycled rows keep whatever color
        // the previous item set.
        if ("1"== item.status){
            holder.itemView.findViewById<TextView>(R.id.tv_activity_status).textColor = 0xFF3149FD.toInt()
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_activity_status).setTextColorResource(R.color.colorText)
        }
        // The image view is the same one that gets the click handler below, so the picture itself
        // is the tap target.
        Glide.with(mContext).load(item.imageUrl).into(holder.itemView.findViewById<ImageView>(R.id.iv_activity))

        // The handler is set again on every bind so that it captures this position's item rather
        // than an earlier one. An empty or null activityUrl makes the tap do nothing.
        holder.itemView.findViewById<ImageView>(R.id.iv_activity).onClick {
            if (!TextUtils.isEmpty(item.activityUrl)){
                val intent = Intent(mContext, HtmlActivity::class.java)
                intent.putExtra("html",item.activityUrl)
                mContext?.startActivity(intent)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        mOnItemClickListener = listener
    }
    interface OnItemClickListener{
        fun onItemClicked(v:View,position:Int)
    }
    inner class MyHolder(v: View?) : RecyclerView.ViewHolder(v)
}
