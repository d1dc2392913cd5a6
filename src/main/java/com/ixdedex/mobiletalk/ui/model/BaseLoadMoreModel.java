package com.ixdedex.mobiletalk.ui.model;

/**
 * Paging fields shared by the paged list models: the page the server returned and whether
 * another page follows.
 */
public class BaseLoadMoreModel {
    private int pageNum;
    private boolean hasNextPage;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
