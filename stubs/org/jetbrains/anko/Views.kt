// Stand-in for Anko's view properties and dimensions (org.jetbrains.anko textColor,
// textColorResource, setTextColorResource, imageResource, backgroundColorResource, dip,
// matchParent, wrapContent).
package org.jetbrains.anko

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** dp to whole pixels for the screen density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

// JVM name differs from the textColorResource setter's, which has the same signature.
@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

// A resource id can't be read back from a view, so these are set-only.
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(value) = setTextColorResource(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource has no getter")
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))
