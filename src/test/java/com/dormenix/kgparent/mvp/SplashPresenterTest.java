/*
 * Checks SplashPresenter's two startup queries. The splash picture is passed to showImage while
 * the backend screen setting is on, and null once it is off. After login, the community switch
 * check reports returnCheckResult and leaves the switch stored as true.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** SplashActivity's jobs: the splash picture and the community switch. */
@RunWith(RobolectricTestRunner.class)
public class SplashPresenterTest extends PresenterTestBase {

    @Test
    public void splashPictureOnlyWhenEnabled() {
        SplashPresenter presenter = new SplashPresenter();
        SplashView view = view(SplashView.class);
        presenter.attach(view);
        presenter.queryAppScreen();
        assertEquals(Backend.fileUrl("screen_720x1280.png"), expect(view, "showImage"));

        // After this change, showImage is still called, with null instead of a URL.
        Backend.setAppScreen(0);
        presenter.queryAppScreen();
        assertNull(expect(view, "showImage"));
    }

    @Test
    public void communitySwitchStored() {
        login(Backend.PHONE);
        SplashPresenter presenter = new SplashPresenter();
        SplashView view = view(SplashView.class);
        presenter.attach(view);
        presenter.checkXiuSwitch();
        expect(view, "returnCheckResult");
        assertTrue(PreferenceUtil.getXiuxiuSwitch());
    }
}
