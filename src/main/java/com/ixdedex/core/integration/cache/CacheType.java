package com.ixdedex.core.integration.cache;

/**
 * What a cache is for, with how many entries it keeps before dropping the least recently used.
 */
public enum CacheType {
    ACTIVITY(80),
    FRAGMENT(80),
    EXTRAS(500);

    private final int maxSize;

    CacheType(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
