/*
 * WrappedVolleyError subtype, built either empty or around a cause Throwable.
 */
package com.priderex.caesar.sdksync.volley;

public final class NoConnectionVolleyError extends WrappedVolleyError {
    public NoConnectionVolleyError() {}

    public NoConnectionVolleyError(Throwable th) {
        super(th);
    }
}
