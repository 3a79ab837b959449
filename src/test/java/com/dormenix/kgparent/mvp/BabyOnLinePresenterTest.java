/*
 * Checks BabyOnLinePresenter against Backend and SurveillanceServer. Each test logs in, attaches
 * the view and shapes Backend first (an order, a trial or no class cameras); info() then reads the
 * camera info given to returnCameraInfo. Auth succeeds only with an order or a trial, and then
 * returns SurveillanceServer's URL and app credentials. The trial test shows the order of calls:
 * info, camera ID, tryPlay, then status.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.bean.BabyOnLineApplyInfo;
import com.dormenix.kgparent.bean.BabyViewTime;
import com.dormenix.kgparent.bean.CameraAuthWrapInfo;
import com.dormenix.kgparent.bean.CameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.SurveillanceServer;

/** BabyOnLineActivity's jobs: the paid live view (info, camera auth, heartbeat, trial) and the apply flow. */
@RunWith(RobolectricTestRunner.class)
public class BabyOnLinePresenterTest extends PresenterTestBase {

    private final BabyOnLinePresenter presenter = new BabyOnLinePresenter();
    private final BabyOnLineView view = view(BabyOnLineView.class);

    @Before
    public void loggedIn() {
        // Started before login, so auth replies can carry the server's URL.
        SurveillanceServer.start();
        login(Backend.PHONE);
        presenter.attach(view);
    }

    private CameraInfo.ResData info() {
        presenter.getCameraInfo(CHILD);
        return ((CameraInfo) expect(view, "returnCameraInfo")).getResData();
    }

    @Test
    public void paidViewStaysPaid() {
        CameraInfo.ResData info = info();
        assertFalse(info.isHasOrder());
        assertFalse(info.isCanTryVideo());
        assertEquals("30.00", info.getBabyOnlineBill().getOriginalPrice());
        assertEquals(1, info.getCameras().size());

        // With no order and no trial, both camera-id requests fail, whatever the last argument.
        presenter.getCameraID(CHILD, "lens-class-1", 2);
        expect(view, "showCameraIdError");
        presenter.getCameraID(CHILD, "lens-class-1", 1);
        expect(view, "showCameraIdError");
    }

    @Test
    public void orderGivesAllCamerasAndThePlatformAuth() {
        // A 30-day order; the days come back as the string "30", and the order unlocks a second
        // camera.
        Backend.giveOrder(CHILD, 30);
        CameraInfo.ResData info = info();
        assertTrue(info.isHasOrder());
        assertEquals("30", info.getOrderExpireDays());
        assertEquals(2, info.getCameras().size());

        presenter.getCameraID(CHILD, "lens-class-1", 2);
        CameraAuthWrapInfo auth = expect(view, "returnCameraId");
        assertEquals(SurveillanceServer.url(), auth.getResData().getBaseUrl());
        assertEquals(SurveillanceServer.APP_ID, auth.getResData().getAppId());
        assertEquals(SurveillanceServer.APP_SECRET, auth.getResData().getAppSecret());

        presenter.getCameraStatus("lens-class-1", PARENT, CHILD, "王乐乐", "sch-1", 2);
        // getEnablePlay returns 1 here because this parent has an order.
        assertEquals(1, ((BabyViewTime) expect(view, "returnStatus")).getResData().getEnablePlay());
    }

    @Test
    public void trialIsCountedDown() {
        // One trial for this parent, which is what sets canTryVideo.
        Backend.giveTrial(PARENT, 1);
        assertTrue(info().isCanTryVideo());
        presenter.getCameraID(CHILD, "lens-class-1", 1);
        expect(view, "returnCameraId");
        presenter.tryPlay();
        // Waits until Backend has served tryPlay once, so the count below is read after the trial
        // was used.
        served("tryPlay", 1);
        assertEquals(0, Backend.trialsLeft(PARENT));
        presenter.getCameraStatus("lens-class-1", PARENT, CHILD, "王乐乐", "sch-1", 2);
        // the trial play just reported goes on until the app stops it
        assertEquals(1, ((BabyViewTime) expect(view, "returnStatus")).getResData().getEnablePlay());
    }

    @Test
    public void classWithoutCameraCanApplyOnce() {
        // Without class cameras the apply flow is offered instead of the live view.
        Backend.removeClassCameras(CHILD);
        assertFalse(info().isHasClassCamera());
        presenter.queryBabyOnLineApply(PARENT, CHILD);
        assertFalse(((BabyOnLineApplyInfo) expect(view, "returnApplyInfo")).isResData());
        presenter.babyOnLineApply(CHILD, PARENT);
        expect(view, "onApplyedOk");
        presenter.queryBabyOnLineApply(PARENT, CHILD);
        assertTrue(((BabyOnLineApplyInfo) expect(view, "returnApplyInfo")).isResData());
        // A second apply is refused with the message the presenter passes to onFail, so a parent
        // can apply only once.
        presenter.babyOnLineApply(CHILD, PARENT);
        assertEquals("已提交申请，请耐心等待", expect(view, "onFail"));
    }
}
