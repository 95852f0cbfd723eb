// Stand-in for Anko's org.jetbrains.anko.custom.ankoView: adds a view made by a factory to the
// parent, with the context themed when a theme is given.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.addChild
import org.jetbrains.anko.parentContext

fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val ctx = if (theme == 0) parentContext() else ContextThemeWrapper(parentContext(), theme)
    return addChild(factory(ctx).apply(init))
}
