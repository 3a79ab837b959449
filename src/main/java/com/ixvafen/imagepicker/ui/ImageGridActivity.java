package com.ixvafen.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.ImageDataSource;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.CameraActivity;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：按文件夹列出设备里的图片，单选或多选（不超过 selectLimit），可拍照。
 * 选好后：设置了裁剪就进 ImageCropActivity，设置了滤镜就进 ImageEditActivity，否则直接返回。
 * 结果：resultCode 1004 + "extra_result_items"（ArrayList&lt;ImageItem&gt;）；
 * 上传头像模式（upLoadFace）下拍照走 CameraActivity，返回 RESULT_OK + "image_path"。
 */
public class ImageGridActivity extends ImageBaseActivity implements ImageDataSource.OnImagesLoadedListener,
        View.OnClickListener {

    public static final int REQUEST_PERMISSION_STORAGE = 0x01;
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;
    public static final int REQUEST_CODE_CAMERA = 1000;     //CameraActivity 自己用的请求码
    public static final int REQUEST_CODE_TAKE = 1001;       //系统相机
    public static final int REQUEST_CODE_CROP = 1002;
    public static final int REQUEST_CODE_EDIT = 1003;
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private ImagePicker imagePicker;
    private List<ImageFolder> mImageFolders = new ArrayList<>();
    private int mCurrentFolder;
    private ImageGridAdapter mGridAdapter;
    private FolderAdapter mFolderAdapter;
    private Button mBtnOk;
    private TextView mTvDir;
    private ListView mFolderList;
    private File mTakeImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        if (savedInstanceState == null) {
            //每次打开都是一次新的选择
            imagePicker.clearSelectedImages();
        } else {
            mTakeImageFile = (File) savedInstanceState.getSerializable("takeImageFile");
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mTvDir = findViewById(R.id.tv_dir);
        mTvDir.setOnClickListener(this);
        mFolderList = findViewById(R.id.lv_folders);
        mFolderAdapter = new FolderAdapter();
        mFolderList.setAdapter(mFolderAdapter);
        mFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFolder(position);
                mFolderList.setVisibility(View.GONE);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler);
        mGridAdapter = new ImageGridAdapter();
        recyclerView.setAdapter(mGridAdapter);
        refreshOkButton();

        String permission = storagePermission();
        if (checkPermission(permission)) {
            new ImageDataSource(this, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_STORAGE);
        }
    }

    /** Android 13 起读图片要 READ_MEDIA_IMAGES，之前是 READ_EXTERNAL_STORAGE */
    private static String storagePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (granted) {
                new ImageDataSource(this, this);
            } else {
                showToast(getString(R.string.ip_no_storage_permission));
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (granted) {
                openCamera();
            } else {
                showToast(getString(R.string.ip_no_camera_permission));
            }
        }
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        mImageFolders = imageFolders;
        mFolderAdapter.notifyDataSetChanged();
        selectFolder(mCurrentFolder < imageFolders.size() ? mCurrentFolder : 0);
    }

    private void selectFolder(int position) {
        mCurrentFolder = position;
        if (position < mImageFolders.size()) {
            ImageFolder folder = mImageFolders.get(position);
            mTvDir.setText(folder.getName());
            mGridAdapter.setImages(folder.getImages());
        } else {
            mTvDir.setText(R.string.all_images);
            mGridAdapter.setImages(null);
        }
        mFolderAdapter.notifyDataSetChanged();
    }

    private void refreshOkButton() {
        if (!imagePicker.isMultiMode()) {
            mBtnOk.setVisibility(View.GONE);
            return;
        }
        mBtnOk.setVisibility(View.VISIBLE);
        int count = imagePicker.getSelectImageCount();
        mBtnOk.setEnabled(count > 0);
        mBtnOk.setText(getString(R.string.ip_select_complete, count, imagePicker.getSelectLimit()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            if (imagePicker.getSelectImageCount() > 0) {
                finishPick();
            }
        } else if (id == R.id.tv_dir) {
            mFolderList.setVisibility(mFolderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFolderList.getVisibility() == View.VISIBLE) {
            mFolderList.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private void onImageClick(ImageItem item, int adapterPosition) {
        if (!imagePicker.isMultiMode()) {
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(item, true);
            finishPick();
            return;
        }
        if (imagePicker.isSelect(item)) {
            imagePicker.addSelectedImageItem(item, false);
        } else if (imagePicker.getSelectImageCount() >= imagePicker.getSelectLimit()) {
            showToast(getString(R.string.ip_select_limit, imagePicker.getSelectLimit()));
            return;
        } else {
            imagePicker.addSelectedImageItem(item, true);
        }
        mGridAdapter.notifyItemChanged(adapterPosition);
        refreshOkButton();
    }

    /** 选择完成：裁剪、滤镜编辑或直接返回 */
    private void finishPick() {
        if (imagePicker.isCrop()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CODE_CROP);
        } else if (imagePicker.isUseFilter()) {
            ImageEditActivity.startActivity(this, new ArrayList<>(imagePicker.getSelectedImages()), REQUEST_CODE_EDIT);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_ITEMS, new ArrayList<>(imagePicker.getSelectedImages()));
            setResult(RESULT_CODE_ITEMS, intent);
            finish();
        }
    }

    private void onCameraClick() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    /** 上传头像用应用自己的相机页（拍照后裁成正方形），否则用系统相机拍到缓存目录 */
    private void openCamera() {
        if (imagePicker.isUpLoadFace()) {
            CameraActivity.startActivity(this);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast(getString(R.string.ip_no_camera));
            return;
        }
        File dir = new File(getCacheDir(), "ImagePicker/camera");
        if (!dir.exists()) dir.mkdirs();
        mTakeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mTakeImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_TAKE) {
            if (resultCode == RESULT_OK && mTakeImageFile != null && mTakeImageFile.length() > 0) {
                ImageItem item = new ImageItem();
                item.setPath(mTakeImageFile.getAbsolutePath());
                item.setFileUri(Uri.fromFile(mTakeImageFile).toString());
                item.setTakeTime(System.currentTimeMillis() / 1000);
                item.setSize(mTakeImageFile.length());
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(item, true);
                finishPick();
            }
        } else if (requestCode == REQUEST_CODE_CROP || requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == RESULT_CODE_ITEMS) {
                setResult(RESULT_CODE_ITEMS, data);
                finish();
            } else if (!imagePicker.isMultiMode()) {
                //单选时放弃了裁剪/编辑，回到网格重新选
                imagePicker.clearSelectedImages();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("takeImageFile", mTakeImageFile);
        ImagePicker.getInstance().saveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
        refreshOkButton();
    }

    private void displayImage(ImageView imageView, ImageItem item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ImageLoadUtil.display(this, imageView, item.getPath());
        } else {
            ImageLoadUtil.display(this, imageView, item.getFileUri());
        }
    }

    /** 网格：可选的拍照格在最前，后面是当前文件夹的图片 */
    private class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_IMAGE = 1;
        private final ArrayList<ImageItem> images = new ArrayList<>();

        void setImages(List<ImageItem> list) {
            images.clear();
            if (list != null) images.addAll(list);
            notifyDataSetChanged();
        }

        private int offset() {
            return imagePicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? TYPE_CAMERA : TYPE_IMAGE;
        }

        @Override
        public int getItemCount() {
            return images.size() + offset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ImageGridActivity.this);
            View view = inflater.inflate(viewType == TYPE_CAMERA ? R.layout.item_grid_camera : R.layout.item_grid_image,
                    parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = getResources().getDisplayMetrics().widthPixels / 3;
            view.setLayoutParams(params);
            return viewType == TYPE_CAMERA ? new CameraHolder(view) : new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageHolder) {
                ImageHolder h = (ImageHolder) holder;
                ImageItem item = images.get(position - offset());
                displayImage(h.ivThumb, item);
                boolean selected = imagePicker.isSelect(item);
                h.ivCheck.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
                h.ivCheck.setSelected(selected);
                h.mask.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }

        private class CameraHolder extends RecyclerView.ViewHolder {
            CameraHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCameraClick();
                    }
                });
            }
        }

        private class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView ivThumb;
            final ImageView ivCheck;
            final View mask;

            ImageHolder(View itemView) {
                super(itemView);
                ivThumb = itemView.findViewById(R.id.iv_thumb);
                ivCheck = itemView.findViewById(R.id.iv_check);
                mask = itemView.findViewById(R.id.mask);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        onImageClick(images.get(position - offset()), position);
                    }
                });
            }
        }
    }

    /** 文件夹列表 */
    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageFolders.size();
        }

        @Override
        public ImageFolder getItem(int position) {
            return mImageFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_folder, parent, false);
            }
            ImageFolder folder = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.getName());
            ((TextView) convertView.findViewById(R.id.tv_image_count))
                    .setText(getString(R.string.ip_folder_image_count, folder.getImages().size()));
            convertView.findViewById(R.id.iv_folder_check).setVisibility(position == mCurrentFolder ? View.VISIBLE : View.INVISIBLE);
            if (folder.getCover() != null) {
                displayImage((ImageView) convertView.findViewById(R.id.iv_cover), folder.getCover());
            }
            return convertView;
        }
    }
}
