/*
 * Shows repayment records in one RecyclerView that switches between two RepayRecordAdapter
 * instances, one per tab. initView installs both with the credit adapter shown, load fills it, and
 * selecting a tab starts a fetch and swaps the adapter at once, with the list arriving later. Both
 * fetches run as coroutines on the UI dispatcher and share the data field, so either one first
 * passes the previous request to cancelByActive.
 */
package com.telveria.creditcard.view.mgr

import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.RepayRecordAdapter
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.RepayList
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_repay_record.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

/**
 * 还款记录界面
 */
class RepayRecordActivity : BaseActivity() {

    /**
     * Holds the latest request of either kind, which each fetch reads before overwriting it.
     */
    var data: Deferred<Data<RepayList>>? = null
    var creditAdapter: RepayRecordAdapter? = null
    var hlmAdapter: RepayRecordAdapter? = null

    override fun layoutId(): Int {
        return R.layout.activity_repay_record
    }

    override fun initView() {
        rv_record.layoutManager = LinearLayoutManager(this)
        creditAdapter = RepayRecordAdapter(this, 1)
        hlmAdapter = RepayRecordAdapter(this, 2)
        rv_record.adapter = creditAdapter
    }

    override fun initData() {

    }

    override fun initListener() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or null text becomes the string "null" through toString, so it takes
                // the else branch.
                if (tab?.text.toString().contains("信用卡")) {
                    getCreditList()
                    // The adapter is swapped before the request completes, so the list that tab
                    // last received stays visible until a reply with a non-empty list replaces it.
                    rv_record.adapter = creditAdapter
                } else {
                    getHLMList()
                    rv_record.adapter = hlmAdapter
                }
            }
        })
    }

    override fun load() {
        getCreditList()
    }

    fun getCreditList() {
        async(UI) {
            try {
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.getCreditList()
                data.let {
                    // let captures the request just stored, so a later fetch replacing the field
                    // does not change which request this coroutine awaits.
                    val result = it!!.await()
                    Logger.i(result.msg)
                    Logger.i(result.msg)
                    // A code other than "200", or a null or empty list, leaves the adapter
                    // untouched rather than clearing it.
                    if (result.code == "200") {
                        if (result.data.list != null && result.data.list.isNotEmpty() && creditAdapter != null) {
                            creditAdapter!!.setList(result.data.list)
                        }
                    }
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                // Cancellation is swallowed by the catch above; any other failure is only printed
                // and logged, and the list stays as it was.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }

    fun getHLMList() {
        async(UI) {
            try {
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.getHLMList()
                data.let {
                    val result = it!!.await()
                    Logger.i(result.msg)
                    Logger.i(result.msg)
                    if (result.code == "200") {
                        if (result.data.list != null && result.data.list.isNotEmpty() && hlmAdapter != null) {
                            hlmAdapter!!.setList(result.data.list)
                        }
                    }
                }
            } catch (e: JobCancellationException) {
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }
}
