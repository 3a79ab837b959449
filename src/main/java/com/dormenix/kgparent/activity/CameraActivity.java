/*
 * Shows a live camera preview, writes a captured photo to a JPEG on a background thread, then
 * opens ImageCropActivity4Camera on that file and hands the cropped result back to its own caller.
 * Callers start it with request code 1000, and the crop screen is started with 100. The preview
 * starts in onResume only when camera permission is already granted and stops in onPause. A
 * HandlerThread is created with the first picture and its looper is quit in onDestroy.
 */
package com.dormenix.kgparent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.aliyun.video.common.utils.ThreadUtils;
import com.google.android.cameraview.CameraView;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.StatusBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

  private CameraView mCameraView;

  /**
   * Handler for the worker thread that writes photos; null until the first picture and again after
   * onDestroy.
   */
  private Handler mBackgroundHandler;

  private CameraView.Callback mCallback = new CameraView.Callback() {

    @Override
    public void onCameraOpened(CameraView cameraView) {

    }

    @Override
    public void onCameraClosed(CameraView cameraView) {

    }

    @Override
    public void onPictureTaken(CameraView cameraView, final byte[] data) {
      getBackgroundHandler().post(new Runnable() {
        @Override
        public void run() {
          // The file goes under the download library's default save root and is named by the
          // current time in milliseconds plus .jpg.
          final String imagePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator
              + System.currentTimeMillis() + ".jpg";
          OutputStream os = null;
          try {
            os = new FileOutputStream(imagePath);
            os.write(data);
            os.close();
          } catch (IOException e) {
            // If writing fails, the crop screen is not opened; the finally block still closes the
            // stream.
            return;
          } finally {
            if (os != null) {
              try {
                os.close();
              } catch (IOException e) {
              }
            }
          }
          // The crop screen is started from the UI thread, after the file is fully written and
          // closed.
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ImageCropActivity4Camera.startActivity(CameraActivity.this, imagePath);
            }
          });
        }
      });

    }
  };

  public static void startActivity(Activity caller) {
    Intent intent = new Intent(caller, CameraActivity.class);
    // Request code 1000 is what the caller must match in its own onActivityResult to read the
    // cropped image.
    caller.startActivityForResult(intent, 1000);
  }

  /**
   * Starts the thread and builds its Handler only on first use, so no thread exists unless a
   * picture is taken.
   */
  private Handler getBackgroundHandler() {
    if (mBackgroundHandler == null) {
      HandlerThread thread = new HandlerThread("background");
      thread.start();
      mBackgroundHandler = new Handler(thread.getLooper());
    }
    return mBackgroundHandler;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    StatusBarUtils.setStatusBarTextDark(getWindow());
    mCameraView = findViewById(R.id.camera);
    if (mCameraView != null) {
      mCameraView.addCallback(mCallback);
    }
    findViewById(R.id.picture).setOnClickListener(this);
    findViewById(R.id.back_iv).setOnClickListener(this);
    findViewById(R.id.change).setOnClickListener(this);
    findViewById(R.id.cancel_tv).setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Without a granted camera permission the preview stays off; this screen does not ask for the
    // permission itself.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      mCameraView.start();
    }
  }

  @Override
  protected void onPause() {
    mCameraView.stop();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mBackgroundHandler != null) {
      // quitSafely lets file writes already queued finish before the thread's looper stops.
      mBackgroundHandler.getLooper().quitSafely();
      mBackgroundHandler = null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 100: result of the crop screen
    if (requestCode == 100
        && resultCode == Activity.RESULT_OK) {
      // The crop screen's result intent holds the cropped file path under image_path and is passed
      // on unchanged to this screen's caller.
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.picture:
        if (mCameraView != null) {
          mCameraView.takePicture();
        }
        break;
      case R.id.back_iv:
      case R.id.cancel_tv:
        onBackPressed();
        break;
      case R.id.change:
        if (mCameraView != null) {
          // Toggles between the front and back lens; any facing other than front switches to
          // front.
          int face = mCameraView.getFacing();
          mCameraView.setFacing(face == CameraView.FACING_FRONT ? CameraView.FACING_BACK
              : CameraView.FACING_FRONT);
        }
        break;
    }
  }
}
