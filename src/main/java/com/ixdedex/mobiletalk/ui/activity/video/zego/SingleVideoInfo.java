/*
 * A plain mutable holder for one call's peer and room details. writeToParcel and the Parcel
 * constructor form a pair that writes and reads the fields in one fixed sequence. Rebuilding an
 * object therefore depends only on that sequence, not on the field names.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable call details passed to ZegoVideoSingleActivity as an intent extra.
 */
public class SingleVideoInfo implements Parcelable {
	private String account;
	private String portraitUri;
	private String nickName;
	private int status;
	private String clientId;
	private String roomId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is account, portraitUri, nickName, status, clientId, roomId, and the
		// Parcel constructor reads in exactly this order. Adding or moving a field means changing
		// both places, or every later value lands in the wrong field.
		dest.writeString(this.account);
		dest.writeString(this.portraitUri);
		dest.writeString(this.nickName);
		dest.writeInt(this.status);
		dest.writeString(this.clientId);
		dest.writeString(this.roomId);
	}

	public SingleVideoInfo() {
	}

	protected SingleVideoInfo(Parcel in) {
		this.account = in.readString();
		this.portraitUri = in.readString();
		this.nickName = in.readString();
		this.status = in.readInt();
		this.clientId = in.readString();
		this.roomId = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances, for example in
	 * getParcelableExtra. It delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SingleVideoInfo> CREATOR = new Parcelable.Creator<SingleVideoInfo>() {
		@Override
		public SingleVideoInfo createFromParcel(Parcel source) {
			return new SingleVideoInfo(source);
		}

		@Override
		public SingleVideoInfo[] newArray(int size) {
			return new SingleVideoInfo[size];
		}
	};
}
