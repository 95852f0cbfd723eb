/*
 * Non-final VolleyError base for subclasses, built empty, around a cause, or with a byte.
 */
package com.priderex.caesar.sdksync.volley;

public class WrappedVolleyError extends VolleyError {
    public WrappedVolleyError () {}
    /**
     * The argument is ignored; the parent always receives 0.
     */
    public WrappedVolleyError (byte b) {
        super((byte) 0);
    }
    public WrappedVolleyError (Throwable th) {
        super(th);
    }
}
