/*
 * Builds a screen in code with a title bar above a list of banks, then fetches the bank list from
 * the network in load() on the UI coroutine context. When the response code is "200", the list
 * gets an adapter that also receives the "bankCode" extra from the launching intent. Tapping a
 * bank returns its code and name to the caller with RESULT_OK and closes the screen. The data
 * field keeps the pending request, so each call to load first passes the previous request to
 * cancelByActive.
 */
package com.telveria.creditcard.view.bank

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.adapter.BankListAdapter
import com.telveria.creditcard.bean.Bank
import com.telveria.creditcard.bean.BankList
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.widget.TitleBar
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.orhanobut.logger.Logger

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView

class BankListActivity : BaseActivity() {
    /**
     * No layout resource is used here; the view tree is created with Anko in initView.
     */
    override fun layoutId() = 0
    /**
     * Assigned in initView, so initView must run before a load response sets the adapter.
     */
    lateinit var recyclerView: RecyclerView

    override fun initView() {
        verticalLayout {
            ankoView({ TitleBar(it) }, theme = 0) {
                title = "选择银行"
            }.lparams(width = matchParent, height = dip(48))

            recyclerView = recyclerView {
                layoutManager = LinearLayoutManager(this@BankListActivity)
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    var data: Deferred<Data<BankList>>? = null
    override fun load() {
        async(UI) {
            try {
                // Repeated loads would otherwise leave an earlier request to finish and replace
                // the adapter.
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.getBankList()
                data?.await()!!.apply {
                    Logger.i(msg)
                    // Any other code only logs msg and leaves the list empty.
                    if ("200" == code) {
                        val items = data.list
                        // This is null when the caller passed no "bankCode" extra.
                        val bankCode = intent.getStringExtra("bankCode")
                        val adapter = BankListAdapter(items, bankCode, this@BankListActivity)
                        recyclerView.adapter = adapter
                        adapter.setOnItemClickListener(object : BankListAdapter.OnItemClickListener {
                            // Here data is the tapped Bank, which shadows the outer response
                            // field.
                            override fun onItemClicked(v: View, data: Bank) {
                                val intent = Intent()
                                intent.putExtra("bankCode", data.bankCode)
                                intent.putExtra("bankName", data.bankName)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        })
                    }
                }
            } catch (e: JobCancellationException) {
                // cancellation is ignored
            } catch (e: Throwable) {
                // Network and parse failures end up here, along with a null from the !! above, and
                // are only logged.
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }
}
