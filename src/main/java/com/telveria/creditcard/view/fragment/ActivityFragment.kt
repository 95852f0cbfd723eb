/*
 * Shows a pull-to-refresh list of activities fetched through RetrofitHelper, with a loading view
 * and a network-error view whose button retries. The first load, a pull-to-refresh and a retry tap
 * all go through loadActivities. It cancels any earlier request still held in data, awaits the new
 * one on the UI dispatcher, and then picks a branch by response code. Code "200" goes to bindView,
 * "403" opens LoginActivity, and any other code or exception shows the error view.
 */
package com.telveria.creditcard.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.ActivityAdapter
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.ListActivity
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.view.LoginActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_activity.view.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.support.v4.startActivity

class ActivityFragment : BaseFragment() {
    /**
     * Keeps the latest request so the next loadActivities call can cancel it; null until the first
     * load.
     */
    var data: Deferred<Data<ListActivity>>? = null
    override fun initView() {
        view.rv_activity.layoutManager = LinearLayoutManager(context)
        // Starts with a null list; bindView puts in a new adapter once data arrives.
        view.rv_activity.adapter = ActivityAdapter(null, activity)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_activity
    }

    override fun load() {
        loadActivities()
    }

    override fun initListener() {
        view.refresh.setOnRefreshListener {
            loadActivities()
        }
        view.net_status.setRefreshClick(View.OnClickListener {
            // The error branches hide the loading view, so it is shown again before retrying.
            view.loading.visibility = View.VISIBLE
            view.net_status.visibility = View.GONE
            loadActivities()
        })
    }

    fun loadActivities() {
        // Runs on the UI dispatcher, so the view changes made after await happen on the main
        // thread.
        async(UI) {
            try {
                data?.apply {
                    // Calls cancelByActive on the earlier request before data is replaced by a new
                    // one.
                    this.cancelByActive()
                }
                data = RetrofitHelper.retrofitService.loadActivity()
                val result = data?.await()
                // Stops the refresh spinner whatever code comes back.
                view.refresh.isRefreshing = false
                result?.apply {
                    Logger.i(msg)
                    // Codes other than 200 and 403 show the error view, whose button retries.
                    when (code) {
                        "200" -> bindView(this)
                        "403" -> {
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            view.loading.visibility = View.GONE
                            view.net_status.visibility = View.VISIBLE
                            view.refresh.visibility = View.GONE
                        }
                    }

                }
            } catch (e: kotlinx.coroutines.experimental.JobCancellationException) {
                //这里的异常代表协程被取消了
            } catch (throws: Throwable) {
                // Any other failure, such as a network error, shows the error view and stops the
                // spinner; a cancellation, caught above, leaves the views as they are.
                throws.printStackTrace()
                //错误处理
                view.loading.visibility = View.GONE
                view.net_status.visibility = View.VISIBLE
                view.refresh.visibility = View.GONE
                view.refresh.isRefreshing = false
            }
        }
    }

    fun bindView(result: Data<ListActivity>?) {
        view.loading.visibility = View.GONE
        view.net_status.visibility = View.GONE
        view.refresh.visibility = View.VISIBLE
        // Each successful load builds a fresh adapter instead of updating the existing one.
        view.rv_activity.layoutManager = LinearLayoutManager(context)
        view.rv_activity.adapter =
            ActivityAdapter(result!!.data.pageUtils.list, activity)
    }
}
