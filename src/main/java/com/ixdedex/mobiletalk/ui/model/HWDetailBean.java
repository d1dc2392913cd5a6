/*
 * Holds a homework's detail as two lists of file rows, one for the submission and one for the
 * revision. Both share the same file row type.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * A homework's submitted files and its revision files.
 */
public class HWDetailBean {
    private SubmitData submitData;
    private ReviseData reviseData;

    public SubmitData getSubmitData() {
        return submitData;
    }

    public ReviseData getReviseData() {
        return reviseData;
    }

    public static class SubmitData {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class ReviseData {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    /**
     * The same file row as a submission's.
     */
    public static class DataBean extends HWSubmitDataModel.DataBean {
        /**
         * Leaves local false, the value for a file row that came from the server.
         */
        public DataBean() {
        }

        /**
         * Hands the flag to the parent, which keeps it in a transient field, so it is skipped when
         * the object is serialized.
         */
        public DataBean(boolean local) {
            super(local);
        }
    }
}
