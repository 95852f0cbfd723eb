package com.priderex.caesar.sdksync.volley;

/**
 * Receives the parsed result. ResponseSuccessListener casts it to JSONObject.
 */
public interface Response$Listener {
    void onResponse(Object obj);
}
