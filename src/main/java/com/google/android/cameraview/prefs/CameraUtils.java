/*
 * Static helpers for the android.hardware.Camera API. Two of them combine the sensor's mounting
 * angle with the device rotation to get the angle for the preview display or for the saved
 * picture. The others decode JPEG bytes into a Bitmap and turn it upright, using the orientation
 * that ExifHelper reads from the bytes.
 */
package com.google.android.cameraview.prefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.google.android.cameraview.log.CameraLog;

import java.text.SimpleDateFormat;

/**
 * Camera Utils
 */
public class CameraUtils {
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    /**
     * 获取显示方向
     */
    public static int getDisplayOrientation(Camera.CameraInfo cameraInfo, int orientation) {
        int degrees = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头
            // Front camera: for sensor 270 and rotation 90, (270+90)%360 = 0, and the next line
            // gives (360-0)%360 = 0.
            degrees = (cameraInfo.orientation + orientation) % 360;
            // Negating the angle offsets the mirrored front preview; the final % 360 turns 360
            // back into 0.
            degrees = (360 - degrees) % 360; // compensate the mirror
        } else {//后置摄像头
            // Back camera: for sensor 90 and rotation 0, (90-0+360)%360 = 90; adding 360 keeps the
            // sum non-negative before the modulo.
            degrees = (cameraInfo.orientation - orientation + 360) % 360;
        }
        return degrees;
    }

    public static int getPictureOrientation(Camera.CameraInfo cameraInfo, int orientation) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + orientation) % 360;
        }
        // Back-facing.

        int landscapeFlip = isSideways(orientation) ? 180 : 0;
        // Sideways rotations add 180: for sensor 90 and rotation 90, (90+90+180)%360 = 0.
        return (cameraInfo.orientation + orientation + landscapeFlip) % 360;
    }

    public static boolean isSideways(int orientation) {
        // True only for exactly 90 or 270; any other value, including -90, counts as upright.
        return (orientation == 90 || orientation == 270);
    }


    public static Bitmap decodeRotatedBitmap(byte[] data) {
        Bitmap bitmap = null;
        // The orientation comes from the raw JPEG bytes before they are decoded.
        int orientation = ExifHelper.getOrientation(data);
        CameraLog.i("CameraUtils", "takePictureInternal, orientation::::::" + orientation);
        //按照图片信息对图片鞥旋转到正确方向
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Only 90, 180 and 270 cause a rotation; any other value returns the decoded bitmap
        // unchanged.
        switch (orientation) {
            case 90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case 180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case 270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
            default:
                break;
        }
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new bitmap through the rotation matrix with filtering on; for 90 and 270 the
        // width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


}
