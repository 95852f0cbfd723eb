/*
 * Shows one Mgr object as a list: a header at position 0, one card row per bill, and a footer
 * after the last bill. setData stores the Mgr and triggers a full rebind. getItemCount and
 * getItemViewType work out the row layout from the billList size, and onCreateViewHolder inflates
 * a layout for each type. onBindViewHolder fills the views and wires clicks, which either go to
 * the host's OnClickListener or start activities directly. Footer creation throws without a Mgr,
 * so setData must run before the list first lays out its rows.
 */
package com.telveria.creditcard.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.telveria.creditcard.R
import com.telveria.creditcard.bean.Mgr
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity
import com.telveria.creditcard.view.LoginActivity
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.telveria.creditcard.view.mgr.EditBillsActivity
import com.telveria.creditcard.view.mgr.ImportBillsActivity
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_mgr_bottom.view.*
import kotlinx.android.synthetic.main.item_mgr_card.view.*
import kotlinx.android.synthetic.main.item_mgr_top.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * mContext loads fonts, feeds Glide, starts activities and is cast to Activity when the header
 * sends the user to login.
 */
class MgrAdapter(val mContext: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the only data source for every row. It stays null until setData is called, and binds
     * return early while it is null.
     */
    private var mgr: Mgr? = null
    /**
     * Each view type is a distinct value. The footer has two types so that RecyclerView never
     * recycles a holder inflated with one footer layout into the other.
     */
    private val ITEM_TOP = 1
    private val ITEM_CONTENT = 2
    private val ITEM_BOTTOM = 3
    private val ITEM_BOTTOM_NULL_LIST = 4

    /**
     * Every click goes through a safe call, so clicks that would reach the listener do nothing
     * while it is null.
     */
    var mOnClickListener: OnClickListener? = null

    /**
     * This replaces all the data and rebinds every row without diffing. The header bind therefore
     * runs again, repeating the login check and the preference write.
     */
    fun setData(mgr: Mgr) {
        this.mgr = mgr

        notifyDataSetChanged()
    }

    /**
     * Passing false to inflate gives the row layout params from parent without attaching it, and
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null

        if (viewType == ITEM_TOP) {
            val viewTop = LayoutInflater.from(parent.context).inflate(R.layout.item_mgr_top, parent, false)
            holder = ViewHolderTop(viewTop)
        } else if (viewType == ITEM_CONTENT) {
            val viewContent = LayoutInflater.from(parent.context).inflate(R.layout.item_mgr_card, parent, false)
            holder = ViewHolderContent(viewContent)
        } else if (viewType == ITEM_BOTTOM || viewType == ITEM_BOTTOM_NULL_LIST) {
            // The footer layout is picked when the holder is created, from the bill list as it
            // stands then. A non-empty list gets item_mgr_bottom; a null or empty list gets
            // item_mgr_bottom_null_list. Each has its own view type, so a footer holder is reused
            // only while the list stays empty or stays non-empty.
            if (mgr == null) throw NullPointerException()

            val view: View

            if ((mgr?.billList != null) && mgr?.billList?.isNotEmpty() == true) {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_mgr_bottom, parent, false)
            } else {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_mgr_bottom_null_list, parent, false)
            }

            holder = ViewHolderBottom(view)
        }

        // Any viewType outside the four constants leaves holder null and ends here with an
        // exception.
        if (holder == null) throw NullPointerException()

        return holder
    }

    /**
     * The holder's class decides which part of the Mgr is shown. Card rows also depend on the
     * position, because of the header offset.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mgr == null) return

        // The click lambdas below capture this bind-time value, so a click reports isLogin as it
        // was at the last bind.
        val isLogin: String? = mgr?.isLogin

        if (holder is ViewHolderTop) {
            val view = holder.itemView

            // When isLogin is "0", the app opens LoginActivity, shows a "please log in again"
            // toast and finishes the host Activity. The header is then left unfilled.
            if (mgr?.isLogin == "0") {
                mContext?.startActivity<LoginActivity>()

                if (mContext != null) {
                    Toast.makeText(mContext, "请重新登录", Toast.LENGTH_SHORT).show()
                }

                (mContext as Activity).finish()

                return
            }

            // The typeface is built from the asset file on every header bind.
            view.tv_money.typeface = Typeface.createFromAsset(mContext?.assets, "DINMITTE.ttf")

            view.tv_top_add_bills.onClick { mOnClickListener?.addBills(isLogin ?: throw NullPointerException()) }
            view.tv_repay_record.onClick { mOnClickListener?.repayRecord(isLogin ?: throw NullPointerException()) }
            view.tv_info.onClick { mOnClickListener?.baseInfoActivity() }

            // A null billList counts as empty. With at least one bill, the header shows the
            // seven-day repayment count and amount. Otherwise it shows hiMessage.
            if ((mgr?.billList?.size ?: 0) > 0) {
                view.tv_tips.text = Html.fromHtml("<font color='#333333'>七日内待还</font> <font color='#619cff'>${mgr?.day7RepayInfo?.day7RepayCount}</font> <font color='#333333'>笔</font>")
                view.tv_money.text = mgr?.day7RepayInfo?.day7RepayAmount
            } else {
                view.tv_money.text = mgr?.hiMessage
            }

            // Commas are removed before storing, so "10,000" is saved as "10000". commit() writes
            // synchronously on each header bind.
            PreferenceUtils.preferences.edit().putString("limit", mgr?.maxBorrowLimit?.replace(",", "")).commit()
        } else if (holder is ViewHolderContent) {
            if (mgr?.billList == null) return
            if (mContext == null) return

            // The header takes position 0, so position 1 maps to bill index 0 and position n maps
            // to index n - 1.
            val bill = mgr!!.billList[position - 1]

            val view = holder.itemView

            // The same asset font is applied to both numeric fields on each card bind.
            view.tv_bills_number.typeface = Typeface.createFromAsset(mContext.assets, "DINMITTE.ttf")
            view.tv_bills_count_down.typeface = Typeface.createFromAsset(mContext.assets, "DINMITTE.ttf")
            // "-" and userName are added only when userName is non-empty, the card number whenever
            // it is non-empty, with no separator: "A", "B", "1234" gives "A-B1234". With an empty
            // userName the result is "A1234".
            view.tv_bank_info.text = bill.bankName + (if (TextUtils.isEmpty(bill.userName)) "" else "-" + bill.userName) + if (TextUtils.isEmpty(bill.cardNumber)) "" else bill.cardNumber

            // These fields are set for every bill before any branch runs. The branches below
            // change only the buttons, colors, visibility and logo.
            view.tv_bills_number.text = bill.newBalance
            view.tv_bells.text = bill.label

            view.tv_bills_count_down.text = bill.dayCount
            view.tv_bills_count_down_text.text = bill.dayInfo
            view.tv_date.text = bill.day

            // A dayCount of "-" is checked first and wins over both type and billStatus. Such a
            // row shows the logoUrl image and an enabled button that only calls infoChecking.
            if (bill.dayCount == "-") {
                view.btn_repay.text = "审核中"
                view.btn_repay.isEnabled = true
                view.btn_repay.setTextColor(Color.WHITE)
                view.btn_repay.onClick { mOnClickListener?.infoChecking() }
                Glide.with(mContext).load(bill.logoUrl).into(view.iv_bank_logo)
                view.btn_paid.visibility = View.GONE
                view.tv_bills_number_txt.visibility = View.GONE
                view.tv_bills_number.visibility = View.VISIBLE

                return
            }

            // Type "0" bills take the logo from logoUrl. Their second button opens HtmlActivity
            // with the Mgr-wide overDueH5Url, and repay goes to CardRepayActivity with the
            // bmRepayId and flag "huanlema".
            if ("0" == bill.type) {
                Glide.with(mContext).load(bill.logoUrl).into(view.iv_bank_logo)
                view.btn_paid.visibility = View.VISIBLE
                view.btn_paid.setText("逾期利息")
                view.btn_paid.onClick {
                    val intent = Intent(mContext, HtmlActivity::class.java)
                    intent.putExtra("html", mgr?.overDueH5Url)
                    mContext.startActivity(intent)
                }

                // The countdown color depends on isOverdue: "1" gets a fixed ARGB literal, and
                // anything else gets the theme colors.
                if ("1" == bill.isOverdue) {
                    view.tv_bills_count_down.setTextColor(0xFFD0021B.toInt())
                    view.tv_bills_count_down_text.setTextColor(0xFFD0021B.toInt())
                } else {
                    view.tv_bills_count_down.textColorResource = R.color.colorTextDark
                    view.tv_bills_count_down_text.textColorResource = R.color.colorText
                }

                // Each branch sets every visibility and color itself, because a recycled holder
                // still carries whatever the previous bill's branch left behind.
                view.tv_bills_number_txt.visibility = View.GONE
                view.tv_bills_number.visibility = View.VISIBLE
                view.tv_bills_number.textColorResource = R.color.colorTextDark

                view.btn_repay.text = "立即还款"
                view.btn_repay.isEnabled = true
                view.btn_repay.setTextColor(Color.WHITE)

                view.btn_repay.onClick {
                    val intent = Intent(mContext, CardRepayActivity::class.java)
                    intent.putExtra("flag", "huanlema")
                    intent.putExtra("billId", bill.bmRepayId)
                    intent.putExtra("repayNumber", bill.newBalance)
                    intent.putExtra("repayDay", bill.day)
                    intent.putExtra("h5url", bill.h5Url)
                    mContext.startActivity(intent)
                }

                return
            }

            // From here on, the logo comes from bankUrl and billStatus picks the branch.
            Glide.with(mContext).load(bill.bankUrl).into(view.iv_bank_logo)

            // Status "0" hides the amount with INVISIBLE, which keeps its space, and shows the
            // text label instead. The button opens ImportBillsActivity with the bill's SMS text
            // and number.
            if (bill.billStatus == "0") {
                view.tv_bills_number_txt.textColorResource = R.color.colorTextDark
                view.tv_bills_number_txt.visibility = View.VISIBLE
                view.tv_bills_number.visibility = View.INVISIBLE

                view.btn_repay.text = "更新账单"
                view.btn_repay.isEnabled = true
                view.btn_repay.setTextColor(Color.WHITE)

                view.tv_bills_count_down.textColorResource = R.color.colorTextDark
                view.tv_bills_count_down_text.textColorResource = R.color.colorText

                view.btn_paid.visibility = View.GONE

                view.btn_repay.onClick {
                    val intent = Intent(mContext, ImportBillsActivity::class.java)
                    intent.putExtra("msg", bill.smsText)
                    intent.putExtra("to", bill.smsNumber)
                    mContext.startActivity(intent)
                }

                return
            }

            // For status "1", the button's target depends on bindStatus at click time. "1" opens
            // EditBillsActivity with the bill's day and month fields, and anything else opens
            // CardRepayActivity with flag "card" and the card details.
            if (bill.billStatus == "1") {
                view.tv_bills_number.textColorResource = R.color.colorTextDark
                view.tv_bills_number_txt.visibility = View.GONE
                view.tv_bills_number.visibility = View.VISIBLE

                view.btn_repay.text = "立即还款"
                view.btn_repay.isEnabled = true
                view.btn_repay.setTextColor(Color.WHITE)

                view.tv_bills_count_down.textColorResource = R.color.colorTextDark
                view.tv_bills_count_down_text.textColorResource = R.color.colorText

                view.btn_paid.visibility = View.GONE

                view.btn_repay.onClick {
                    if ("1" == bill.bindStatus) {
                        val intent = Intent(mContext, EditBillsActivity::class.java)
                        intent.putExtra("repayDay", bill.paymentDueDay)
                        intent.putExtra("billDay", bill.billDay)
                        intent.putExtra("billMonth", bill.billMonth)
                        intent.putExtra("repayMonth", bill.paymentDueMonth)
                        intent.putExtra("billNumber", bill.newBalance)
                        mContext.startActivity(intent)
                    } else {
                        val intent = Intent(mContext, CardRepayActivity::class.java)
                        intent.putExtra("flag", "card")
                        intent.putExtra("billId", bill.billId)
                        intent.putExtra("bankLogo", bill.bankUrl)
                        intent.putExtra("repayNumber", bill.newBalance)
                        intent.putExtra("userName", bill.userName)
                        intent.putExtra("repayDay", bill.day)
                        intent.putExtra("bankName", bill.bankName)
                        intent.putExtra("cardNumber", bill.cardNumber)
                        mContext.startActivity(intent)
                    }
                }

                return
            }

            // Status "3" disables the button and greys the amount using a fixed color literal and
            // the colorText resource.
            if (bill.billStatus == "3") {
                view.tv_bills_number.setTextColor(0xFFB3B3B3.toInt())
                view.tv_bills_number_txt.visibility = View.GONE
                view.tv_bills_number.visibility = View.VISIBLE

                view.btn_repay.text = "账单未出"
                view.btn_repay.isEnabled = false
                view.btn_repay.textColorResource = R.color.colorText

                view.tv_bills_count_down.textColorResource = R.color.colorTextDark
                view.tv_bills_count_down_text.textColorResource = R.color.colorText
                view.btn_paid.visibility = View.GONE
                return
            }

            // Status "4" colors the countdown with the overdue literal and shows a second button
            // that passes billId to updatedRepayStatus.
            if (bill.billStatus == "4") {
                view.btn_repay.text = "立即还款"
                view.btn_repay.isEnabled = true
                view.btn_repay.setTextColor(Color.WHITE)

                view.tv_bills_number.textColorResource = R.color.colorTextDark
                view.tv_bills_number_txt.visibility = View.GONE
                view.tv_bills_number.visibility = View.VISIBLE

                view.tv_bills_count_down.setTextColor(0xFFD0021B.toInt())
                view.tv_bills_count_down_text.setTextColor(0xFFD0021B.toInt())

                view.btn_paid.visibility = View.VISIBLE
                view.btn_paid.setText("设为已还")
                view.btn_paid.onClick { mOnClickListener?.updatedRepayStatus(bill.billId) }

                // The routing is the same as for status "1": bindStatus "1" goes to
                // EditBillsActivity, and anything else goes to CardRepayActivity.
                view.btn_repay.onClick {
                    if ("1" == bill.bindStatus) {
                        val intent = Intent(mContext, EditBillsActivity::class.java)
                        intent.putExtra("repayDay", bill.paymentDueDay)
                        intent.putExtra("billDay", bill.billDay)
                        intent.putExtra("billMonth", bill.billMonth)
                        intent.putExtra("repayMonth", bill.paymentDueMonth)
                        intent.putExtra("billNumber", bill.newBalance)
                        mContext.startActivity(intent)
                    } else {
                        val intent = Intent(mContext, CardRepayActivity::class.java)
                        intent.putExtra("flag", "card")
                        intent.putExtra("billId", bill.billId)
                        intent.putExtra("bankLogo", bill.bankUrl)
                        intent.putExtra("repayNumber", bill.newBalance)
                        intent.putExtra("userName", bill.userName)
                        intent.putExtra("repayDay", bill.day)
                        intent.putExtra("bankName", bill.bankName)
                        intent.putExtra("cardNumber", bill.cardNumber)
                        mContext.startActivity(intent)
                    }
                }

                return
            }
        } else if (holder is ViewHolderBottom) {
            // The safe calls let one bind serve both footer layouts, whichever of these views the
            // inflated layout contains. Every footer entry point goes to addBills.
            val view = holder.itemView
            view.tv_add_bills?.onClick { mOnClickListener?.addBills(isLogin ?: throw NullPointerException()) }
            view.tv_add_bills_demo?.onClick { mOnClickListener?.addBills(isLogin ?: throw NullPointerException()) }
            view.btn_add_bills_demo?.onClick { mOnClickListener?.addBills(isLogin ?: throw NullPointerException()) }
        }
    }

    // Position 0 is the header, the position after the last bill is the footer
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ITEM_TOP
            // An elvis return gives any non-zero position ITEM_BOTTOM_NULL_LIST while billList is
            // null. With 3 bills, positions 1–3 are content and position 4 is the footer. With 0
            // bills, position 1 equals 0 + 1 and gets ITEM_BOTTOM_NULL_LIST.
            position == (mgr?.billList?.size ?: return ITEM_BOTTOM_NULL_LIST) + 1 -> if (mgr?.billList?.isNotEmpty() == true) ITEM_BOTTOM else ITEM_BOTTOM_NULL_LIST
            else -> ITEM_CONTENT
        }
    }

    /**
     * The count is one header plus one footer plus the bills: 3 bills give 5 rows, and a null or
     * empty list gives 2.
     */
    override fun getItemCount(): Int {
        val size = mgr?.billList?.size

        return if (size != null) {
            2 + size
        } else {
            2
        }
    }

    /**
     * The id equals the position, so a row's id changes whenever bills are added or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The click lambdas read mOnClickListener when they are clicked, so a listener set after
     * binding still receives clicks from rows that are already bound.
     */
    fun setOnClickListener(listener: OnClickListener) {
        mOnClickListener = listener
    }

    /**
     * None of the holders keeps fields of its own. Binding reads the child views from itemView
     * through the synthetic view properties.
     */
    inner class ViewHolderTop(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderBottom(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Callbacks taking isLogin get the bind-time snapshot from the header or footer, and
     * updatedRepayStatus gets the clicked row's billId.
     */
    interface OnClickListener {
        fun use(isLogin: String)
        fun huanlema(isLogin: String)
        fun zhima()
        fun operator()
        fun repay(isLogin: String)
        fun active(isLogin: String)
        fun baseInfoActivity()
        fun helpCenter()
        fun addBills(isLogin: String)
        fun updatedRepayStatus(billId: String)
        fun repayRecord(isLogin: String)
        fun infoChecking()
    }
}
