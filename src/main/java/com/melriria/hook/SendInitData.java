package com.melriria.hook;

import com.melriria.hook.constants.Constants;
import com.melriria.hook.info.SDKInfo;
import com.melriria.hook.util.HttpUtil;
import com.melriria.hook.util.ToolUtil;

import java.util.HashMap;

/**
 * One-shot sender of the init fields (SDKInfo.map as it stands when the thread runs) to the init
 * address, Base64 text/plain like the records. The response is not checked.
 */
public class SendInitData implements Runnable {

    @Override
    public void run() {
        try {
            String info = ToolUtil.toJsonString(new HashMap<String, String>(SDKInfo.map));
            HttpUtil.post(Constants.SDK_URL_INIT, info, null, 3000, 3000, Constants.CHARSET);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
