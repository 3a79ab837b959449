package com.ixvafen.imagepicker.util;

/**
 * 编辑页滤镜用的颜色矩阵（4x5，android.graphics.ColorMatrix 的格式）：
 * 每行依次是 R、G、B、A 输出 = a*R + b*G + c*B + d*A + e。
 */
public class BeautyUtil {

    private BeautyUtil() {
    }

    // 湖光掠影：偏青蓝、略提亮
    public static final float[] colormatrix_huguang = {
            0.9f, 0, 0, 0, 0,
            0, 1.05f, 0.1f, 0, 10,
            0, 0.1f, 1.2f, 0, 25,
            0, 0, 0, 1, 0};

    // 褐片：棕褐色调
    public static final float[] colormatrix_hepian = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};

    // 蓝调：压低红绿、加蓝
    public static final float[] colormatrix_landiao = {
            0.7f, 0.1f, 0.1f, 0, 0,
            0.1f, 0.8f, 0.1f, 0, 0,
            0.1f, 0.2f, 1.1f, 0, 40,
            0, 0, 0, 1, 0};

    // 清宁：稍降饱和、提亮、偏冷绿
    public static final float[] colormatrix_qingning = {
            0.9f, 0.05f, 0.05f, 0, 10,
            0.05f, 1.0f, 0.05f, 0, 20,
            0.05f, 0.05f, 1.0f, 0, 20,
            0, 0, 0, 1, 0};

    // 夜色：压暗、偏蓝
    public static final float[] colormatrix_yese = {
            0.6f, 0, 0, 0, -20,
            0, 0.7f, 0, 0, -15,
            0, 0, 1.0f, 0, 10,
            0, 0, 0, 1, 0};

    // 复古：低饱和暖色
    public static final float[] colormatrix_fugu = {
            0.6f, 0.3f, 0.1f, 0, 20,
            0.2f, 0.6f, 0.2f, 0, 10,
            0.2f, 0.2f, 0.5f, 0, 0,
            0, 0, 0, 1, 0};

    // 泛黄：加红绿、减蓝
    public static final float[] colormatrix_huan_huang = {
            1.0f, 0.1f, 0, 0, 20,
            0.1f, 1.0f, 0, 0, 15,
            0, 0, 0.7f, 0, 0,
            0, 0, 0, 1, 0};

    // 酒红：加红
    public static final float[] colormatrix_jiuhong = {
            1.2f, 0.1f, 0.1f, 0, 10,
            0, 0.8f, 0, 0, 0,
            0, 0, 0.8f, 0, 10,
            0, 0, 0, 1, 0};

    // 传统：略增对比、偏暖
    public static final float[] colormatrix_chuan_tong = {
            1.1f, 0, 0, 0, -10,
            0, 1.05f, 0, 0, -10,
            0, 0, 0.95f, 0, -10,
            0, 0, 0, 1, 0};

    // 锐色：饱和度 1.5 倍
    public static final float[] colormatrix_ruise = {
            1.3935f, -0.3575f, -0.036f, 0, 0,
            -0.1065f, 1.1425f, -0.036f, 0, 0,
            -0.1065f, -0.3575f, 1.464f, 0, 0,
            0, 0, 0, 1, 0};

    // 哥特：高对比、冷色
    public static final float[] colormatrix_gete = {
            1.9f, -0.3f, -0.2f, 0, -87,
            -0.2f, 1.7f, -0.1f, 0, -87,
            -0.1f, -0.6f, 2.0f, 0, -87,
            0, 0, 0, 1, 0};

    // 梦幻：柔和提亮、偏粉紫
    public static final float[] colormatrix_menghuan = {
            0.9f, 0.1f, 0.1f, 0, 40,
            0.05f, 0.85f, 0.1f, 0, 30,
            0.1f, 0.1f, 0.95f, 0, 50,
            0, 0, 0, 1, 0};

    // 浪漫：偏粉
    public static final float[] colormatrix_langman = {
            1.1f, 0, 0, 0, 20,
            0, 0.95f, 0, 0, 10,
            0, 0, 1.0f, 0, 25,
            0, 0, 0, 1, 0};

    // 淡雅：饱和度 0.6 倍、提亮
    public static final float[] colormatrix_danya = {
            0.6852f, 0.286f, 0.0288f, 0, 15,
            0.0852f, 0.886f, 0.0288f, 0, 15,
            0.0852f, 0.286f, 0.6288f, 0, 15,
            0, 0, 0, 1, 0};

    // 胶片：增对比、偏黄绿
    public static final float[] colormatrix_jiao_pian = {
            1.2f, 0, 0, 0, -20,
            0, 1.1f, 0, 0, -10,
            0, 0, 0.9f, 0, -10,
            0, 0, 0, 1, 0};

    // 光晕：整体提亮
    public static final float[] colormatrix_guangyun = {
            1.2f, 0, 0, 0, 30,
            0, 1.2f, 0, 0, 30,
            0, 0, 1.2f, 0, 30,
            0, 0, 0, 1, 0};

    // 黑白：按亮度取灰
    public static final float[] colormatrix_heibai = {
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0};

    // 怀旧：淡褐色
    public static final float[] colormatrix_huaijiu = {
            0.5f, 0.5f, 0.2f, 0, 0,
            0.4f, 0.5f, 0.2f, 0, 0,
            0.3f, 0.35f, 0.2f, 0, 0,
            0, 0, 0, 1, 0};

    // 胶片2：负片（反色）
    public static final float[] colormatrix_fanse = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};
}
