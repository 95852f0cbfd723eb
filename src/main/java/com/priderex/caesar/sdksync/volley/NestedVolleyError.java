package com.priderex.caesar.sdksync.volley;

/**
 * Subclass of WrappedVolleyError, so instanceof checks on the parent also match it.
 */
public final class NestedVolleyError extends WrappedVolleyError {
    public NestedVolleyError() {}

    public NestedVolleyError(Throwable th) {
        super(th);
    }
}
