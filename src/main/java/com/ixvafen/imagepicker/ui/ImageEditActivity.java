/*
 * Receives a list of ImageItems under the "images" extra and shows them one per page in a
 * RecyclerView paged by a PagerSnapHelper, above a strip holding the original plus 19 named
 * color-matrix filters. Tapping a filter applies its matrix through ImageEditAdapter to the
 * current page, or to every page (position -1) while the use-all toggle is on. The snap helper and
 * the delete button keep mCurrentPosition and the title in step with the visible page. Next either
 * returns the list at once when no item has a matrix, or shows a progress dialog, hands the
 * filtered items to FileUtils.saveImageToGallery and waits for a SaveEndEvent on the main thread
 * before returning the list. EventBus registration in onCreate must be paired with the unregister
 * in onDestroy.
 */
package com.ixvafen.imagepicker.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.ixvafen.imagepicker.adapter.ImageEditAdapter;
import com.ixvafen.imagepicker.adapter.ImageFilterAdapter;
import com.ixvafen.imagepicker.bean.ColorFilterItem;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.event.SaveEndEvent;
import com.ixvafen.imagepicker.util.BeautyUtil;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageEditActivity extends AppCompatActivity implements ImageFilterAdapter.FilterClick,
    View.OnClickListener {

  private ImageEditAdapter mAdapter;
  /**
   * Index of the page shown, starting at 0; updated by the snap helper and by delete.
   */
  private int mCurrentPosition;
  /**
   * Last filter tapped, kept so that turning on use-all can apply it to every page.
   */
  private ColorMatrix mCurrentColorMatrix;
  private ArrayList<ImageItem> mImageItems;
  /**
   * Image count shown in the title; decremented on each accepted delete.
   */
  private int mImagesCount;
  /**
   * Parity counter for the use-all toggle: an odd value means on, so after 3 taps 3 % 2 = 1 and it
   * is on.
   */
  private int mUseAll;
  private long mLastClickTime;
  private ProgressDialog mProgressDialog;
  private ImageView mDeleteIV;
  private TextView mTitleTV;

  /**
   * ArrayList is Serializable, so the list travels as a Serializable extra; the caller gets the
   * result with requestCode.
   */
  public static void startActivity(AppCompatActivity activity, ArrayList<ImageItem> images,
      int requestCode) {
    Intent intent = new Intent(activity, ImageEditActivity.class);
    intent.putExtra("images", images);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onSaveEnd to receive SaveEndEvent.
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_image_edit);
    StatusBarUtils.setStatusBarTextDark(getWindow());

    mTitleTV = findViewById(R.id.title_tv);
    RecyclerView recyclerView = findViewById(R.id.img_rv);
    findViewById(R.id.next_tv).setOnClickListener(this);
    findViewById(R.id.back_iv).setOnClickListener(this);
    mDeleteIV = findViewById(R.id.delete_iv);
    mDeleteIV.setOnClickListener(this);
    findViewById(R.id.use_all_tv).setOnClickListener(this);

    recyclerView.setHasFixedSize(true);
    RecyclerView filterRecyclerView = findViewById(R.id.filter_rv);
    filterRecyclerView.setHasFixedSize(true);
    filterRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A left gap of 30 raw pixels, not dp, before each filter item.
        outRect.left = 30;
      }
    });

    mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
    mImagesCount = mImageItems.size();
    // With a single image, delete is hidden, so the list can never be emptied from this screen.
    if (mImagesCount == 1) {
      mDeleteIV.setVisibility(View.GONE);
    } else {
      mDeleteIV.setVisibility(View.VISIBLE);
    }

    mAdapter = new ImageEditAdapter(mImageItems, this);
    recyclerView.setAdapter(mAdapter);

    List<ColorFilterItem> colorFilterItems = new ArrayList<>();
    List<float[]> colors = new ArrayList<>();
    // The order here must match the names array below: the loop pairs colors.get(i) with names[i].
    colors.add(BeautyUtil.colormatrix_huguang);//湖光掠影
    colors.add(BeautyUtil.colormatrix_hepian);//褐片
    colors.add(BeautyUtil.colormatrix_landiao);//蓝调
    colors.add(BeautyUtil.colormatrix_qingning);//清宁
    colors.add(BeautyUtil.colormatrix_yese);//夜色
    colors.add(BeautyUtil.colormatrix_fugu);//复古
    colors.add(BeautyUtil.colormatrix_huan_huang);//泛黄
    colors.add(BeautyUtil.colormatrix_jiuhong);//酒红
    colors.add(BeautyUtil.colormatrix_chuan_tong);//传统
    colors.add(BeautyUtil.colormatrix_ruise);//锐色
    colors.add(BeautyUtil.colormatrix_gete);//哥特
    colors.add(BeautyUtil.colormatrix_menghuan);//梦幻
    colors.add(BeautyUtil.colormatrix_langman);//浪漫
    colors.add(BeautyUtil.colormatrix_danya);//淡雅
    colors.add(BeautyUtil.colormatrix_jiao_pian);//胶片
    colors.add(BeautyUtil.colormatrix_guangyun);//光晕
    colors.add(BeautyUtil.colormatrix_heibai);//黑白
    colors.add(BeautyUtil.colormatrix_huaijiu);//怀旧
    colors.add(BeautyUtil.colormatrix_fanse);//胶片2
    String[] names = new String[]{"湖光掠影", "褐片", "蓝调", "清宁", "夜色", "复古", "泛黄", "酒红", "传统",
        "锐色", "哥特", "梦幻", "浪漫", "淡雅", "胶片", "光晕", "黑白", "怀旧", "胶片2"};
    // First entry of the strip, with no color matrix set, unlike the 19 that follow.
    ColorFilterItem originalItem = new ColorFilterItem();
    originalItem.setName("原图");
    colorFilterItems.add(originalItem);
    // 19 is the length of both colors and names, giving 20 strip entries with the original.
    for (int i = 0; i < 19; i++) {
      ColorFilterItem colorFilterItem = new ColorFilterItem();
      ColorMatrix colorMatrix = new ColorMatrix(colors.get(i));
      colorFilterItem.setColorMatrix(colorMatrix);
      colorFilterItem.setName(names[i]);
      colorFilterItems.add(colorFilterItem);
    }
    filterRecyclerView.setAdapter(new ImageFilterAdapter(this, colorFilterItems, this));

    SnapHelper snapHelper = new PagerSnapHelper() {
      @Override
      public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
          int velocityY) {
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        mCurrentPosition = targetSnapPosition;
        // Clamps a target one past the last page, e.g. 3 images and target 3 becomes 2, so the
        // title reads 3 of 3.
        if (mCurrentPosition == mImagesCount) {
          mCurrentPosition--;
        }
        mTitleTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        return targetSnapPosition;
      }

      @Override
      public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // A slow drag released without a fling snaps to this view, with no target position
        // asked for, so the title and the filters follow the page shown here as well.
        View snapView = super.findSnapView(layoutManager);
        if (snapView != null) {
          mCurrentPosition = layoutManager.getPosition(snapView);
          mTitleTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        }
        return snapView;
      }
    };
    snapHelper.attachToRecyclerView(recyclerView);

    // Position is still 0 here, so the title starts with page 1 of mImagesCount.
    mTitleTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
    mUseAll = 0;
  }

  /**
   * Example: with mUseAll = 1 the matrix goes to every page (-1); with 0 or 2 it goes only to
   * mCurrentPosition.
   */
  @Override public void filterClick(ColorMatrix colorMatrix) {
    mCurrentColorMatrix = colorMatrix;
    if (mUseAll % 2 == 1) {
      mAdapter.setColorFilter(colorMatrix, -1);
    } else {
      mAdapter.setColorFilter(colorMatrix, mCurrentPosition);
    }
  }

  /**
   * Only items that carry a color matrix need saving.
   */
  private void saveFilterBitmap() {
    List<ImageItem> imageItems = new ArrayList<>();
    for (ImageItem imageItem : mImageItems) {
      if (imageItem.getColorMatrix() == null) {
        continue;
      }
      imageItems.add(imageItem);
    }
    if (imageItems.size() > 0) {
      try {
        if (mProgressDialog == null) {
          mProgressDialog = new ProgressDialog(this);
          mProgressDialog.setCancelable(true);
          mProgressDialog.setCanceledOnTouchOutside(false);
          mProgressDialog.setMessage(getString(R.string.progress_wait));
        }
        mProgressDialog.show();
      } catch (Exception e) {
      }
      // The activity stays open until onSaveEnd receives the SaveEndEvent.
      FileUtils.saveImageToGallery(imageItems);
    } else {
      // Nothing was filtered, so the list is returned without saving.
      Intent intent = new Intent();
      intent.putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, mImageItems);
      setResult(ImageGridActivity.RESULT_CODE_ITEMS, intent);
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSaveEnd(SaveEndEvent event) {
    // Once finishing, for example after back was pressed during the save, the event is ignored, so
    // the result and finish are not repeated.
    if (isFinishing()) {
      return;
    }
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
    } catch (Exception e) {
    }

    // Every item is returned without a color matrix.
    for (ImageItem imageItem : mImageItems) {
      if (imageItem.getColorMatrix() == null) {
        continue;
      }
      imageItem.setColorMatrix(null);
    }
    Intent intent = new Intent();
    intent.putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, mImageItems);
    setResult(ImageGridActivity.RESULT_CODE_ITEMS, intent);
    finish();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_iv:
        onBackPressed();
        break;
      case R.id.delete_iv:
        long nowTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted delete are ignored.
        if (nowTime - mLastClickTime > 1000) {
          mLastClickTime = nowTime;
          mAdapter.removeImage(mCurrentPosition);
          mImagesCount--;
          // Steps back after removing the last page, e.g. 3 images at index 2: the count becomes 2
          // and the index 1.
          if (mCurrentPosition == mImagesCount) {
            mCurrentPosition--;
          }
          mTitleTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
          if (mImagesCount == 1) {
            mDeleteIV.setVisibility(View.GONE);
          }
        }
        break;
      case R.id.next_tv:
        saveFilterBitmap();
        break;
      case R.id.use_all_tv:
        mUseAll++;
        boolean isSelected = mUseAll % 2 == 1;
        v.setSelected(isSelected);
        // Turning use-all on applies the last chosen filter to all pages; turning it off changes
        // no page.
        if (isSelected && mCurrentColorMatrix != null) {
          mAdapter.setColorFilter(mCurrentColorMatrix, -1);
        }
        break;
    }
  }
}
