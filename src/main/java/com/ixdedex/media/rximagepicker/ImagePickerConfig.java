package com.ixdedex.media.rximagepicker;

import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * What the gallery offers and how it picks: the mime types shown, whether a multi-selection must
 * be all images or all videos, how many items may (maxCount / maxSelectable, one setting) and must
 * (minCount) be chosen when multiSelect is on, grid columns, and whether selections show their
 * order number (countable) or a check mark.
 */
public class ImagePickerConfig implements ICustomPickerConfiguration, Serializable {

    final HashSet<String> mimeTypes;
    final boolean mediaTypeExclusive;
    int maxCount = 1;
    int minCount = 1;
    boolean multiSelect;
    int spanCount = 4;
    boolean countable;

    public ImagePickerConfig(Set<String> mimeTypes, boolean mediaTypeExclusive) {
        this.mimeTypes = new HashSet<>(mimeTypes);
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    public ImagePickerConfig maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePickerConfig maxSelectable(int maxSelectable) {
        return maxCount(maxSelectable);
    }

    public ImagePickerConfig minCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /**
     * Kept for the callers, which only ever turn it off: the gallery offers no camera cell.
     */
    public ImagePickerConfig showCamera(boolean showCamera) {
        return this;
    }

    public ImagePickerConfig multiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public ImagePickerConfig spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public ImagePickerConfig countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public ImagePickerConfig build() {
        return this;
    }
}
