/*
 * Marker type for compression options; it declares no methods.
 */
package com.google.android.cameraview.compress.api;

public interface CompressOptions {
}
