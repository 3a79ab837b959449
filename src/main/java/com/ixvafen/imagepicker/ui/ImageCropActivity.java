/*
 * Shows the first image selected in the ImagePicker singleton inside a CropImageView, which takes
 * its focus style and size from the picker, and on confirm asks the view to save the crop into the
 * picker's crop cache folder at the configured output size. The view reports back through
 * onBitmapSaveSuccess or onBitmapSaveError. On success the first selected item is replaced by an
 * item pointing at the saved file, and the whole list is returned as the activity result. Layouts,
 * view ids and strings are looked up by name at runtime with getIdentifier. The picker's state is
 * written to and read from the instance bundle.
 */
package com.ixvafen.imagepicker.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends ImageBaseActivity implements View.OnClickListener,
        CropImageView.OnBitmapSaveCompleteListener {

  /**
   * View ids resolved by name in onCreate; onClick compares clicked view ids against them.
   */
  private int res_btn_ok;
  private int res_btn_back;

  private CropImageView mCropImageView;//裁剪控件
  private ImagePicker imagePicker;
  private ArrayList<ImageItem> mImageItems;
  private ProgressDialog mProgressDialog;
  /**
   * Output size and rectangle flag are read from the picker once in onCreate and passed unchanged
   * to saveBitmapToFile.
   */
  private int mOutputX;
  private int mOutputY;
  private boolean mIsSaveRectangle;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getApplicationContext();
    Resources resources = context.getResources();
    String pkg = context.getPackageName();
    // getIdentifier returns 0 when no resource of that name and type exists in the package.
    res_btn_ok = resources.getIdentifier("btn_ok", "id", pkg);
    res_btn_back = resources.getIdentifier("btn_back", "id", pkg);

    setContentView(resources.getIdentifier("activity_image_crop", "layout", pkg));
    // After the process was killed, the selection read below comes back from the bundle here;
    // onRestoreInstanceState only runs after onCreate.
    if (savedInstanceState != null) {
      ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
    }
    imagePicker = ImagePicker.getInstance();

    findViewById(res_btn_back).setOnClickListener(this);
    Button btnOk = findViewById(res_btn_ok);
    btnOk.setText(getString(resources.getIdentifier("complete", "string", pkg)));
    btnOk.setOnClickListener(this);
    TextView tvDes = findViewById(resources.getIdentifier("tv_des", "id", pkg));
    tvDes.setText(getString(resources.getIdentifier("photo_crop", "string", pkg)));

    mCropImageView = findViewById(resources.getIdentifier("cv_crop_image", "id", pkg));
    mCropImageView.setOnBitmapSaveCompleteListener(this);
    mOutputX = imagePicker.getOutPutX();
    mOutputY = imagePicker.getOutPutY();
    mIsSaveRectangle = imagePicker.isSaveRectangle();
    mImageItems = imagePicker.getSelectedImages();

    mCropImageView.setFocusStyle(imagePicker.getStyle());
    mCropImageView.setFocusWidth(imagePicker.getFocusWidth());
    mCropImageView.setFocusHeight(imagePicker.getFocusHeight());

    // Only the first selected item is cropped, so the selection must hold at least one item or
    // get(0) throws. From Android 10 (API 29) the item's Uri is loaded instead of its file path.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      ImageLoadUtil.display(this, mCropImageView, mImageItems.get(0).getPath());
    } else {
      ImageLoadUtil.display(this, mCropImageView, mImageItems.get(0).getFileUri());
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == res_btn_back) {
      setResult(RESULT_CANCELED);
      finish();
    } else if (id == res_btn_ok) {
      // A failure to build or show the dialog is ignored, and the crop is still saved below.
      try {
        if (mProgressDialog == null) {
          mProgressDialog = new ProgressDialog(this);
          mProgressDialog.setCancelable(true);
          mProgressDialog.setCanceledOnTouchOutside(false);
          mProgressDialog.setMessage(getString(R.string.app_progress_wait_1));
        }
        mProgressDialog.show();
      } catch (Exception e) {
      }
      try {
        //裁剪后的图片
        File file = imagePicker.getCropCacheFolder(this);
        // The outcome arrives through onBitmapSaveSuccess or onBitmapSaveError, the listener set
        // in onCreate.
        mCropImageView.saveBitmapToFile(file, mOutputX, mOutputY, mIsSaveRectangle);
      } catch (Exception e) {
      }
    }
  }

  @Override public void onBitmapSaveSuccess(File file) {
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
    }

    // Replaces the first item by removing it and appending the cropped one, so with [A, B] the
    // result is [B, A'], and with [A] it is just [A'].
    mImageItems.remove(0);
    ImageItem imageItem = new ImageItem();
    String path = file.getAbsolutePath();
    // Path and thumbnail both point at the cropped file.
    imageItem.setPath(path);
    imageItem.setThumbPath(path);
    mImageItems.add(imageItem);

    Intent intent = new Intent();
    intent.putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, mImageItems);
    // The caller receives the updated list under EXTRA_RESULT_ITEMS with RESULT_CODE_ITEMS.
    setResult(ImageGridActivity.RESULT_CODE_ITEMS, intent);
    finish();
  }

  /**
   * On failure only the dialog closes; the activity stays open, so the user can press confirm
   * again.
   */
  @Override public void onBitmapSaveError(File file) {
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
    }

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Detaches this activity from the view, so a save that completes later no longer calls back
    // into it.
    mCropImageView.setOnBitmapSaveCompleteListener(null);
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
    }
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Puts the picker singleton back in the state saved by onSaveInstanceState.
    ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ImagePicker.getInstance().saveInstanceState(outState);
  }

}
