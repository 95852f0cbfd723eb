package com.telveria.creditcard

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.experimental.Deferred

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

// Same JVM signature as the function above, so it needs its own JVM name.
@JvmName("contextToast")
fun Context.toast(msg: String) = toast(this, msg)

/** Cancels the request only while it is still running. */
fun cancelByActive(deferred: Deferred<*>) {
    if (deferred.isActive) {
        deferred.cancel()
    }
}

@JvmName("deferredCancelByActive")
fun Deferred<*>.cancelByActive() = cancelByActive(this)
