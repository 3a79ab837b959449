/*
 * Callback that AgentPresenter uses to hand a successful agent reply to the screen.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.AgentInfo;

public interface AgentView {
    void onSuccess(AgentInfo agentInfo);
}
