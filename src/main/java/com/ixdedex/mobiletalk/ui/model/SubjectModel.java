/*
 * One page of subjects, each with its image and the number of uploads. The paging fields come from
 * BaseLoadMoreModel.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * One page of subjects. Each row's id is the wrong-topic book of that subject.
 */
public class SubjectModel extends BaseLoadMoreModel {
    private List<SubjectListModel> list;

    public List<SubjectListModel> getList() {
        return list;
    }

    public static class SubjectListModel {
        /**
         * Not the same as subjectId. This id opens the subject's wrong-topic book, so the two must
         * not be swapped.
         */
        private int id;
        private String subjectId;
        private String subjectName;
        private String subjectImage;
        /**
         * Count of uploads kept for the subject, shown with the row.
         */
        private int uploadCount;

        public int getId() {
            return id;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getSubjectImage() {
            return subjectImage;
        }

        public int getUploadCount() {
            return uploadCount;
        }
    }
}
