/*
 * MainActivity shows one of several page fragments in a single container and switches between them
 * from a bar of CircularRevealButtons. initView creates the fragments and buttons and shows the
 * home page. initListener sets default click handlers, then loadMenu fetches a server menu that
 * can relabel the buttons and route them through selectPage. Every page change goes through
 * switchContent, which uses the shared field base to hide the current fragment and add or show the
 * next one. load separately fetches version info and may open an update dialog, and the back key
 * needs two presses to exit.
 */
package com.telveria.creditcard.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.View
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.bean.Data
import com.telveria.creditcard.bean.MenuList
import com.telveria.creditcard.bean.Version
import com.telveria.creditcard.cancelByActive
import com.telveria.creditcard.dialog.DialogVersion
import com.telveria.creditcard.retrofit.RetrofitHelper
import com.telveria.creditcard.toast
import com.telveria.creditcard.util.AppUtils
import com.telveria.creditcard.view.fragment.ActivityFragment
import com.telveria.creditcard.view.fragment.ApplyCardFragment
import com.telveria.creditcard.view.fragment.HtmlFragment
import com.telveria.creditcard.view.fragment.MgrFragment
import com.telveria.creditcard.view.fragment.MyFragment
import com.telveria.creditcard.widget.reveallayout.CircularRevealButton
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.JobCancellationException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.sdk25.coroutines.onClick

class MainActivity : BaseActivity() {
    /**
     * Keeps the pending version request, so a later load can cancel it through cancelByActive
     * before starting a new one.
     */
    var data : Deferred<Data<Version>> ?= null
    var menuData : Deferred<Data<MenuList>> ?= null
    /**
     * Records the page last chosen: 1 home, 2 web, 3 find, 4 my; it is only written here.
     */
    var tag = 1
    /**
     * Time of the last back press; starting at 0 makes the first press always show the prompt.
     */
    var exitTime: Long = 0

    lateinit var mgr: MgrFragment
    lateinit var applyCard: ApplyCardFragment
    lateinit var html: HtmlFragment
    lateinit var activity: ActivityFragment
    lateinit var my: MyFragment

    lateinit var btnList: Array<CircularRevealButton>
    var b: ArrayList<View> = ArrayList()
    /**
     * The fragment now in flayout_content; it is null until the first switchContent, which then
     * uses replace instead of hide/add.
     */
    var base: BaseFragment ?= null

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView() {
        // onSelect walks this array, so crbtn_financing is cleared with the others even though
        // initListener gives it no handler.
        btnList = arrayOf(crbtn_home, crbtn_find, crbtn_my, crbtn_financing)

        mgr = MgrFragment()
        applyCard = ApplyCardFragment()
        html = HtmlFragment()
        activity = ActivityFragment()
        my = MyFragment()

        onSelectHome()
        onSelect(crbtn_home)
    }

    override fun initListener() {
        // If the menu request succeeds, its onClick handlers replace the default ones set below,
        // because each call installs a new listener on the view.
        loadMenu()

        crbtn_home.onClick {
            onSelectHome()
            onSelect(crbtn_home)
        }
        crbtn_find.onClick {
            onSelectFind()
            onSelect(crbtn_find)
        }
        crbtn_my.onClick {
            onSelectMy()
            onSelect(crbtn_my)
        }
    }

    override fun initData() {
    }

