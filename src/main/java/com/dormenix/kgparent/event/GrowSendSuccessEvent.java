package com.dormenix.kgparent.event;

/**
 * description: 成长记录发送成功
 */

public class GrowSendSuccessEvent {
}
