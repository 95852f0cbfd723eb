/*
 * Click handler that opens HtmlActivity with the stored info_checking preference as its html
 * extra, or an empty string if that preference is unset.
 */
package com.telveria.creditcard.adapter

import android.view.View

import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity

import kotlinx.coroutines.experimental.CoroutineScope

import org.jetbrains.anko.startActivity

class MgrAdapterCheckingInfo(private val adapter: MgrAdapter) {
    suspend operator fun CoroutineScope.invoke(it: View?) {
        // Nothing is started when the adapter has no context.
        adapter.mContext?.startActivity<HtmlActivity>(
                "html" to PreferenceUtils.preferences.getString("info_checking", "")
        )
    }
}
