// Stand-in for CameraView of google/cameraview (com.google.android.cameraview), because no registry
// serves it and the camera is a device. A plain View: start/stop open and close the "camera" and
// tell the callbacks; takePicture hands onPictureTaken a JPEG encoded from a plain bitmap of the
// view's size, one colour per facing.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mFacing = FACING_BACK;
    private boolean mOpened;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void start() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        // No camera is opened: the view only takes the facing's colour, where CameraView shows the
        // live preview.
        setBackgroundColor(previewColor());
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        setBackgroundColor(Color.BLACK);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public int getFacing() {
        return mFacing;
    }

    public void setFacing(int facing) {
        mFacing = facing;
        if (mOpened) {
            setBackgroundColor(previewColor());
        }
    }

    /** Takes a picture when the camera is open; the JPEG arrives in onPictureTaken on the main thread. */
    public void takePicture() {
        if (!mOpened) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        // Unlike CameraView, which captures from the device camera, the picture is a plain bitmap
        // in the preview colour, 640x480 while the view has no size yet.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(previewColor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPictureTaken(CameraView.this, jpeg);
                }
            }
        });
    }

    private int previewColor() {
        return mFacing == FACING_FRONT ? Color.rgb(0x33, 0x99, 0x33) : Color.rgb(0x33, 0x66, 0xcc);
    }
}
