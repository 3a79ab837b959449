package com.dormenix.kgparent.event;

/**
 * description: 成长足迹删除事件
 */

public class GrowInfoDeleteEvent {
}
