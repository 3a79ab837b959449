/*
 * An empty subclass of the Android Handler that adds no behavior of its own.
 */
package com.dormenix.kgparent.handler;

import android.os.Handler;

public class MyHandler extends Handler {
}
