// Stand-in for Anko's org.jetbrains.anko.sdk25.coroutines listeners: each event runs the handler as
// a coroutine on the UI (main thread) dispatcher.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(UI) { handler(v) } }
}

fun CompoundButton.onCheckedChange(handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> GlobalScope.launch(UI) { handler(buttonView, isChecked) } }
}
