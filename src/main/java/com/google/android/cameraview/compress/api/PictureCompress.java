package com.google.android.cameraview.compress.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片压缩接口
 */
public interface PictureCompress {

    /**
     * 压缩图片
     *
     * @param bitmap，原始图片
     * @param path，目标输出地址
     * @param quality，图片压缩质量
     * @return 压缩后的图片地址
     */
    String compress(Context context, Bitmap bitmap, String path, int quality);

}
