/*
 * Checks that MinePresenter asks the backend for the audio switch and hands the user config to the
 * view's onSuccess. The backend value is set to the string false beforehand, and fields for
 * settings not asked for stay null.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormenix.kgparent.bean.UserConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** MineFragment's job: the audio park entry follows the server switch. */
@RunWith(RobolectricTestRunner.class)
public class MinePresenterTest extends PresenterTestBase {

    @Test
    public void audioSwitch() {
        login(Backend.PHONE);
        Backend.setUserConfig("audioOpenStatus", "false");
        MinePresenter presenter = new MinePresenter();
        MineView view = view(MineView.class);
        presenter.attach(view);
        presenter.checkBabyCenter();
        UserConfigInfo info = expect(view, "onSuccess");
        assertEquals("false", info.getResData().getAudioOpenStatus());
        // only the asked name comes back
        assertNull(info.getResData().getParentCommunityOpenStatus());
    }
}
