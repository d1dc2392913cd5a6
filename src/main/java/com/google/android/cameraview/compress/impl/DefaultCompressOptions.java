/*
 * CompressOptions with no content, used as the Builder's default options.
 */
package com.google.android.cameraview.compress.impl;

import com.google.android.cameraview.compress.api.CompressOptions;

public class DefaultCompressOptions implements CompressOptions {
}
