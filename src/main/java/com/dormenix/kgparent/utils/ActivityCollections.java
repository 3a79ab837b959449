/*
 * Keeps a process-wide list of activities in the order they were added and closes several from the
 * top at once. Every method synchronizes on the single instance.
 */
package com.dormenix.kgparent.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的H5页面（SubActivity）栈，用于一次关闭多层页面
 */
public class ActivityCollections {

    private static ActivityCollections instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityCollections getInstance() {
        if (instance == null) {
            instance = new ActivityCollections();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first moves an activity that is already listed to the top, so no entry appears
        // twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 从栈顶开始关闭 step 个页面（含当前页）；reload 为 true 时以 RESULT_OK 返回，
     * 剩下的最上层页面在 onActivityResult 里刷新
     */
    public synchronized void finishActivity(int step, boolean reload) {
        int result = reload ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        int closed = 0;
        // For example, step 2 over [A, B, C] with C already finishing: C is dropped without being
        // counted, then B and A are closed.
        while (closed < step && !activities.isEmpty()) {
            Activity activity = activities.remove(activities.size() - 1);
            if (activity.isFinishing()) {
                // 已在关闭中的页面不计数
                continue;
            }
            activity.setResult(result);
            activity.finish();
            closed++;
        }
    }
}
