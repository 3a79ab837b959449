/*
 * Receives every result HomePresenter produces, on the main thread: home data, tasks, new post and
 * reply results, red-point counters, marquee and school config on success. It also gets onFail
 * with a possibly null message, and onTokenInvalid after the stored token is cleared.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.MaqueeInfo;
import com.dormenix.kgparent.bean.MsgCounterInfo;
import com.dormenix.kgparent.bean.PosterReplyInfo;
import com.dormenix.kgparent.bean.SchoolConfigInfo;
import com.dormenix.kgparent.bean.TaskInfo;

public interface HomeView {
    void onSuccess(HomeInfo homeInfo);

    void onTaskGetSuccess(TaskInfo taskInfo);

    void onReplySuccess(PosterReplyInfo posterReplyInfo);

    void onPostSuccess(PosterReplyInfo posterReplyInfo);

    void onFail(String msg);

    void onTokenInvalid();

    void onRedPointSucc(MsgCounterInfo msgCounterInfo);

    void returnMaquee(MaqueeInfo maqueeInfo);

    void returnSchoolConfig(SchoolConfigInfo schoolConfigInfo);

}
