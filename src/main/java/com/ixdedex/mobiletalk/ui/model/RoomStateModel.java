/*
 * Keeps two per-room flags and persists them as a small JSON string in preferences, keyed by the
 * room number. The constructor is private, so getRoomStateModel is the only way to obtain an
 * instance. That method loads the flags and also records the key that save later writes under.
 */
package com.ixdedex.mobiletalk.ui.model;

import android.text.TextUtils;

import com.ixdedex.core.base.PlaceholderHolder;
import com.ixdedex.core.utils.PreferenceUtils;
import com.google.gson.Gson;

public class RoomStateModel extends PlaceholderHolder{
    private boolean isTop;//是否置顶
    private boolean isUnDisturb;//是否免打扰
    private String roomNo;//房间号

    private RoomStateModel(boolean _isTop, boolean _isUnDisturb){
        isTop = _isTop;
        isUnDisturb = _isUnDisturb;
    }



    public boolean isTop() {
        return isTop;
    }

    public RoomStateModel setTop(boolean top) {
        isTop = top;
        return this;
    }

    public boolean isUnDisturb() {
        return isUnDisturb;
    }

    public RoomStateModel setUnDisturb(boolean unDisturb) {
        isUnDisturb = unDisturb;
        return this;
    }

    /**
     * Built by hand with only the two flags, so roomNo never goes into the stored value; it is
     * restored from the key on load.
     */
    public String toJson(){
        return "{" +
                "\"isTop\":" + isTop +
                ",\"isUnDisturb\":" + isUnDisturb +
                "}";
    }

    public static RoomStateModel getRoomStateModel(String roomNo){
        String jsonStr = (String) PreferenceUtils.get(roomNo, "");
        RoomStateModel roomStateModel;
        if (!TextUtils.isEmpty(jsonStr)){
            roomStateModel = new Gson().fromJson(jsonStr, RoomStateModel.class);
        }else{
            roomStateModel = new RoomStateModel(false, false);
        }
        roomStateModel.roomNo = roomNo;
        return roomStateModel;
    }

    public void save(){
        PreferenceUtils.put(roomNo, this.toJson());
    }
}
