/*
 * Click handler that opens RepayRecordActivity from the adapter's context, with no extras.
 */
package com.telveria.creditcard.adapter

import android.content.Intent
import android.view.View

import com.telveria.creditcard.view.mgr.RepayRecordActivity

import kotlinx.coroutines.experimental.CoroutineScope

class MgrAdapterRepayRecord(private val adapter: MgrAdapter) {
    suspend operator fun CoroutineScope.invoke(it: View?) {
        // The Intent is built only after the ?. finds mContext non-null, so a null context starts
        // nothing.
        adapter.mContext?.startActivity(Intent(adapter.mContext, RepayRecordActivity::class.java))
    }
}
