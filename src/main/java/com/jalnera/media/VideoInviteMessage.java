/*
 * Carries the caller's video-call invitation: device type, inviter, group flag, type, room id and
 * a list of ListBean entries, moved between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and ListBean follows the same
 * rule for its own fields. Android rebuilds both classes through their CREATOR fields, which call
 * the protected Parcel constructors.
 */
package com.jalnera.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.ixdedex.core.base.PlaceholderHolder;

import java.util.List;

/**
 * 视频呼叫，发起方邀请信息
 */
@Keep
public class VideoInviteMessage extends PlaceholderHolder implements Parcelable {

    private String deviceType;
    private String inviter;
    /**
     * Kept as an int rather than a boolean and sent with writeInt and readInt, so any integer
     * value survives the round trip.
     */
    private int isGroup;
    private int type;
    private String roomId;
    /**
     * May be null: writeTypedList writes a null marker for it, and createTypedArrayList then
     * returns null, not an empty list.
     */
    private List<ListBean> list;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor. If two strings were
        // swapped, their values would silently trade places; if a string and an int were swapped,
        // every later field would be misread.
        dest.writeString(this.deviceType);
        dest.writeString(this.inviter);
        dest.writeInt(this.isGroup);
        dest.writeInt(this.type);
        dest.writeString(this.roomId);
        // Each element is written by its own ListBean.writeToParcel, one after another after the
        // element count.
        dest.writeTypedList(this.list);
    }

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public VideoInviteMessage() {
    }

    protected VideoInviteMessage(Parcel in) {
        this.deviceType = in.readString();
        this.inviter = in.readString();
        this.isGroup = in.readInt();
        this.type = in.readInt();
        this.roomId = in.readString();
        // Reads each element with ListBean.CREATOR, so it depends on the layout that
        // ListBean.writeToParcel writes.
        this.list = in.createTypedArrayList(ListBean.CREATOR);
    }

    /**
     * Android looks for a public static final field with exactly this name when it unparcels the
     * class.
     */
    public static final Parcelable.Creator<VideoInviteMessage> CREATOR = new Parcelable.Creator<VideoInviteMessage>() {
        @Override
        public VideoInviteMessage createFromParcel(Parcel source) {
            return new VideoInviteMessage(source);
        }

        @Override
        public VideoInviteMessage[] newArray(int size) {
            // Returns an array of the given size, filled with nulls.
            return new VideoInviteMessage[size];
        }
    };

    /**
     * Element type of list, flattened field by field through its own Parcelable methods.
     */
    public static class ListBean implements Parcelable {

        private String zegoid;
        private String portraitUri;
        private String account;
        private String nickName;
        private int status;

        public String getZegoid() {
            return zegoid;
        }

        public void setZegoid(String zegoid) {
            this.zegoid = zegoid;
        }

        public String getPortraitUri() {
            return portraitUri;
        }

        public void setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes zegoid, portraitUri, account, nickName and then status as an int, the same
            // order the Parcel constructor reads them back.
            dest.writeString(this.zegoid);
            dest.writeString(this.portraitUri);
            dest.writeString(this.account);
            dest.writeString(this.nickName);
            dest.writeInt(this.status);
        }

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.zegoid = in.readString();
            this.portraitUri = in.readString();
            this.account = in.readString();
            this.nickName = in.readString();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
