package com.ixdedex.core.integration.cache;

/**
 * Key-value store handed out by the app component: per screen (provideCache) and app wide
 * (extras).
 */
public interface Cache<K, V> {

    V get(K key);

    V put(K key, V value);

    V remove(K key);

    interface Factory {
        Cache build(CacheType type);
    }
}
