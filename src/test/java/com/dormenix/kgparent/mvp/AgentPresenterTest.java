/*
 * Checks AgentPresenter through PresenterTestBase: login with Backend.PHONE, a view built by
 * view(AgentView.class), then expect waits for the named view callback and returns its argument.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.bean.AgentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** AboutActivity's job: the school's agent contacts. */
@RunWith(RobolectricTestRunner.class)
public class AgentPresenterTest extends PresenterTestBase {

    @Test
    public void agentOfTheChildsSchool() {
        login(Backend.PHONE);
        AgentPresenter presenter = new AgentPresenter();
        AgentView view = view(AgentView.class);
        presenter.attach(view);
        // The agent is looked up by the child, and the answer belongs to that child's school.
        presenter.getAgentInfo(CHILD);
        AgentInfo info = expect(view, "onSuccess");
        assertEquals("阳光教育服务中心", info.getResData().getExternalName());
        assertEquals("0571-88886666", info.getResData().getExternalPhone());
    }
}
