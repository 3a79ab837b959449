// Stand-in for AliyunVideoCropActivity of Aliyun's short-video demo crop module
// (com.aliyun.demo.crop), because no registry serves that module and the video cropper is a device.
// Like MediaActivity it shows no screen and hands back the newest video of the device's media store
// (result_type 4001 with crop_path), or RESULT_CANCELED when there is none.
package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

public class AliyunVideoCropActivity extends Activity {

    /** Starts the cropper; its answer arrives in the caller's onActivityResult under requestCode. */
    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param, boolean useSystemCamera) {
        // param is ignored, unlike the real cropper, which applies its settings; the answer here
        // is the newest stored video as it is.
        Intent intent = new Intent(activity, AliyunVideoCropActivity.class);
        intent.putExtra("use_system_camera", useSystemCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaActivity.answer(this);
    }
}
