/*
 * Holds the user's collected items as a plain list, one ListBean per collect.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * The user's collects. Each text is the collected ChatModel as JSON.
 */
public class CollectModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String pubName;
        private long createdTime;
        /**
         * Kept as a raw string, so it has to be parsed into a ChatModel before any of its fields
         * can be shown.
         */
        private String text;

        public int getId() {
            return id;
        }

        public String getPubName() {
            return pubName;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public String getText() {
            return text;
        }
    }
}
