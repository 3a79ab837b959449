package com.ixvafen.imagepicker.bean;

import android.graphics.ColorMatrix;

/**
 * 编辑页的一个滤镜：名称和颜色矩阵（null 表示原图）。
 */
public class ColorFilterItem {

    private String name;
    private ColorMatrix colorMatrix;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
