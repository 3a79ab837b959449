// Small replacement for ToastUtils of Aliyun's short-video demo modules (com.aliyun.video.common),
// because no registry serves those modules. Shows a short Toast, from any thread.
package com.aliyun.video.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        showText(context, text);
    }

    public static void show(Context context, int resId) {
        showText(context, context.getString(resId));
    }

    private static void showText(final Context context, final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
