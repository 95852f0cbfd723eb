/*
 * Keyed store of CacheEntry objects with lookup, insert and full clear.
 */
package com.priderex.caesar.sdksync.volley;

public interface Cache  {
    CacheEntry get(String key);

    void clear();

    void put(String key, CacheEntry entry);
}
