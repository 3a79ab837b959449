package com.belvilor.surveillance.protocol.sms;

import com.belvilor.base.json.BaseResponse;

/**
 * 发送验证码应答：只含结果码与结果描述
 */
public class MessageVerifySendResponse extends BaseResponse {
}
