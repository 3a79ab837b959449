/*
 * Tests MainPresenter's work after login: profile refresh into preferences, or logout when the
 * token is dead, and agreement status before and after accepting. It also covers upload
 * credentials that build a working object-storage client, device and daily reports, clearing the
 * pick-up badge, and the community and service switches. Several calls report only to preferences
 * or the backend, so tests poll those with until or served instead of reading the view.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import standin.Backend;
import standin.ObjectStorage;

/** MainActivity's jobs: profile refresh, agreement modal, upload credentials, reports, badges, tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest extends PresenterTestBase {

    /**
     * Gives each test a new folder for the upload file and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MainPresenter presenter = new MainPresenter();
    private final MainView view = view(MainView.class);

    @Test
    public void userInfoRefreshesProfileOrLogsOut() {
        login(Backend.PHONE);
        // Stale values that getUserInfo must overwrite; the flag is cleared once the refresh is
        // done.
        PreferenceUtil.setCurrentStudentId("old");
        PreferenceUtil.setNeedUpdateLatestInfo(true);
        presenter.attach(view);
        presenter.getUserInfo(PARENT);
        until(() -> !PreferenceUtil.needUpdateLatestInfo());
        assertEquals(CHILD, PreferenceUtil.getCurrentStudentId());
        assertEquals("王芳", PreferenceUtil.getUserName());

        // With a session for the second phone, asking for PARENT's info ends in onTokenInvalid and
        // a cleared token.
        login(Backend.PHONE_2);
        presenter.getUserInfo(PARENT);
        expect(view, "onTokenInvalid");
        assertNull(PreferenceUtil.getAccessToken());
    }

    @Test
    public void agreementsOpenUntilAgreed() {
        login(Backend.PHONE);
        presenter.attach(view);
        presenter.queryAgreement();
        AgreementInfo info = expect(view, "returnAgreement");
        // Status is 0 before accepting and 1 for both agreements after.
        assertEquals(0, info.getResData().get(0).getAgreementStatus());

        presenter.agreement(info.getResData().get(0).getId(), info.getResData().get(1).getId());
        served("agreeAgreement", 1);
        presenter.queryAgreement();
        info = expect(view, "returnAgreement");
        assertEquals(1, info.getResData().get(0).getAgreementStatus());
        assertEquals(1, info.getResData().get(1).getAgreementStatus());
    }

    @Test
    public void obsCredentialsGiveAWorkingUploadClient() throws Exception {
        login(Backend.PHONE);
        presenter.getObsAuthInfo();
        // The client is stored in the application, not passed to the view; freshState nulls it, so
        // this waits for one built in this test.
        until(() -> KinderGartenApplication.getObsClient() != null);
        assertEquals(ObjectStorage.bucket(), Constants.BUCKET);
        // The bucket and endpoint from the credentials go into Constants; the URL is the bucket, a
        // dot, the endpoint and a trailing slash.
        assertEquals(ObjectStorage.bucket() + "." + ObjectStorage.url() + "/", Constants.OBS_URL);

        File picture = tmp.newFile("a.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // A real upload through the new client must reach the object storage byte for byte.
        KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, "grow/a.png", picture);
        assertArrayEquals(new byte[]{1, 2, 3}, ObjectStorage.object("grow/a.png"));
    }

    @Test
    public void deviceAndDailyReportsAreAccepted() {
        login(Backend.PHONE);
        presenter.deviceInfoReport(PARENT, "王芳", "Google", "Pixel", 35, 1920, 1080, 420);
        presenter.daylyReport(PARENT, "王芳");
        // Done when the report flag is off and the stored report day is today's day of year; both
        // reports must have reached the backend.
        until(() -> !PreferenceUtil.needReport()
                && PreferenceUtil.getReportDay() == Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        assertEquals(2, Backend.reports().size());
    }

    @Test
    public void openingPickUpTabClearsItsBadge() {
        login(Backend.PHONE);
        // The seed gives the parent two unread items under this type; clearMsg for the child must
        // bring them to zero.
        assertEquals(2, Backend.unread(PARENT, "5"));
        presenter.clearMsg(CHILD);
        served("clearMsg", 1);
        assertEquals(0, Backend.unread(PARENT, "5"));
    }

    @Test
    public void communitySwitchFollowsServer() {
        login(Backend.PHONE);
        Backend.setUserConfig("parentCommunityOpenStatus", "false");
        // Preset to true so the server's false must overwrite it; the view receives the value as
        // its first argument.
        PreferenceUtil.setXiuxiuSwitch(true);
        presenter.attach(view);
        presenter.checkXiuxiuSwitch();
        assertEquals(false, expect(view, "setXiuxiuSwitch"));
        assertFalse(PreferenceUtil.getXiuxiuSwitch());
    }

    @Test
    public void serviceStopShowsDialog() {
        // With service status set to 1, checkService shows the dialog, and no login is needed.
        Backend.setServiceStatus(1);
        presenter.attach(view);
        presenter.checkService();
        expect(view, "showServiceDialog");
    }
}
