package com.dormenix.kgparent.event;

/**
 * description: 通知刷新结束
 */

public class RefreshEndEvent {
}
