/*
 * One page of entries from a wrong-topic book, paged through BaseLoadMoreModel.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * One page of a wrong-topic book's entries.
 */
public class WrongTopicDataModel extends BaseLoadMoreModel {
    private List<DateBean> list;

    public List<DateBean> getList() {
        return list;
    }

    /**
     * One entry: the stored file and when it was created.
     */
    public static class DateBean {
        private String fileUri;
        private long createdTime;

        public String getFileUri() {
            return fileUri;
        }

        public long getCreatedTime() {
            return createdTime;
        }
    }
}
