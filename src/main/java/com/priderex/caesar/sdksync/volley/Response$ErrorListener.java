package com.priderex.caesar.sdksync.volley;

/**
 * Receives a request failure. ResponseErrorListener forwards it to handleError.
 */
public interface Response$ErrorListener {
    void onErrorResponse(VolleyError volleyError);
}
