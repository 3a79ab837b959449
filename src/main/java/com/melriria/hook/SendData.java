package com.melriria.hook;

import com.melriria.hook.constants.Constants;
import com.melriria.hook.info.SDKInfo;
import com.melriria.hook.util.HttpUtil;
import com.melriria.hook.util.StringUtils;

/**
 * Background loop that drains the queue into a batch and posts it.
 */
public class SendData implements Runnable {

    @Override
    public void run() {
        // Exceptions are printed and the loop continues, so the thread never exits.
        while (true) {
            try {
                sendData();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }

    }

    private void sendData() throws InterruptedException {
        // send when enough records are queued or the last record is older than the max wait time
        if (SDKInfo.data.size() > Constants.SEND_COUNT || (System.currentTimeMillis() - SDKInfo.timestamp) > Constants.SEND_MAX_TIME) {
            // With SEND_COUNT 3, a send needs 4 or more queued records. The 30 s wait counts from
            // the last record built, so an idle SDK posts every pass after that.
            if (SDKInfo.data.size() > 0) {
                // Size is read once, so records added during the drain wait for the next pass.
                Integer size = SDKInfo.data.size();
                for (int i = 0; i < size; i++) {
                    String record = SDKInfo.data.poll();
                    if (StringUtils.isNotBlank(record)) {
                        SDKInfo.listData.add(record);
                    }
                }
            }
            System.out.println(SDKInfo.listData.toString());
            String url = Constants.SDK_URL;
            // The body is the list's toString form, e.g. "[{...}, {...}]". A failed post returns
            // null and keeps the batch, to go out with the next send.
            if (HttpUtil.post(url,SDKInfo.listData.toString(),null,3000,3000,Constants.CHARSET) != null) {
                SDKInfo.listData.clear();
            }
        }
        Thread.sleep(3000);
    }
}
