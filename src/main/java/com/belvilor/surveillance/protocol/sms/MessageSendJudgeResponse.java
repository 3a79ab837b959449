package com.belvilor.surveillance.protocol.sms;

import com.belvilor.base.json.BaseResponse;

/**
 * 判断消息是否需要发送应答：只含结果码与结果描述
 */
public class MessageSendJudgeResponse extends BaseResponse {
}
