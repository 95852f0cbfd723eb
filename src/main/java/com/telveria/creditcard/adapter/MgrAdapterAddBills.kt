/*
 * Click handler that hands the string held in the shared isLogin reference to the adapter's
 * listener, if one is set.
 */
package com.telveria.creditcard.adapter

import android.view.View

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.experimental.CoroutineScope

class MgrAdapterAddBills(private val adapter: MgrAdapter,
                         private val isLogin: Ref.ObjectRef<String?>) {
    suspend operator fun CoroutineScope.invoke(it: View?) {
        // A null value in isLogin makes the !! throw before the listener is called.
        adapter.mOnClickListener?.addBills(isLogin.element!!)
    }
}
