/*
 * Shows a just-taken photo inside a square crop frame as wide as the screen and, on "use", saves
 * the crop and returns its path to the caller. It is started for result with request code 100 and
 * the path in the image_path extra. The photo is decoded at reduced size to roughly fit the screen
 * and rotated by the angle read from the file before being shown. When CropImageView reports a
 * successful save, the saved file's absolute path goes back in the result and the screen finishes.
 */
package com.dormenix.kgparent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.video.common.utils.ScreenUtils;
import com.ixvafen.imagepicker.util.BitmapUtil;
import com.ixvafen.imagepicker.view.CropImageView;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.StatusBarUtils;

import java.io.File;

public class ImageCropActivity4Camera extends AppCompatActivity implements View.OnClickListener,CropImageView.OnBitmapSaveCompleteListener {
  private CropImageView mCropImageView;
  private Bitmap mBitmap;
  /**
   * The screen width in pixels serves as the crop frame's width and height and as the saved
   * image's width and height, so the output is always square.
   */
  private int mOutputX;

  public static void startActivity(Activity caller, String imagePath) {
    Intent intent = new Intent(caller, ImageCropActivity4Camera.class);
    intent.putExtra("image_path", imagePath);
    caller.startActivityForResult(intent,100);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_crop_camera);
    StatusBarUtils.setStatusBarTextDark(getWindow());
    findViewById(R.id.retake_tv).setOnClickListener(this);
    findViewById(R.id.use_tv).setOnClickListener(this);
    findViewById(R.id.back_iv).setOnClickListener(this);
    mCropImageView = findViewById(R.id.cv_crop_image);
    mCropImageView.setOnBitmapSaveCompleteListener(this);
    mOutputX = ScreenUtils.getWidth(this);
    String imagePath = getIntent().getStringExtra("image_path");
    mCropImageView.setFocusStyle(CropImageView.Style.RECTANGLE);
    mCropImageView.setFocusWidth(mOutputX);
    mCropImageView.setFocusHeight(mOutputX);
    //缩放图片
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode reads only the image size into options, without loading pixels, so the
    // sample size can be chosen before the real decode.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    options.inSampleSize = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
    options.inJustDecodeBounds = false;
    mBitmap = BitmapFactory.decodeFile(imagePath, options);

    // The bitmap is rotated by the angle read from the image file so the photo appears upright.
    mCropImageView.setImageBitmap(mCropImageView.rotate(mBitmap, BitmapUtil.getBitmapDegree(imagePath)));
  }

  /**
   * Returns 1 when the image fits within the requested size; otherwise it divides the longer side
   * by its target using integer division. For example, 4000x3000 on a 1080x1920 screen gives
   * 4000/1080 = 3, and 3000x4000 gives 4000/1920 = 2.
   */
  public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // 源图片的宽度
    int width = options.outWidth;
    int height = options.outHeight;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      // 计算出实际宽度和目标宽度的比率
      int widthRatio = width / reqWidth;
      int heightRatio = height / reqHeight;
      inSampleSize = width > height ? widthRatio : heightRatio;
    }
    return inSampleSize;
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.retake_tv:
      case R.id.back_iv:
        ImageCropActivity4Camera.this.onBackPressed();
        break;
      case R.id.use_tv:
        // Writes the crop to the app cache at mOutputX by mOutputX; the result comes back through
        // onBitmapSaveSuccess or onBitmapSaveError.
        mCropImageView.saveBitmapToFile(new File(getCacheDir() + "/ImagePicker/cropTemp/"), mOutputX, mOutputX, true);
        break;
    }
  }

  @Override
  public void onBitmapSaveSuccess(File file) {
    Intent data = new Intent();
    data.putExtra("image_path", file.getAbsolutePath());
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void onBitmapSaveError(File file) {}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removing the listener stops a save that finishes late from calling back into a destroyed
    // screen.
    mCropImageView.setOnBitmapSaveCompleteListener(null);
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }
}