    override fun load() {
        async(UI) {
            try {
                data?.cancelByActive()
                data = RetrofitHelper.retrofitService.newVersion()
                // When a newer call cancels this Deferred, await throws JobCancellationException,
                // which is caught and ignored; any other error is only logged.
                val result = data!!.await()
                Logger.i(result.msg)
                Logger.i(result.msg)
                // The code and the show flag are compared as strings, "200" and "1".
                if (result.code == "200" && "1" == result.data.show) {
                    showVersionDialog(result.data)
                }
            }catch (e: JobCancellationException){
            }catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }

    /**
     * 加载Menu
     * 有可能只有三个menu
     */
    fun loadMenu() {
        async(UI) {
            try {
                menuData?.cancelByActive()
                menuData = RetrofitHelper.retrofitService.getMenu()
                val result = menuData!!.await()
                Logger.i(result.msg)
                Logger.i(result.msg)
                if (result.code == "200") {
                    // The first three entries are read by index; exactly four entries also reveal
                    // and wire crbtn_financing, and any other count hides it.
                    val buttons = result.data.buttonGroup
                    crbtn_home.setIcon(buttons[0].icon)
                    crbtn_home.setText(buttons[0].title)
                    crbtn_home.onClick {
                        selectPage(buttons[0].linkurl)
                        onSelect(crbtn_home)
                    }

                    crbtn_find.setIcon(buttons[1].icon)
                    crbtn_find.setText(buttons[1].title)
                    crbtn_find.onClick {
                        selectPage(buttons[1].linkurl)
                        onSelect(crbtn_find)
                    }

                    crbtn_my.setIcon(buttons[2].icon)
                    crbtn_my.setText(buttons[2].title)
                    crbtn_my.onClick {
                        selectPage(buttons[2].linkurl)
                        onSelect(crbtn_my)
                    }
                    if (buttons.size == 4){
                        crbtn_financing.visibility = View.VISIBLE
                        crbtn_financing.setIcon(buttons[3].icon)
                        crbtn_financing.setText(buttons[3].title)
                        crbtn_financing.onClick {
                            selectPage(buttons[3].linkurl)
                            onSelect(crbtn_financing)
                        }
                    }else{
                        crbtn_financing.visibility = View.GONE

                    }
                }
            }catch (e: JobCancellationException){
            }catch (e: Throwable) {
                e.printStackTrace()
                Logger.i(e.message ?: e.toString())
            }
        }
    }

    fun selectPage(link: String) {
        // Any link containing "http" opens the web page, and "mgr", "act" and "my" pick fixed
        // pages. Any other value changes no page, yet the caller still highlights the clicked
        // button.
        if (link.contains("http")){
            onSelectHtml(link)
        }else if (link == "mgr"){
            onSelectHome()
        }else if (link == "act"){
            onSelectFind()
        }else if (link == "my"){
            onSelectMy()
        }
    }

    fun onSelectHome(){
        tag = 1
        val decorView = window.decorView
        // The light status bar flag is set only for home and find; the web and my pages keep
        // whatever flag was set before.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        switchContent(base, mgr)

    }

    fun onSelectHtml(url:String){
        tag = 2
        // An added page keeps its arguments and loads the new link at once.
        val bundle = html.arguments ?: Bundle()
        // When arguments already exist, this writes into that same Bundle, so an added fragment
        // sees the new url without reassignment.
        bundle.putString("url",url)
        if (html.isAdded) html.load() else html.arguments = bundle
        switchContent(base, html)

    }

    fun onSelectFind(){
        tag = 3
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        switchContent(base, activity)
    }

    fun onSelectMy(){
        tag = 4
        switchContent(base, my)
    }

    /**
     * Exactly one button ends up marked selected, the one passed in.
     */
    fun onSelect(button: CircularRevealButton){
        btnList.forEach {
            if (it == button){
                it.markSelected(true)
            } else{
                it.markSelected(false)
            }
        }
    }

    /**
     * Callers always pass base as from, and base is updated before the commit. Choosing the page
     * already shown does nothing.
     */
    fun switchContent(from: BaseFragment?, to: BaseFragment) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (base == null) {
            base = to
            beginTransaction.replace(R.id.flayout_content, to).commitAllowingStateLoss()
            return
        }

        if (base != to) {
            base = to
            if (!to.isAdded) {
                // Fragments are hidden, not removed, so each keeps its state when shown again.
                beginTransaction.hide(from as Fragment).add(R.id.flayout_content, to).commit()
            } else {
                beginTransaction.hide(from as Fragment).show(to).commit()
            }
        }
    }

    fun  showVersionDialog(data: Version){
        //新版本大于当前版本时自动弹出对话框；各段按数值比较，1.0.10 新于 1.0.9
        val versionKey = { version: String -> version.split(".").joinToString(".") { it.padStart(9, '0') } }
        // Only a strictly greater remote version gives a positive result; equal versions give 0
        // and no dialog.
        if (versionKey(data.appVersion).compareTo(versionKey(AppUtils.getVersionName()!!)) >= 1) {
            val dialogVersion = DialogVersion(this@MainActivity, data.appVersion, data.fileSize, data.content, data.updateUrl, data.type)
            dialogVersion.show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms finishes the activity and kills the process.
            // Otherwise a prompt is shown and the time is stored.
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            // Returning true consumes the back key, so the default back behaviour never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
