// Stand-in for Anko's org.jetbrains.anko.recyclerview.v7.recyclerView: adds a support
// RecyclerView to the parent.
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.addChild
import org.jetbrains.anko.parentContext

fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView =
        addChild(RecyclerView(parentContext()).apply(init))
