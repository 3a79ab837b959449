// Stand-in for MediaActivity of Aliyun's short-video demo crop module (com.aliyun.demo.crop), because
// no registry serves that module and the video recorder/cropper behind it is a device. It shows no
// screen: it takes the newest video in the device's media store and hands its path back the way the
// cropper answers (result_type 4001 with crop_path), or RESULT_CANCELED when there is none.
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class MediaActivity extends Activity {

    /** result_type of a cropped video; its path is under crop_path. */
    static final int RESULT_TYPE_CROP = 4001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer(this);
    }

    /** Sets the activity's result to the newest video and finishes it. */
    static void answer(Activity activity) {
        String path = newestVideo(activity);
        if (path == null) {
            activity.setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("result_type", RESULT_TYPE_CROP);
            data.putExtra("crop_path", path);
            activity.setResult(RESULT_OK, data);
        }
        activity.finish();
    }

    /** Path of the most recently added video whose file exists, or null. */
    static String newestVideo(Context context) {
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA}, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
