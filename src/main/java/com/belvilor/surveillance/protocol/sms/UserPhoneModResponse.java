package com.belvilor.surveillance.protocol.sms;

import com.belvilor.base.json.BaseResponse;

/**
 * 修改手机号应答：只含结果码与结果描述
 */
public class UserPhoneModResponse extends BaseResponse {
}
