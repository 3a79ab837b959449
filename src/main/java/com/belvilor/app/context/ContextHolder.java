/*
 * Keeps one process-wide Context in an enum singleton. hold() stores the application context when
 * there is one, and get() returns whatever was last stored.
 */
package com.belvilor.app.context;

import android.content.Context;

/**
 * 保存应用上下文
 */
public enum ContextHolder {

    /**
     * The only constant, so every caller shares the same stored context.
     */
    INSTANCE;

    /**
     * Volatile so a context stored on one thread is seen by get() on another; it is null until
     * hold() has been given a non-null context.
     */
    private volatile Context context;

    /**
     * Keeps the application context when there is one, so an activity passed here is not leaked.
     */
    public void hold(Context context) {
        // A null argument keeps the context stored earlier rather than clearing it.
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context get() {
        return context;
    }
}
