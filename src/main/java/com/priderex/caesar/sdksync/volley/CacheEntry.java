/*
 * Mutable holder for a cached response: body bytes, ETag, server date, headers and two expiry
 * values.
 */
package com.priderex.caesar.sdksync.volley;

import java.util.Collections;
import java.util.Map;

public final class CacheEntry {
    public byte[] data;
    public String etag;
    public long serverDate;
    /**
     * Starts as an immutable empty map: never null, but it must be replaced rather than added to.
     */
    public Map responseHeaders = Collections.emptyMap();
    public long ttl;
    public long softTtl;
}
