/*
 * Wraps one int index, set at construction and read through getIndex.
 */
package com.ixdedex.mobiletalk.ui.cache;

public class IndexHolder {
    private int index;

    public int getIndex() {
        return index;
    }

    public IndexHolder(int index) {
        this.index = index;
    }
}
