package com.priderex.caesar.sdksync.volley;

/**
 * Failure of a VolleyRequest, handed to its Response.ErrorListener.
 */
public class VolleyError extends Exception {
    public VolleyError() {}

    /**
     * Error without a cause; the byte only selects this form.
     */
    public VolleyError(byte b) {}

    public VolleyError(Throwable th) {
        super(th);
    }
}
