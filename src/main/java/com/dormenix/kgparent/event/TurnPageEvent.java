package com.dormenix.kgparent.event;

/**
 * description: 翻页事件
 */

public class TurnPageEvent extends InitViewEvent {
}
