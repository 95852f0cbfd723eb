package com.telveria.creditcard.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * note: fragment基类. The layout is inflated, then initView, initListener and load run once the
 * view exists.
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        load()
    }

    /** The created view, non-null so subclasses can write view.x. */
    override fun getView(): View = super.getView()!!

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initListener()

    abstract fun load()
}
