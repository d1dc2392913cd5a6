/*
 * Bounded cache on an access-ordered LinkedHashMap whose eviction hook drops the least recently
 * used entry. Every public method locks the instance, because even get reorders the map.
 */
package com.ixdedex.core.integration.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache that drops the least recently used entry once it holds more than maxSize entries.
 */
public class LruCache<K, V> implements Cache<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        // The true flag orders entries by access, so the eldest entry is the one touched longest
        // ago.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each put. With maxSize 2, a third key makes the size 3, so the least
                // recently used key is removed.
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public synchronized V remove(K key) {
        return map.remove(key);
    }
}
