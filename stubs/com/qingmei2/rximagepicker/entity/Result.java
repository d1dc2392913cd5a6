package com.qingmei2.rximagepicker.entity;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Stand-in for RxImagePicker 2.x's Result (RxImagePicker is not served here): what the picker
 * screen returned, read through the extras of its result intent.
 */
public final class Result {

    private final Intent data;

    public Result(Intent data) {
        this.data = data;
    }

    public <T extends Parcelable> T getParcelableExtra(String name) {
        return data.getParcelableExtra(name);
    }
}
