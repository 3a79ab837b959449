package com.ixvafen.imagepicker;

import android.content.Context;
import android.os.Bundle;

import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择器的共享设置和选择结果（单例）。
 * 调用方每次打开 ImageGridActivity 前设置好选项；选择、裁剪、编辑页面都从这里读取。
 */
public class ImagePicker {

    private static ImagePicker mInstance;

    private boolean multiMode = true;                         //图片选择模式：多选/单选
    private int selectLimit = 9;                              //最大选择图片数量
    private boolean crop = true;                              //单选时是否裁剪
    private boolean showCamera = true;                        //是否显示拍照按钮
    private boolean isSaveRectangle = false;                  //裁剪后的图片是否是矩形，否则跟随裁剪框的形状
    private int outPutX = 800;                                //裁剪保存宽度
    private int outPutY = 800;                                //裁剪保存高度
    private int focusWidth = 280;                             //焦点框的宽度
    private int focusHeight = 280;                            //焦点框的高度
    private CropImageView.Style style = CropImageView.Style.RECTANGLE; //裁剪框的形状
    private boolean upLoadFace = false;                       //拍照走应用自己的相机页（上传头像）
    private boolean useFilter = false;                        //选择后进入滤镜编辑页
    private File cropCacheFolder;

    private ArrayList<ImageItem> mSelectedImages = new ArrayList<>();   //选中的图片集合
    private ArrayList<ImageFolder> mImageFolders;                       //所有的图片文件夹

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isSaveRectangle() {
        return isSaveRectangle;
    }

    public void setSaveRectangle(boolean isSaveRectangle) {
        this.isSaveRectangle = isSaveRectangle;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public boolean isUpLoadFace() {
        return upLoadFace;
    }

    public void setUpLoadFace(boolean upLoadFace) {
        this.upLoadFace = upLoadFace;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    /** 裁剪后的图片保存在 缓存目录/ImagePicker/cropTemp/ */
    public File getCropCacheFolder(Context context) {
        if (cropCacheFolder == null) {
            cropCacheFolder = new File(context.getCacheDir() + "/ImagePicker/cropTemp/");
        }
        return cropCacheFolder;
    }

    public ArrayList<ImageFolder> getImageFolders() {
        return mImageFolders;
    }

    public void setImageFolders(ArrayList<ImageFolder> imageFolders) {
        mImageFolders = imageFolders;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public int getSelectImageCount() {
        return mSelectedImages == null ? 0 : mSelectedImages.size();
    }

    public boolean isSelect(ImageItem item) {
        return mSelectedImages.contains(item);
    }

    /** 选中或取消一张图片 */
    public void addSelectedImageItem(ImageItem item, boolean isAdd) {
        if (isAdd) {
            mSelectedImages.add(item);
        } else {
            mSelectedImages.remove(item);
        }
    }

    /**
     * 开始新的一次选择。换成新的列表而不是清空旧列表，因为上一次的结果可能还被调用方引用着。
     */
    public void clearSelectedImages() {
        mSelectedImages = new ArrayList<>();
    }

    /** 页面被系统回收时保存选项和已选图片 */
    public void saveInstanceState(Bundle outState) {
        outState.putSerializable("cropCacheFolder", cropCacheFolder);
        outState.putBoolean("multiMode", multiMode);
        outState.putInt("selectLimit", selectLimit);
        outState.putBoolean("crop", crop);
        outState.putBoolean("showCamera", showCamera);
        outState.putBoolean("isSaveRectangle", isSaveRectangle);
        outState.putInt("outPutX", outPutX);
        outState.putInt("outPutY", outPutY);
        outState.putInt("focusWidth", focusWidth);
        outState.putInt("focusHeight", focusHeight);
        outState.putSerializable("style", style);
        outState.putBoolean("upLoadFace", upLoadFace);
        outState.putBoolean("useFilter", useFilter);
        outState.putSerializable("selectedImages", mSelectedImages);
    }

    /** 页面重建时恢复 saveInstanceState 保存的内容 */
    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle savedInstanceState) {
        cropCacheFolder = (File) savedInstanceState.getSerializable("cropCacheFolder");
        multiMode = savedInstanceState.getBoolean("multiMode", multiMode);
        selectLimit = savedInstanceState.getInt("selectLimit", selectLimit);
        crop = savedInstanceState.getBoolean("crop", crop);
        showCamera = savedInstanceState.getBoolean("showCamera", showCamera);
        isSaveRectangle = savedInstanceState.getBoolean("isSaveRectangle", isSaveRectangle);
        outPutX = savedInstanceState.getInt("outPutX", outPutX);
        outPutY = savedInstanceState.getInt("outPutY", outPutY);
        focusWidth = savedInstanceState.getInt("focusWidth", focusWidth);
        focusHeight = savedInstanceState.getInt("focusHeight", focusHeight);
        CropImageView.Style savedStyle = (CropImageView.Style) savedInstanceState.getSerializable("style");
        if (savedStyle != null) {
            style = savedStyle;
        }
        upLoadFace = savedInstanceState.getBoolean("upLoadFace", upLoadFace);
        useFilter = savedInstanceState.getBoolean("useFilter", useFilter);
        ArrayList<ImageItem> selected = (ArrayList<ImageItem>) savedInstanceState.getSerializable("selectedImages");
        if (selected != null) {
            mSelectedImages = selected;
        }
    }
}
