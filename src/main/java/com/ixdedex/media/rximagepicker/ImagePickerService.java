package com.ixdedex.media.rximagepicker;

import android.app.Activity;
import android.content.Context;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.entity.sources.Gallery;

import io.reactivex.Observable;

/**
 * The picker service RxImagePicker implements: both methods open the app's own gallery, which
 * returns the chosen {@link com.ixdedex.media.rximagepicker.extension.entity.Item} as
 * {@link GalleryActivity#EXTRA_ITEM}.
 */
public interface ImagePickerService {

    @Gallery(componentClazz = GalleryActivity.class)
    Observable<Result> pick(Activity activity, ImagePickerConfig config);

    @Gallery(componentClazz = GalleryActivity.class)
    Observable<Result> openGallery(Context context, ImagePickerConfig config);
}
