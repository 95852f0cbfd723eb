/*
 * Click handler that opens HtmlActivity with the user_message_list preference as its html extra,
 * or an empty string if that preference is unset.
 */
package com.telveria.creditcard.adapter

import android.content.Intent
import android.view.View

import com.telveria.creditcard.util.PreferenceUtils
import com.telveria.creditcard.view.HtmlActivity

import kotlinx.coroutines.experimental.CoroutineScope

class MgrAdapterMessageList(private val adapter: MgrAdapter) {
    suspend operator fun CoroutineScope.invoke(it: View?) {
        val intent = Intent(adapter.mContext, HtmlActivity::class.java)
        intent.putExtra("html", PreferenceUtils.preferences.getString("user_message_list", ""))
        // The ?. skips startActivity when mContext is null.
        adapter.mContext?.startActivity(intent)
    }
}
