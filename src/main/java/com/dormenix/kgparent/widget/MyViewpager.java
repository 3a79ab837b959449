/*
 * A ViewPager that ignores all touch input and changes page without animation, so pages move only
 * through setCurrentItem calls.
 */
package com.dormenix.kgparent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 首页tab容器：只由底部导航切换页面，不能左右滑动，切换时不做滑动动画
 */
public class MyViewpager extends ViewPager {

    public MyViewpager(Context context) {
        super(context);
    }

    public MyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the child views, so a swipe cannot start
        // paging.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child consumed are dropped too, so dragging never scrolls pages.
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always jumps; the two-argument overload still honours its own
        // smoothScroll flag.
        super.setCurrentItem(item, false);
    }
}
