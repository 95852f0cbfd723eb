/*
 * Inflates activity_card_list and gives its rv_card RecyclerView a vertical linear layout and a
 * CardAdapter built with null data; the data, listener and load hooks do nothing.
 */
package com.telveria.creditcard.view.bank

import android.support.v7.widget.LinearLayoutManager

import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.CardAdapter
import com.telveria.creditcard.base.BaseActivity

import kotlinx.android.synthetic.main.activity_card_list.*

class CardListActivity: BaseActivity() {
    override fun layoutId() = R.layout.activity_card_list

    override fun initView() {
        // 设置RecyclerView 管理器
        rv_card.layoutManager = LinearLayoutManager(this)
        rv_card.adapter = CardAdapter(null, this)
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun load() {

    }
}
