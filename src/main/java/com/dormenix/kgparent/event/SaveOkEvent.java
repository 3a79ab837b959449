package com.dormenix.kgparent.event;

/**
 * description: 保存完成
 */

public class SaveOkEvent {
}
