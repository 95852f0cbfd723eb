/*
 * Fetches the hot-bank card list and hands it to applyAdapter, which initView creates and attaches
 * to the list. load reads applyAdapter, so initView must run before it. As in ActivityFragment,
 * data holds the request, and any earlier one is cancelled before a new one starts. Only code
 * "200" changes the list; other codes and exceptions are only logged.
 */
package com.telveria.creditcard.view.fragment

import android.support.v7.widget.LinearLayoutManager
import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.ApplyCardAdapter
import com.telveria.creditcard.adapter.BankAdapter
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.bean.ApplyCard
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_apply_card.view.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

class ApplyCardFragment : BaseFragment() {
    /**
     * lateinit, set in initView; calling load before initView throws on first use.
     */
    lateinit var applyAdapter: ApplyCardAdapter
    lateinit var bankAdapter: BankAdapter
    var data: Deferred<Data<ApplyCard>>? = null
    override fun initView() {
        applyAdapter = ApplyCardAdapter(activity)
        view.rv_card.layoutManager = LinearLayoutManager(context)
        view.rv_card.adapter = applyAdapter
    }

    override fun layoutId(): Int {
        return R.layout.fragment_apply_card
    }

    override fun load() {
        async(UI) {
            try {
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.loadHotBank()

                data?.await()!!.apply {
                    Logger.i(msg)
                    Logger.i(msg)
                    // Inside apply, data resolves to the response's own payload, not the
                    // fragment's Deferred field, so the adapter gets the card list.
                    when (code) {
                        "200" -> applyAdapter.setData(data)
                    }
                }
            } catch (e: kotlinx.coroutines.experimental.JobCancellationException) {
                //这里的异常代表协程被取消了
            } catch (throws: Throwable) {
                // Failures are printed and logged only, so the list keeps whatever it showed
                // before.
                throws.printStackTrace()
                Logger.i(throws.message ?: throws.toString())
                //错误处理
            }
        }
    }

    override fun initListener() {

    }
}
