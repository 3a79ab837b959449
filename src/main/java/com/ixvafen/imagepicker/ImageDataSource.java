/*
 * Loads every image in external MediaStore storage once, through a CursorLoader started from the
 * constructor. It turns each row into an ImageItem and groups the items into ImageFolder entries
 * by parent directory. When any images were found, it puts an "all images" folder at the front of
 * the list. The list is then handed to ImagePicker and to the listener. The loader is destroyed
 * after its first result, so each instance delivers exactly once.
 */
package com.ixvafen.imagepicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.dormenix.kgparent.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDataSource implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column order matters: onLoadFinished reads columns by index into this array, and index 0
     * (_ID) also sets the sort order.
     */
    private final String[] IMAGE_ORIGINAL_PROJECTION = {
            MediaStore.Images.Media._ID,                  //图片ID
            MediaStore.Images.Media.DATA,                 //图片路径
            MediaStore.Images.Media.DATE_ADDED,           //图片被添加的时间
            MediaStore.Images.Media.LATITUDE,             //图片地理位置（纬度）
            MediaStore.Images.Media.LONGITUDE,            //图片地理位置（经度）
            MediaStore.Images.Media.WIDTH,                //图片宽
            MediaStore.Images.Media.HEIGHT,               //图片高
            MediaStore.Images.Media.SIZE                  //图片大小
    };

    private LoaderManager           loaderManager;              //管理者类
    private AppCompatActivity       activity;                   //上下文
    private OnImagesLoadedListener  loadedListener;             //图片加载完成回调接口
    /**
     * Looked up by name at runtime, so the app must define a string resource named all_images.
     * Otherwise the ID is 0 and building the "all images" folder fails.
     */
    private int                     res_all_images;            //所有图片
    /**
     * Instance lists that are never cleared; a second delivery would append to them again.
     */
    private ArrayList<ImageFolder>  imageFolders    = new ArrayList<>();    //路径集合
    private ArrayList<ImageItem> allResultImages = new ArrayList<>();
    public ImageDataSource(AppCompatActivity activity, OnImagesLoadedListener loadedListener) {
        this.activity       = activity;
        this.loadedListener = loadedListener;

        //获取全局上下文（ApplicationContext）
        Context applicationContext = activity.getApplicationContext();

        //获取"所有图片"字符串资源ID
        res_all_images = applicationContext.getResources().getIdentifier("all_images"  ,"string", applicationContext.getPackageName());

        //管理者类初始化
        loaderManager = activity.getSupportLoaderManager();
        //初始化加载
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every image is queried, sorted by _ID descending (newest insert first).
        // That order decides which image becomes each folder's cover.
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_ORIGINAL_PROJECTION, null, null, IMAGE_ORIGINAL_PROJECTION[0] + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor and closes it, so it is not closed here. A null cursor still
        // reaches the listener, with an empty list.
        if (data != null) {
            while (data.moveToNext()) {
                //查询数据
                //比如 image_path=/storage/emulated/0/Photo/IMG_001.png
                String image_path = data.getString(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[1]));
                // Skipped rows still count in getCount but never reach allResultImages, which is
                // why the check below tests both.
                if (TextUtils.isEmpty(image_path)) continue;    //路径为空则跳过

                //获取图片的路径,比如 dir_path==/storage/emulated/0/DCIM/Camera
                File dir_file = new File(image_path).getParentFile();
                if (dir_file == null) continue;                 //无父目录则跳过
                String dir_path = dir_file.getAbsolutePath();

                //新建一个图片媒体类
                ImageItem imageItem = new ImageItem();

                //比如 _id=50341(主键)
                long image_id = data.getLong(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[0]));
                imageItem.setImageId(image_id);

                //比如 imagItem之Uri形如content://media/external/images/media/50341
                String fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_id).toString();
                imageItem.setFileUri(fileUri);

                imageItem.setPath(image_path);

                long imageTakeTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[2]));
                imageItem.setTakeTime(imageTakeTime);

                // Longitude is index 4 and latitude index 3, matching the projection order.
                double longitude = data.getDouble(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[4]));
                imageItem.setLongitude(longitude);

                double latitude = data.getDouble(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[3]));
                imageItem.setLatitude(latitude);

                int width = data.getInt(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[5]));
                imageItem.setWidth(width);

                int height = data.getInt(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[6]));
                imageItem.setHeight(height);

                long size = data.getLong(data.getColumnIndexOrThrow(IMAGE_ORIGINAL_PROJECTION[7]));
                imageItem.setSize(size);

                allResultImages.add(imageItem);


                ImageFolder   imageFolder = new ImageFolder();
                String folderName = dir_file.getName();
                imageFolder.setName(folderName);
                imageFolder.setPath(dir_path);
                //比如imageFolder.getName()==Camera
                //比如imageFolder.getPath()==/storage/emulated/0/DCIM/Camera

                //文件夹尚未记录时新建，否则加入已有文件夹
                if (!imageFolders.contains(imageFolder)) {

                    ArrayList<ImageItem> imageList = new ArrayList<>();
                    imageList.add(imageItem);
                    imageFolder.setCover(imageItem);
                    imageFolder.setImages(imageList);
                    imageFolders.add(imageFolder);
                } else {
                    ImageFolder folder = imageFolders.get(imageFolders.indexOf(imageFolder));
                    folder.getImages().add(imageItem);
                }
            }

            //如果所有图片存在
            if(data.getCount() > 0 && allResultImages.size() > 0) {

                FileUtils.cacheBitmap(allResultImages);
                //所有图片(全部)
                ImageFolder   imageFolder = new ImageFolder();
                imageFolder.setName(activity.getResources().getString(res_all_images));
                imageFolder.setPath("/");
                imageFolder.setCover(allResultImages.get(0));
                imageFolder.setImages(allResultImages);
                // Index 0 puts the "all images" folder first, ahead of the per-directory folders.
                // It shares the allResultImages list itself, and its cover is the first row kept
                // (50341 in the example above).
                imageFolders.add(0,imageFolder);
            }
        }

        // Published to ImagePicker before the listener is told, so the listener can read the
        // folders back from there.
        ImagePicker.getInstance().setImageFolders(imageFolders);
        //图片加载完成回调接口
        loadedListener.onImagesLoaded(imageFolders);
        //销毁加载器
        loaderManager.destroyLoader(0);

    }

    /**
     * Nothing to release: the cursor is never kept beyond onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * 图片加载完成回调接口
     */
    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }
}
