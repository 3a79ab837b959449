/*
 * Covers LoginPresenter from the login screen. Sending a code and logging in stores the token, the
 * parent and the first child's class and school in preferences. Bad phones and bad codes show the
 * server's message. A newer login invalidates the older token. Agreements can be read before login
 * and accepted after it. Push binding and the service check use the same test backend. Most tests
 * rely on the shared login helper, so a broken login fails them too.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Backend;

/** LoginActivity's jobs: SMS code, login, agreements before login, push binding, service check. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest extends PresenterTestBase {

    @Test
    public void smsLoginStoresTokenAndFirstChild() {
        // login waits for onSuccess and then onLoginSuccess, and returns the stored token.
        String token = login(Backend.PHONE);

        assertNotNull(token);
        assertEquals(PARENT, PreferenceUtil.getUserId());
        assertEquals(Backend.PHONE, PreferenceUtil.getUserPhone());
        assertEquals(CHILD, PreferenceUtil.getCurrentStudentId());
        assertEquals("大一班", PreferenceUtil.getCurrentClassName());
        assertEquals("阳光幼儿园", PreferenceUtil.getCurrentSchoolName());
        assertEquals(2, PreferenceUtil.getCurrentStudentRelation());
        // Two children are seeded; the current one is the first.
        assertEquals(2, PreferenceUtil.getChildCount());
        // the second child has no photo yet
        assertTrue(PreferenceUtil.isChildPhotoEmpty());
        assertTrue(PreferenceUtil.getStudentsJsonStr().contains("王欢欢"));
    }

    @Test
    public void wrongCodeOrUnknownPhoneShowsServerMessage() throws Exception {
        LoginPresenter presenter = new LoginPresenter();
        LoginView view = view(LoginView.class);
        presenter.attach(view);

        // No child is bound to this phone, so no code is sent and the view gets onFail.
        presenter.sendSms("13912345678");
        assertEquals("该手机号未绑定幼儿，请联系幼儿园", expect(view, "onFail"));

        presenter.sendSms(Backend.PHONE);
        expect(view, "onSuccess");
        // Builds a six-digit code that cannot equal the real one. Below 899999 it adds 100001, so
        // 123456 becomes 223457. From 899999 up the result falls below the code, so 999999 becomes
        // 200001.
        String wrong = String.valueOf(Integer.parseInt(Backend.smsCode(Backend.PHONE)) % 899999 + 100001);
        presenter.loginWithSms(Backend.PHONE, wrong);
        assertEquals("验证码错误", expect(view, "onFail"));
        // A failed login stores no token; this test never logged in, so none existed before.
        assertNull(PreferenceUtil.getAccessToken());

        // a code goes as typed, a leading zero too
        presenter.loginWithSms(Backend.PHONE, "012345");
        assertEquals("验证码错误", expect(view, "onFail"));
        // Index 1 is the second loginWithSms request. Comparing with a String shows verifyCode is
        // sent as a JSON string rather than a number.
        assertEquals("012345", new JSONObject(Backend.requests("loginWithSms").get(1)).get("verifyCode"));
    }

    @Test
    public void secondLoginReplacesFirstToken() {
        String first = login(Backend.PHONE);
        String second = login(Backend.PHONE);
        // Each login issues a new token.
        assertNotEquals(first, second);

        // the first device still holds the old token: the server answers 10006, the app logs out
        PreferenceUtil.setAccessToken(first);
        HomePresenter home = new HomePresenter();
        HomeView view = view(HomeView.class);
        home.attach(view);
        home.getHomeInfo(CHILD, PARENT, CLASS);
        // The view is told the token is invalid and the stored token is cleared.
        expect(view, "onTokenInvalid");
        assertNull(PreferenceUtil.getAccessToken());
    }

    @Test
    public void agreementsBeforeLoginThenConsent() {
        LoginPresenter presenter = new LoginPresenter();
        LoginView view = view(LoginView.class);
        presenter.attach(view);
        presenter.queryAgreement();
        AgreementInfo info = expect(view, "returnAgreement");
        assertEquals(2, info.getResData().size());
        assertEquals(1, info.getResData().get(0).getAgreementType());
        assertTrue(info.getResData().get(1).getAgreementUrl().endsWith("agreement-privacy.html"));

        login(Backend.PHONE);
        // Accepting comes after login because the backend records agreements per parent.
        presenter.agreement(info.getResData().get(0).getId(), info.getResData().get(1).getId());
        served("agreeAgreement", 1);
        assertEquals(Arrays.asList("agr-1", "agr-2"), Backend.agreed(PARENT));
    }

    @Test
    public void pushSwitchOnBindsThisDevice() {
        // Initialising the push service gives this device an id; the backend must then list
        // exactly that id for the parent.
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        login(Backend.PHONE);
        // checkPushSwitch reports to no view, so the bindDevice request is counted instead.
        new LoginPresenter().checkPushSwitch();
        served("bindDevice", 1);
        assertEquals(Arrays.asList(PushServiceFactory.getCloudPushService().getDeviceId()), Backend.devices(PARENT));
    }

    @Test
    public void signedServiceCheckCanStopTheApp() {
        // No login happens here, so the service check runs without a token.
        Backend.setServiceStatus(1);
        LoginPresenter presenter = new LoginPresenter();
        LoginView view = view(LoginView.class);
        presenter.attach(view);
        presenter.checkService();
        expect(view, "showServiceDialog");
    }
}
