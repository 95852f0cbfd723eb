package com.priderex.caesar.sdksync.volley;

/**
 * Stores CacheEntry objects by string key and supports clearing all entries.
 */
public interface Cache  {
    CacheEntry get(String str);

    void clear();

    void put(String str, CacheEntry CacheEntry);
}
