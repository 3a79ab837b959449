package com.ixvafen.imagepicker.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具。
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 读取图片 EXIF 中记录的旋转角度（0、90、180、270）；读不到时为 0。
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
