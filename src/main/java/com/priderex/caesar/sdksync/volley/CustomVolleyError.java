/*
 * VolleyError subtype whose getMessage returns the parent's message unchanged.
 */
package com.priderex.caesar.sdksync.volley;

public final class CustomVolleyError extends VolleyError {
    public CustomVolleyError() {}

    /**
     * The argument is ignored; the parent always receives 0.
     */
    public CustomVolleyError(byte b) {
        super((byte) 0);
    }

    @Override
    public final String getMessage() {
        return super.getMessage();
    }
}
