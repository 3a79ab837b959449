package com.ixvafen.imagepicker;

import androidx.core.content.FileProvider;

/**
 *  图片选择器使用的FileProvider，用于以content Uri共享文件。
 */

public class ImagePickerProvider extends FileProvider {
}
