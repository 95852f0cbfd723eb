/*
 * A settings screen that provides only its layout. Every lifecycle hook is empty, and nothing in
 * this class assigns data.
 */
package com.telveria.creditcard.view.my

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.bean.Data
import kotlinx.coroutines.experimental.Deferred

/**
 * 类说明：设置
 */
class SettingActivity : BaseActivity() {
    var data: Deferred<Data<String>>? = null
    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
    }

    override fun load() {
    }

    override fun initListener() {
    }

    override fun initData() {
    }

}
