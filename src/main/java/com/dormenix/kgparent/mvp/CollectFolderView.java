/*
 * Receives a folder query's success, failure (message may be null) or expired-token outcome.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.CollectFolderInfo;

public interface CollectFolderView {
    void onSuccess(CollectFolderInfo collectFolderInfo);

    void onFail(String msg);

    void onTokenInvalid();
}
