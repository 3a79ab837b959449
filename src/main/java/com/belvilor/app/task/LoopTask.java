/*
 * Runs a subclass's execute repeatedly on a supplied Handler, re-posting itself getDelayTime
 * milliseconds after each run. start registers the task in a static list and runs it either at
 * once or after one delay; stop and stopAllTask call onStop, remove pending posts and drop the
 * handler, which ends the loop because runDelayed posts only while a handler is set. A stopped
 * task can run again only through reStart, which supplies a new handler.
 */
package com.belvilor.app.task;

import android.os.Handler;

import com.belvilor.app.utils.LogN;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环任务
 */
public abstract class LoopTask implements Runnable {

    /**
     * Shared by every task so stopAllTask can reach each started one; start adds without checking
     * for duplicates.
     */
    private static List<LoopTask> taskList = new ArrayList<>(); //当前循环任务

    private Handler mHandler;

    private boolean isRunning = false; //是否在执行状态

    /**
     * 构造函数
     */
    public LoopTask(Handler handler) {
        mHandler = handler;
    }

    /**
     * 停止掉所有任务
     */
    public static void stopAllTask() {
        for (LoopTask task : taskList) {
            task.forceStop();
        }
        taskList.clear();
    }

    /**
     * 子类执行的任务，循环调用该方法
     */
    protected abstract void execute();

    /**
     * 延迟时间 毫秒
     */
    protected abstract long getDelayTime();

    /**
     * run方法，内部执行，不暴露出去
     */
    @Override
    public final void run() {
        execute();
        runDelayed();
    }

    /**
     * 是否在执行状态
     */
    public final boolean isRunning() {
        return isRunning;
    }

    /**
     * 重新开始
     */
    public final void reStart(Handler handler, boolean delay) {
        // Ignored while the task is running, so an active loop is never given a second handler or
        // posted twice.
        if (isRunning()) {
            return;
        }

        mHandler = handler;
        start(delay);
    }

    /**
     * 启动任务
     */
    public final void start(boolean delay) {
        // A stopped task has no handler until reStart gives it one.
        if (mHandler == null) {
            return;
        }
        taskList.add(this);
        isRunning = true;
        //延时加载循环任务
        if (delay) {
            // With a delay, the first execute comes after getDelayTime ms; without one, execute
            // runs synchronously on the calling thread before onStart.
            runDelayed();
        } else {
            run();
        }
        onStart();
    }

    /**
     * 停止任务
     */
    public final void stop() {
        forceStop();
        taskList.remove(this);
    }

    /**
     * 强制停止
     */
    private void forceStop() {
        onStop();
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
        // With the handler cleared, a run already in progress finds no handler in runDelayed and
        // does not schedule itself again.
        mHandler = null;
        isRunning = false;
    }

    /**
     * 循环执行任务
     */
    private void runDelayed() {
        if (mHandler != null) {
            try {
                // A failure to post is logged rather than thrown, and the loop then stops because
                // nothing was rescheduled.
                mHandler.postDelayed(this, getDelayTime());
            } catch (Exception e) {
                LogN.x(e);
            }
        }
    }

    /**
     * 子任务启动时
     */
    protected void onStart() {
    }

    /**
     * 子类任务停止时
     */
    protected void onStop() {
    }
}
