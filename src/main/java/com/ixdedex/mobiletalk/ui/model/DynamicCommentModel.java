package com.ixdedex.mobiletalk.ui.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One comment on a circle post. nickName2 is the name of the user replied to, if any. A comment
 * with an audio key is an audio row (1), else a text row (2).
 */
public class DynamicCommentModel implements MultiItemEntity {
    private int id;
    private String account;
    private String nickName;
    private String nickName2;
    private String portraitUri;
    private long createdTime;
    private String commentText;
    private String commentAudio;
    private long audioTime;

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickName2() {
        return nickName2;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentAudio() {
        return commentAudio;
    }

    public long getAudioTime() {
        return audioTime;
    }

    @Override
    public int getItemType() {
        return TextUtils.isEmpty(commentAudio) ? 2 : 1;
    }
}
