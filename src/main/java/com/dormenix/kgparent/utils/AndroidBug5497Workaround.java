/*
 * Listens to every global layout of the activity's content view. While the soft keyboard covers
 * more than a quarter of the root height, it sets the view's height to the visible area, and it
 * restores MATCH_PARENT once the keyboard no longer does. assistActivity must be called after the
 * content view is set.
 */
package com.dormenix.kgparent.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（沉浸式状态栏）时 adjustResize 不生效：软键盘弹出后按可见区域调整内容高度，
 * 收起后恢复
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // 内容从屏幕顶部开始布局，可用高度即可见区域的底边
        int usableHeightNow = r.bottom;
        // Returning when the height is unchanged ends the cycle, because requestLayout triggers
        // this listener again.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeightNow;
        // For example, root 1920 px with a visible bottom of 1100: 820 is more than 1920 / 4 =
        // 480, so the height becomes 1100. A bottom of 1800 leaves 120, which restores
        // MATCH_PARENT.
        if (keyboardHeight > fullHeight / 4) {
            // 键盘弹出
            mLayoutParams.height = usableHeightNow;
        } else {
            mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
