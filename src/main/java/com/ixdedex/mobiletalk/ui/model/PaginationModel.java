package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * One page of rows with the total count of rows on the server.
 */
public class PaginationModel<T> extends BaseLoadMoreModel {
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
