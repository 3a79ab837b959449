/*
 * Shows cloud images full screen as a horizontal pager with a "current of total" counter and a
 * download button. The images, the starting index and the total count arrive as JSON in the
 * image_info extra. A PagerSnapHelper subclass updates mCurrentPosition and the counter whenever a
 * fling or drag settles. The download button saves the image at that position through FileUtils.
 * onDestroy removes the adapter and drops the view references.
 */
package com.dormenix.kgparent.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.adapter.ImgAdapter4Cloud;
import com.dormenix.kgparent.bean.CloudImgInfo;
import com.dormenix.kgparent.utils.FileUtils;

public class CloudGalleryActivity extends AppCompatActivity {

  private RecyclerView mRV;
  private TextView mCountTV;
  private ImgAdapter4Cloud mAdapter;
  private PagerSnapHelper mPagerSnapHelper;
  private int mCurrentPosition;
  private int mImagesCount;
  private ImageView mDownLoadIV;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud_img_view);
    // The light status bar flag exists only from API 23 (above LOLLIPOP_MR1), so older versions
    // get a stable full-screen layout instead.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    mRV = findViewById(R.id.rv);
    mCountTV = findViewById(R.id.title_tv);
    mDownLoadIV = findViewById(R.id.download_iv);
    findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    final CloudImgInfo cloudImgInfo =
        JSON.parseObject(getIntent().getStringExtra("image_info"),
            CloudImgInfo.class);
    // The index is zero-based and the counter adds one, so index 0 with size 5 passes 1 and 5 to
    // count_format.
    mCurrentPosition = cloudImgInfo.getIndex();
    mImagesCount = cloudImgInfo.getSize();
    mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
    mPagerSnapHelper = new PagerSnapHelper() {
      @Override
      public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
          int velocityY) {
        // The current page is tracked here on each fling, and in findSnapView when a drag
        // settles; the same value drives both the counter and the download.
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        mCurrentPosition = position;
        // If the snap target comes back equal to the image count, the counter is clamped to the
        // last image, e.g. 5 with 5 images becomes 4 and shows 5 of 5; the value returned to the
        // pager is left unchanged.
        if (mCurrentPosition == mImagesCount) mCurrentPosition--;
        mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        return position;
      }

      @Override
      public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);
        if (view != null) {
          mCurrentPosition = layoutManager.getPosition(view);
          mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        }
        return view;
      }
    };
    mPagerSnapHelper.attachToRecyclerView(mRV);
    // The counter's total comes from getSize while the pages come from the image list, so the two
    // are expected to agree.
    mAdapter = new ImgAdapter4Cloud(this, cloudImgInfo.getImgList());
    mRV.setAdapter(mAdapter);
    mRV.scrollToPosition(mCurrentPosition);
    mDownLoadIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Saves the image the pager last settled on, tracked through the snap helper callbacks.
        FileUtils.saveBitmapFromWeb(CloudGalleryActivity.this,
            cloudImgInfo.getImgList().get(mCurrentPosition).getImageUrl());
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mRV.setAdapter(null);
    mAdapter = null;
    mRV = null;
    mCountTV = null;
    mPagerSnapHelper = null;
    mDownLoadIV = null;
  }
}
