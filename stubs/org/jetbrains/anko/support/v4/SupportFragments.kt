// Stand-in for Anko's support-library Fragment helpers (org.jetbrains.anko.support.v4 act, alert,
// selector, startActivity): each works through the Fragment's Activity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivity

val Fragment.act: FragmentActivity
    get() = activity!!

/**
 * Unlike Anko, this stub takes no title argument and requires init.
 */
fun Fragment.alert(message: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder = act.alert(message, init)

fun Fragment.alert(init: AlertBuilder.() -> Unit): AlertBuilder = act.alert(init)

fun Fragment.selector(title: CharSequence?, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) =
        act.selector(title, items, onClick)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        act.startActivity<T>(*params)
