/*
 * VolleyError subtype, built either empty or around a cause Throwable.
 */
package com.priderex.caesar.sdksync.volley;

public final class ParseVolleyError extends VolleyError {
    public ParseVolleyError() {}

    public ParseVolleyError(Throwable th) {
        super(th);
    }
}
