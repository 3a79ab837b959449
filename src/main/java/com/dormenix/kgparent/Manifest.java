/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them as Manifest.permission fields.
 */
package com.dormenix.kgparent;

public final class Manifest {

  public static final class permission {
    // 接收push消息的权限
    public static final java.lang.String C2D_MESSAGE =
        "com.dormenix.kgparent.permission.C2D_MESSAGE";
    // 接收小米 push消息的权限
    public static final java.lang.String MIPUSH_RECEIVE =
        "com.dormenix.kgparent.permission.MIPUSH_RECEIVE";
  }
}
