/*
 * A fragment that loads one account summary from the index endpoint, shows it in a RecyclerView
 * through MgrAdapter, and sends the adapter's click callbacks to other screens. Each network call
 * runs in a UI coroutine, and its Deferred is kept in a field so the next call of the same kind
 * can cancel it first. The views loading, net_status and refresh switch between spinner, error and
 * content states as results arrive. Identity checking is a chain: getPriderexAuthToken fetches a
 * token, idStateAuth starts the auth SDK with it, and on success queryIdStateAuthStatus asks the
 * server for the outcome. mgrData is set in bindView and read by the click handlers registered
 * there.
 */
package com.telveria.creditcard.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import cn.priderex.authsdk.PriderexAuthSDK
import cn.priderex.authsdk.callback.AuthenticationCallBack

import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.MgrAdapter
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.Mgr
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.dialog.MgrRepayCardListDialog
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity
import com.telveria.creditcard.view.LoginActivity
import com.telveria.creditcard.view.MainActivity
import com.telveria.creditcard.view.mgr.BaseInfoActivity
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.telveria.creditcard.view.mgr.ImportBillsActivity
import com.telveria.creditcard.view.mgr.RepayRecordActivity
import com.orhanobut.logger.Logger
import com.priderex.face.Config

import kotlinx.android.synthetic.main.fragment_mgr.*
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.support.v4.act
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.selector
import org.jetbrains.anko.support.v4.startActivity

class MgrFragment : BaseFragment() {

    //Retrofit数据
    var data: Deferred<Data<Mgr>>? = null
    /**
     * Shared by getPriderexAuthToken and queryIdStateAuthStatus, so starting either one cancels a
     * request the other still has pending.
     */
    var dataToken: Deferred<Data<String>>? = null
    /**
     * This field has the same name as a method of this class; the adapter listener below must
     * reach the method with a qualified this.
     */
    var updatedRepayStatus: Deferred<Data<String>>? = null

    private var viewList: ArrayList<View>? = null
    private val imgs = intArrayOf(R.mipmap.banner, R.mipmap.banner)

    lateinit var adapter: MgrAdapter
    lateinit var mgrData: Mgr

    override fun layoutId(): Int {
        return R.layout.fragment_mgr
    }

