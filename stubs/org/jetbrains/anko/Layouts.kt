// Stand-in for Anko's layout DSL (org.jetbrains.anko AnkoComponent, AnkoContext, linearLayout,
// verticalLayout, textView, lparams): builds real Android views and adds each to its parent.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

interface AnkoComponent<T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Parent for a component's views: it keeps the one top view added to it. */
class AnkoContext<T>(val ctx: Context, val owner: T) : ViewManager {
    var view: View? = null
        private set

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        if (params != null) view.layoutParams = params
        this.view = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        if (this.view === view) this.view = null
    }
}

/** LinearLayout whose children can be given LinearLayout.LayoutParams with lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        layoutParams = LinearLayout.LayoutParams(width, height)
        return this
    }
}

internal fun ViewManager.parentContext(): Context = when (this) {
    is ViewGroup -> context
    is AnkoContext<*> -> ctx
    else -> throw IllegalArgumentException("$this is neither a ViewGroup nor an AnkoContext")
}

internal fun <T : View> ViewManager.addChild(view: T): T {
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        addChild(_LinearLayout(parentContext()).apply(init))

fun ViewManager.textView(init: TextView.() -> Unit): TextView =
        addChild(TextView(parentContext()).apply(init))

/** On an Activity the vertical layout becomes the content view. */
fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(this)
    layout.orientation = LinearLayout.VERTICAL
    layout.init()
    setContentView(layout)
    return layout
}
