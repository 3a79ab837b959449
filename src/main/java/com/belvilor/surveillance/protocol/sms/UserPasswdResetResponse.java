package com.belvilor.surveillance.protocol.sms;

import com.belvilor.base.json.BaseResponse;

/**
 * 重置密码应答：只含结果码与结果描述
 */
public class UserPasswdResetResponse extends BaseResponse {
}
