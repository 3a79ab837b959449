package com.dormenix.kgparent.event;

/**
 * description: 通知js修改
 */

public class JSNotiEvent {
}
