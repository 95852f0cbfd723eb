/*
 * Shows the user's bank cards as two lists, credit and deposit, passed in as serialized
 * ArrayList<Card> extras named "creditBankList" and "depositCardList". Each list gets its own
 * MyCardAdapter. One RecyclerView swaps between the two adapters as tabs are selected. The deposit
 * list is shown first. The no-data placeholder appears only when both lists are empty. The title
 * bar's right button and the bind text both open BindBankActivity and close this screen.
 */
package com.telveria.creditcard.view.my

import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.MyCardAdapter
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Card
import com.telveria.creditcard.view.bank.BindBankActivity
import com.telveria.creditcard.widget.TitleBar
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 类说明：我的银行卡
 */
class MyCardActivity : BaseActivity() {
    /**
     * These adapters are assigned in initView. The tab listener reads them, so they must be set
     * before any tab is selected.
     */
    lateinit var creditBankListAdapter: MyCardAdapter
    lateinit var depositCardListAdapter: MyCardAdapter
    override fun layoutId(): Int {
        return R.layout.activity_my_card
    }

    override fun initView() {
        //设置适配器
        creditBankListAdapter = MyCardAdapter(intent.getSerializableExtra("creditBankList") as ArrayList<Card>, this)
        depositCardListAdapter = MyCardAdapter(intent.getSerializableExtra("depositCardList") as ArrayList<Card>, this)
        //判断显示暂无无数据
        if ((intent.getSerializableExtra("creditBankList") as ArrayList<Card>).isEmpty()) {
            if ((intent.getSerializableExtra("depositCardList") as ArrayList<Card>).isEmpty()) {
                findViewById<LinearLayout>(R.id.llayout_no_data).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llayout_no_data).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.llayout_no_data).visibility = View.GONE
        }
        //初始化recyclerview
        findViewById<RecyclerView>(R.id.rv_card).layoutManager = LinearLayoutManager(this)
        // The deposit adapter stays attached until a tab selection swaps it.
        findViewById<RecyclerView>(R.id.rv_card).adapter = depositCardListAdapter
    }

    override fun load() {
    }

    override fun initListener() {
        findViewById<TitleBar>(R.id.titleBar).setRightOnClickListener(View.OnClickListener {
            startActivity<BindBankActivity>()
            // Finishing means that backing out of BindBankActivity does not return to this screen.
            finish()
        })
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The list is chosen by tab label. A label containing 信用卡 shows credit cards;
                // every other label, including a null tab whose text becomes "null", shows deposit
                // cards.
                if (tab?.text.toString().contains("信用卡")) {
                    findViewById<RecyclerView>(R.id.rv_card).adapter = creditBankListAdapter
                } else {
                    findViewById<RecyclerView>(R.id.rv_card).adapter = depositCardListAdapter
                }
            }

        })
        // This behaves the same as the title bar's right button.
        findViewById<TextView>(R.id.tv_bind_card).onClick {
            startActivity<BindBankActivity>()
            finish()
        }
    }

    override fun initData() {
    }
}
