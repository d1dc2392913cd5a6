/*
 * Holds the details of one installable package release and carries them between Android components
 * as a Parcelable. Callers fill it through setters and can check canUpdate before acting on it.
 * writeToParcel and the Parcel constructor flatten and rebuild the same six fields in one fixed
 * order.
 */
package com.ixdedex.mobiletalk.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ApkDownloadInfo implements Parcelable {
    private String versionUrl;
    private String md5;
    /**
     * Kept as an int rather than a boolean, and this class gives no meaning to any value; it only
     * carries the number through the parcel.
     */
    private int forcedUpdating;
    private String versionnumber;
    private String newVersionNumber;
    private String updateLog;

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getForcedUpdating() {
        return forcedUpdating;
    }

    public void setForcedUpdating(int forcedUpdating) {
        this.forcedUpdating = forcedUpdating;
    }

    public String getVersionnumber() {
        return versionnumber;
    }

    public void setVersionnumber(String versionnumber) {
        this.versionnumber = versionnumber;
    }

    public String getNewVersionNumber() {
        return newVersionNumber;
    }

    public void setNewVersionNumber(String newVersionNumber) {
        this.newVersionNumber = newVersionNumber;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    /**
     * Returns true only when versionUrl is neither null nor empty, since TextUtils.isEmpty covers
     * both cases. md5 and the version fields are not consulted, so an object with only a URL set
     * still reports true.
     */
    public boolean canUpdate() {
        return !TextUtils.isEmpty(getVersionUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings and one int in this exact order. The Parcel constructor must read them
     * back in the same order, so adding or reordering a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionUrl);
        dest.writeString(this.md5);
        dest.writeInt(this.forcedUpdating);
        dest.writeString(this.versionnumber);
        dest.writeString(this.newVersionNumber);
        dest.writeString(this.updateLog);
    }

    public ApkDownloadInfo() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A mismatch would shift every later
     * value, for example reading the int slot as a string.
     */
    protected ApkDownloadInfo(Parcel in) {
        this.versionUrl = in.readString();
        this.md5 = in.readString();
        this.forcedUpdating = in.readInt();
        this.versionnumber = in.readString();
        this.newVersionNumber = in.readString();
        this.updateLog = in.readString();
    }

    /**
     * Parcelable rebuilds instances through this static CREATOR field; newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Parcelable.Creator<ApkDownloadInfo> CREATOR = new Parcelable.Creator<ApkDownloadInfo>() {
        @Override
        public ApkDownloadInfo createFromParcel(Parcel source) {
            return new ApkDownloadInfo(source);
        }

        @Override
        public ApkDownloadInfo[] newArray(int size) {
            return new ApkDownloadInfo[size];
        }
    };
}
