/*
 * One ranking row: who the user is and their total points.
 */
package com.ixdedex.mobiletalk.ui.model;

/**
 * One row of the points ranking. rank is zero-based.
 */
public class RankModel {
    private String account;
    /**
     * Zero-based, so the top row has rank 0 and its 1-based place is rank + 1.
     */
    private int rank;
    private String portraitUri;
    private String nickName;
    private int sumIntegral;

    public String getAccount() {
        return account;
    }

    public int getRank() {
        return rank;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSumIntegral() {
        return sumIntegral;
    }
}
