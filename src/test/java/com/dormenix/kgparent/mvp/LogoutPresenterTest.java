/*
 * Checks sign-out order with LogoutPresenter. The device is first bound through LoginPresenter.
 * Unbinding then empties the parent's device list, and logout succeeds. A second logout with the
 * dropped token still reports onSuccess. The backend saw both loginOut requests, so the second one
 * really was sent.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** SettingsActivity's sign-out: unbind the push device, then log out; the token stops working. */
@RunWith(RobolectricTestRunner.class)
public class LogoutPresenterTest extends PresenterTestBase {

    @Test
    public void unbindThenLogout() {
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        login(Backend.PHONE);
        new LoginPresenter().checkPushSwitch();
        served("bindDevice", 1);

        LogoutPresenter presenter = new LogoutPresenter();
        LogoutView view = view(LogoutView.class);
        presenter.attach(view);
        // Unbinding runs first, while the token still works.
        presenter.unBindDeviceLogOut();
        expect(view, "onUnBindSuccess");
        assertTrue(Backend.devices(PARENT).isEmpty());
        presenter.logout(PARENT);
        expect(view, "onSuccess");

        // a second logout with the dropped token still counts as logged out (10006)
        presenter.logout(PARENT);
        expect(view, "onSuccess");
        assertEquals(2, Backend.requests("loginOut").size());
    }
}
