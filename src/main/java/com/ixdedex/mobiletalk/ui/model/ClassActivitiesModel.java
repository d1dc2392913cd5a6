/*
 * Holds one class activity as sent for the current user: the activity's own data with its joined
 * members and vote options, plus the user's join flag, the joined count and the group's member
 * count. Only the join flag and the joined count have setters, so those are the two values a
 * screen can change on an instance it already holds. All other fields have only getters.
 * ActivityBean nests two lists, MemberBean for members and VoteMember2Bean for vote options.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

/**
 * One class activity as the current user sees it: whether they joined, how many joined out of
 * the group's members, and which vote options ("3,8") they picked.
 */
public class ClassActivitiesModel {
    private ActivityBean activity;
    private int isJoin;
    private int joinedNum;
    private int groupNums;
    /**
     * One string holding several option numbers, so a reader has to split it on commas before
     * comparing single options.
     */
    private String voteOption;

    public ActivityBean getActivity() {
        return activity;
    }

    public int getIsJoin() {
        return isJoin;
    }

    /**
     * Together with setJoinedNum, this lets the row show a change of join state without fetching
     * the activity again.
     */
    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getJoinedNum() {
        return joinedNum;
    }

    public void setJoinedNum(int joinedNum) {
        this.joinedNum = joinedNum;
    }

    public int getGroupNums() {
        return groupNums;
    }

    public String getVoteOption() {
        return voteOption;
    }

    /**
     * activityState: 0 deleted, 1 open, 2 cancelled, 3 ended. The dates are epoch milliseconds
     * as digit strings.
     */
    public static class ActivityBean {
        private String activityId;
        /**
         * A plain int with no check, so a value outside 0-3 reaches callers unchanged.
         */
        private int activityState;
        private String activityName;
        private String activityIntro;
        private String activityPhoto;
        /**
         * Both dates must be parsed as long before building a Date. A string that is not all
         * digits makes Long.parseLong throw NumberFormatException.
         */
        private String limitDate;
        private String startDate;
        private String address;
        private int voteNum;
        /**
         * Either list may be absent in the data, in which case the getter returns null rather than
         * an empty list.
         */
        private List<MemberBean> member;
        private List<VoteMember2Bean> voteMember2;

        public String getActivityId() {
            return activityId;
        }

        public int getActivityState() {
            return activityState;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getActivityIntro() {
            return activityIntro;
        }

        public String getActivityPhoto() {
            return activityPhoto;
        }

        public String getLimitDate() {
            return limitDate;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getAddress() {
            return address;
        }

        public int getVoteNum() {
            return voteNum;
        }

        public List<MemberBean> getMember() {
            return member;
        }

        public List<VoteMember2Bean> getVoteMember2() {
            return voteMember2;
        }

        public static class MemberBean {
            private String nickName;
            private String createdTime;
            private String portraitUri;

            public String getNickName() {
                return nickName;
            }

            public String getCreatedTime() {
                return createdTime;
            }

            public String getPortraitUri() {
                return portraitUri;
            }
        }

        public static class VoteMember2Bean {
            private String portraitUri;
            private String voteName;
            private int ballot;
            private int voteID;

            public String getPortraitUri() {
                return portraitUri;
            }

            public String getVoteName() {
                return voteName;
            }

            public int getBallot() {
                return ballot;
            }

            public int getVoteID() {
                return voteID;
            }
        }
    }
}
