/*
 * Outcome of a request, built only through success or failure because both constructors are
 * private. success leaves error null, and failure leaves result and cacheEntry null. The nested
 * Listener and ErrorListener are the callbacks for each outcome.
 */
package com.priderex.caesar.sdksync.volley;

public final class Response {
    /**
     * The only mutable field; it starts false and can be set after construction.
     */
    public boolean intermediate = false;
    public final CacheEntry cacheEntry;
    public final VolleyError error;
    public final Object result;

    private Response(Object result, CacheEntry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public static Response success(Object result, CacheEntry cacheEntry) {
        return new Response(result, cacheEntry);
    }

    public static Response failure(VolleyError error) {
        return new Response(error);
    }

    public interface Listener {
        void onResponse(Object obj);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError volleyError);
    }
}
