/*
 * Wraps a list of HomeworkModel3 entries on top of the fields inherited from BaseLoadMoreModel.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

public class HWTaskListModel3 extends BaseLoadMoreModel {
    private List<HomeworkModel3> list;

    public List<HomeworkModel3> getList() {
        return list;
    }

    public void setList(List<HomeworkModel3> list) {
        this.list = list;
    }
}
