/*
 * Callback for when a favourites folder is picked or created; it receives the folder's name, id
 * and image.
 */
package com.dormenix.kgparent.utils;

/**
 * 收藏夹选择/新建回调
 */
public interface OnCollectFolderClickListener {
    void onItemClick(String name, String id, String image);
}
