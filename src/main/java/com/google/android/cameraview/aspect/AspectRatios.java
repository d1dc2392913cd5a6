/*
 * Shared AspectRatio constants for the 4:3 and 16:9 shapes, each built once through
 * AspectRatio.of.
 */
package com.google.android.cameraview.aspect;

import com.google.android.cameraview.model.AspectRatio;

public final class AspectRatios {
    public static final AspectRatio RATIO_4_3 = AspectRatio.of(4, 3);
    public static final AspectRatio RATIO_16_9 = AspectRatio.of(16, 9);
}