    override fun initView() {
        viewList = ArrayList()
        // Builds one full-size, centre-cropped ImageView per entry in imgs, so two views here.
        for (i in imgs.indices) {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.imageResource = imgs[i]
            viewList!!.add(imageView)
        }


        // setData in bindView replaces the adapter's contents on each reload, and stable ids let
        // the RecyclerView match rows across those reloads.
        rv_bill.layoutManager = LinearLayoutManager(activity)
        adapter = MgrAdapter(activity)
        // With change animations turned off on the next line, rows that change on a reload are
        // redrawn without a cross-fade.
        adapter.setHasStableIds(true)
        rv_bill.adapter = adapter
        (rv_bill.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * load, onResume, pull-to-refresh, the retry button and a successful repay-status update all
     * end up in loadMgr, so the page is fetched again on each of these.
     */
    override fun load() {
        loadMgr()
    }

    override fun onResume() {
        super.onResume()
        // isHidden is true while the fragment is hidden through a fragment transaction, so
        // resuming a hidden page does not fetch.
        if (!isHidden) {
            Logger.i("onResume")
            loadMgr()
        }
    }

    override fun initListener() {
        refresh.setOnRefreshListener { loadMgr() }

        // Shows the spinner and hides the error view before retrying, the reverse of what a failed
        // load does.
        net_status.setRefreshClick(View.OnClickListener {
            loading.visibility = View.VISIBLE
            net_status.visibility = View.GONE
            loadMgr()
        })
    }

    fun loadMgr() {
        // async(UI) runs on the main thread and suspends at await, so views can be touched
        // directly after the result arrives.
        async(UI) {
            try {
                //如果可取消
                data?.let { it.cancelByActive() }
                // The new Deferred is stored before awaiting, so a second loadMgr that starts
                // during the wait cancels this one. The cancelled await then throws
                // JobCancellationException, which is ignored, and only the newest result is bound.
                data = RetrofitHelper.retrofitService.loadIndex()

                val result: Data<Mgr> = data!!.await()
                Logger.i(result.msg)
                // The swipe indicator stops for every code. A code other than 200, 403 or 500
                // leaves the spinner and error views as they were.
                refresh.isRefreshing = false
                Logger.i(result.msg)
                when (result.code) {
                    "200" -> {
                        bindView(result)
                    }

                    "403" -> {
                        startActivity<LoginActivity>()
                    }

                    "500" -> {
                        // A 500 answer shows the same error view as a thrown exception.
                        loading.visibility = View.GONE
                        net_status.visibility = View.VISIBLE
                    }
                }
            } catch (e: JobCancellationException) {
                //任务已取消，忽略
            } catch (throwable: Throwable) {
                // Any other failure, such as a network or parse error, stops the refresh and shows
                // the retry view.
                throwable.printStackTrace()
                Logger.i(throwable.message ?: throwable.toString())
                refresh.isRefreshing = false
                loading.visibility = View.GONE
                net_status.visibility = View.VISIBLE
            }
        }
    }

    fun getPriderexAuthToken() {
        async(UI) {
            try {
                //如果可取消
                dataToken?.let { it.cancelByActive() }
                // A 200 answer passes result.data to idStateAuth as the SDK token. Every answer,
                // success or not, shows its msg in a toast.
                dataToken = RetrofitHelper.retrofitService.getPriderexAuthToken()

                val result: Data<String> = dataToken!!.await()
                Logger.i("获取事务结果：" + result.msg)
                Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                Logger.i(result.msg)
                when (result.code) {
                    "200" -> {
                        //调用照一照认证
                        idStateAuth(result.data)
                    }
                }
            } catch (e: JobCancellationException) {
                //任务已取消，忽略
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Logger.i(throwable.message ?: throwable.toString())
                Toast.makeText(activity, "网络链接错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sets app id, key and context on the SDK singleton and calls init on each call, then
     * configures that same instance with the token, colours and callback and starts it. The hex
     * colours are written as Long literals because they are larger than Int.MAX_VALUE, so toInt
     * turns them into ARGB ints.
     */
    fun idStateAuth(priderexAuthToken: String) {
        PriderexAuthSDK.getInstance().apply {
            setAppId("YOUR_PRIDEREX_APP_ID")
            setAppKey("YOUR_PRIDEREX_APP_KEY")
            setContext(act)
            init()
        }
        Config.appName = "YOUR_PRIDEREX_APP_NAME"
        PriderexAuthSDK.getInstance()
                .setToken(priderexAuthToken)

                .setActionTextColor(0xFF333333.toInt())
                .setActionBarBackgroundColor(0xFFFFFFFF.toInt())
                .setButtonBackgroundColor(0xFFEC6941.toInt())
                .setButtonTextColor(0xFFFFFFFF.toInt())
                .setAuthenticationCallBack(object : AuthenticationCallBack {
                    override fun onAuthenticationSuccessful() {
                        // The token that started the check is the key for asking the server about
                        // the result.
                        queryIdStateAuthStatus(priderexAuthToken)
                    }

                    override fun onAuthenticationFailed(errorCode: Int, errorMessage: String?) {
                        Logger.i("p0:" + errorCode + ", p1:" + errorMessage)
                        // The positive button starts the whole chain again with a fresh token. The
                        // negative button only closes the dialog.
                        alert(errorMessage!!) {
                            title = "认证失败"
                            positiveButton("继续认证") {
                                getPriderexAuthToken()
                            }

                            negativeButton("返回首页") {
                            }
                        }.show()
                    }
                }).start()
    }

    /**
     * The cast requires the fragment to be hosted by MainActivity. The overlay shown here is
     * hidden on the success and error paths, but not when the request is cancelled.
     */
    fun queryIdStateAuthStatus(priderexAuthToken: String) {
        (act as MainActivity).showLoading()
        async(UI) {
            try {
                //如果可取消
                dataToken?.let { it.cancelByActive() }
                // Reusing dataToken means a pending token fetch is cancelled here, and a later
                // token fetch cancels this query.
                dataToken = RetrofitHelper.retrofitService.queryImageInterpretStatus(priderexAuthToken)

                val result: Data<String> = dataToken!!.await()
                Logger.i("获取事务结果：" + result.msg)
                (act as MainActivity).hideLoading()
                Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                Logger.i(result.msg)
                when (result.code) {
                    "200" -> {
                        //跳转基本信息认证页面
                        startActivity<BaseInfoActivity>()
                    }
                }
            } catch (e: JobCancellationException) {
                //任务已取消，忽略
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Logger.i(throwable.message ?: throwable.toString())
                (act as MainActivity).hideLoading()
                // On failure the whole page is reloaded instead of showing an error.
                load()
            }
        }
    }

    /**
     * Hides the spinner and error views, stores the payload for the click handlers, and then
     * registers a new listener object. That listener replaces the previous one on every successful
     * load.
     */
    fun bindView(result: Data<Mgr>?) {
        if (result == null) {
            Toast.makeText(activity, "数据错误", Toast.LENGTH_SHORT).show()
            return
        }

        loading.visibility = View.GONE
        net_status.visibility = View.GONE
        refresh.visibility = View.VISIBLE

        mgrData = result.data
        // Saves true only when isLogin is exactly "1". commit writes synchronously on the main
        // thread.
        PreferenceUtils.preferences.edit().putBoolean("login", "1" == result.data.isLogin).commit()

        adapter.setData(result.data)

        adapter.setOnClickListener(object : MgrAdapter.OnClickListener {
            // Across these handlers, a login flag of "1" means signed in, and any other value
            // opens LoginActivity.
            override fun active(login: String) {
                if (login == "1") {
                    getPriderexAuthToken()
                } else
                    startActivity<LoginActivity>()
            }

            override fun zhima() {
            }

            override fun operator() {
            }

            override fun huanlema(isLogin: String) {
                if (isLogin == "1") {
                    if ("1" == mgrData.isBorrowed) {
                        // Each bill becomes one option showing its due day and balance, and the
                        // chosen index i picks the same position in billInfoList. For example,
                        // with two bills, choosing the second option passes billInfoList[1]'s id,
                        // balance, day and h5Url.
                        selector("请选择还了吗账单", mgrData.billInfoList.flatMap { listOf("还款日　" + it.day + "　(" + it.newBalance + "元)") }) {
                            _, i ->
                            startActivity<CardRepayActivity>("flag" to "huanlema", "billId" to mgrData.billInfoList[i].bmRepayId, "repayNumber" to mgrData.billInfoList[i].newBalance, "repayDay" to mgrData.billInfoList[i].day,"h5url" to mgrData.billInfoList[i].h5Url)
                        }
                    } else
                        Toast.makeText(activity, "没有可还记录", Toast.LENGTH_SHORT).show()
                } else
                    startActivity<LoginActivity>()

            }

            override fun use(isLogin: String) {
            }

            override fun repayRecord(isLogin: String) {
                if (isLogin == "1")
                    startActivity<RepayRecordActivity>()
                else
                    startActivity<LoginActivity>()
            }

            override fun addBills(login: String) {
                if (login == "1")
                    startActivity<ImportBillsActivity>()
                else
                    startActivity<LoginActivity>()
            }

            override fun repay(isLogin: String) {
                if (isLogin == "1")
                    // With no cards a toast is shown. Exactly one card opens CardRepayActivity
                    // directly with flag "card" and that card's details. Two or more cards open a
                    // dialog listing all of them.
                    if (mgrData.creditList.isEmpty())
                        Toast.makeText(activity, "没有可还记录", Toast.LENGTH_SHORT).show()
                    else if (mgrData.creditList.size == 1)
                        startActivity<CardRepayActivity>("flag" to "card", "billId" to mgrData.creditList[0].billId, "bankLogo" to mgrData.creditList[0].bankUrl, "repayNumber" to mgrData.creditList[0].newBalance, "userName" to mgrData.creditList[0].userName, "repayDay" to mgrData.creditList[0].day, "bankName" to mgrData.creditList[0].bankName, "cardNumber" to mgrData.creditList[0].cardNumber)
                    else
                        MgrRepayCardListDialog.Builder(act)
                                .setList(mgrData.creditList)
                                .create()
                                .show()

                else
                    startActivity<LoginActivity>()
            }

            override fun baseInfoActivity() {
                startActivity<BaseInfoActivity>()
            }

            override fun infoChecking() {
                // The page URL comes from a preferences key. If the key is absent, getString
                // returns the given default instead.
                startActivity<HtmlActivity>("html" to PreferenceUtils.preferences.getString("info_checking", ""))
            }

            override fun helpCenter() {
                startActivity<HtmlActivity>("html" to PreferenceUtils.preferences.getString("sys_help_center", ""))
            }

            override fun updatedRepayStatus(billId: String) {
                // The qualifier is needed because this anonymous object has its own
                // updatedRepayStatus; without it, the call would invoke this override again and
                // recurse.
                this@MgrFragment.updatedRepayStatus(billId)
            }
        })

    }

    /**
     * Sends the bill id and shows the server's message. On 200 it reloads the whole page so the
     * adapter shows the new status; other codes leave the page as it is.
     */
    fun updatedRepayStatus(billId: String) {
        async(UI) {
            try {
                //如果可取消
                updatedRepayStatus?.let { it.cancelByActive() }
                // A second call started before this one finishes cancels the earlier request, so
                // only the last bill's result is shown.
                updatedRepayStatus = RetrofitHelper.retrofitService.updatedRepayStatus(billId)

                val result: Data<String> = updatedRepayStatus!!.await()
                Logger.i("获取事务结果：" + result.msg)
                Logger.i(result.msg)
                Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                when (result.code) {
                    "200" -> {
                        loadMgr()
                    }
                }
            } catch (e: JobCancellationException) {
                //任务已取消，忽略
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Logger.i(throwable.message ?: throwable.toString())
                Toast.makeText(activity, "网络链接错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
