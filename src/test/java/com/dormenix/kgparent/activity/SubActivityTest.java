/*
 * Exercises SubActivity, the Cordova host for the bundled web pages, from both sides. It covers
 * pages opened by the app or by other pages, calls made into the plugin through WebBridge.exec as
 * a page would make them, and the scripts sent back, read from the shadow WebView's last loaded
 * URL. The first test goes through launch and login to open a page from MainActivity; the rest
 * open pages directly with open(). Servers start once per class, state is reset before each test,
 * and all pages are finished after it.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.ClassDymicCounterChangeEvent;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.plugin.WebBridge;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/**
 * Web pages (SubActivity and its Cordova host) as a new user meets them: a page opened from the
 * app, the page's calls through the plugin, and what the page is told back (JS module.postMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    private final AppRun app = new AppRun();
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
    }

    @After
    public void closeAll() {
        app.closeAll();
    }

    /**
     * Starts from the application context when nothing is on top, otherwise from the top page,
     * with a chosen title so tests can tell pages apart by their title bar.
     */
    private SubActivity open(String url, String title) {
        if (app.top() == null) {
            SubActivity.startActivity(context, url, title, false, true);
        } else {
            SubActivity.startActivity(app.top(), url, title);
        }
        app.run(100);
        return (SubActivity) app.top();
    }

    private static String lastJs(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void pageOpenedFromTheAppLoadsWithTitleButtonAndCookie() {
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        app.click(R.id.msg_iv);
        app.until(() -> app.top() instanceof SubActivity);
        SubActivity page = (SubActivity) app.top();

        // Routes are relative to the bundled www asset folder.
        String url = "file:///android_asset/www/" + Constants.MSG_CENTER;
        assertEquals(url, lastJs(page));
        assertEquals(context.getString(R.string.msg_center), AppRun.text(page, R.id.title_tv));
        // The cookie for the page URL is a JSON object with the saved access token, the push
        // device id and the current child, each matched against the value the app holds.
        JSONObject cookie = JSON.parseObject(page.appView.getCookieManager().getCookie(url));
        assertEquals(PreferenceUtil.getAccessToken(), cookie.getString("userActk"));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), cookie.getString("deviceId"));
        assertEquals(PreferenceUtil.getCurrentStudentId(), cookie.getJSONObject("userChild").getString("id"));

        View right = page.findViewById(R.id.right_iv);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The right-hand button is not handled natively; it is passed to the page as a msgSetting
        // call.
        right.performClick();
        app.run(50);
        assertTrue(lastJs(page).contains("{\"call\":\"msgSetting\"}"));
    }

    @Test
    public void backGoesToThePageWhileItIsRegistered() {
        SubActivity page = open(Constants.CLASS_COLLECTION, "t");
        // WebBridge makes plugin calls on behalf of the page, the way the page's own JavaScript
        // would.
        WebBridge bridge = new WebBridge(page);
        // registerBack hands the back key to the page: back then sends a back call to the page and
        // keeps the activity open.
        bridge.exec("postMessage", "[{\"call\":\"registerBack\"}]");
        page.onBackPressed();
        app.run(50);
        assertTrue(lastJs(page).contains("{\"call\":\"back\"}"));
        assertFalse(page.isFinishing());

        // After releaseBack, back finishes the page at once, without a looper run.
        bridge.exec("postMessage", "[{\"call\":\"releaseBack\"}]");
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void newWindowOpensAPageThatReloadsItsOpenerWhenClosedWithReload() {
        SubActivity first = open(Constants.MY_COLLECTION, "first");
        // newWindow opens the given route above the calling page, with the given title.
        new WebBridge(first).exec("newWindow", "[{\"url\":\"" + Constants.CLASS_COLLECTION + "\",\"title\":\"second\"}]");
        app.run(100);
        SubActivity second = (SubActivity) app.top();
        assertEquals("second", AppRun.text(second, R.id.title_tv));
        assertEquals("file:///android_asset/www/" + Constants.CLASS_COLLECTION, lastJs(second));

        // A step of 1 with reload closes only the calling page and leaves a result for the opener.
        new WebBridge(second).exec("closeToWindow", "[{\"step\":1,\"reload\":true}]");
        app.run(100);
        assertEquals(first, app.top());
        // Android hands the closed page's result to the page that opened it for a result
        shadowOf(first).receiveResult(second.getIntent(), shadowOf(second).getResultCode(), null);
        // Receiving that result must reload the opener's WebView exactly once.
        assertEquals(1, shadowOf((WebView) first.findViewById(R.id.web)).getReloadInvocations());
    }

    @Test
    public void eventsOfTheAppAndUnknownCallsReachThePages() {
        SubActivity first = open(Constants.MSG_CENTER, "first");
        SubActivity second = open(Constants.MY_ORDER, "second");

        // A like event reaches the top page as a reloadLiked call, with no looper run needed.
        EventBus.getDefault().post(new LikeEvent(1, 4));
        assertTrue(lastJs(second).contains("reloadLiked"));
        // The new-message count reaches the lower page too, with the count 3 inside the script.
        EventBus.getDefault().post(new ClassDymicCounterChangeEvent(3));
        app.run(50);
        assertTrue(lastJs(first).contains("hasNewMessage") && lastJs(first).contains("3"));

        // a call the plugin doesn't know goes back to every page, data included
        new WebBridge(second).exec("postMessage", "[{\"call\":\"refreshCart\",\"data\":{\"n\":2}}]");
        app.run(50);
        // The data object arrives as escaped JSON inside the script, hence the escaped quotes in
        // the check.
        for (SubActivity page : new SubActivity[]{first, second}) {
            assertTrue(lastJs(page).contains("refreshCart") && lastJs(page).contains("\\\"n\\\":2"));
        }
    }

    @Test
    public void paymentsEndUnpaidAndThePageIsTold() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SubActivity pay = open(Constants.PAY, "pay");
        WebBridge bridge = new WebBridge(pay);

        // The AliPay call ends unpaid in this environment, and the test waits until the page is
        // told cancelPay.
        bridge.exec("postMessage", "[{\"call\":\"AliPay\",\"data\":{\"pay\":\"app_id=2021&method=alipay.trade.app.pay&biz_content=%7B%7D\"}}]");
        app.until(() -> lastJs(pay).contains("cancelPay"));

        // The WechatPay call shows a toast instead of paying, and no paySuccess is sent to the
        // page.
        bridge.exec("postMessage", "[{\"call\":\"WechatPay\",\"data\":{\"pay\":\"{\\\"appid\\\":\\\"wx1\\\",\\\"package\\\":\\\"Sign=WXPay\\\"}\"}}]");
        app.run(50);
        assertEquals("请安装微信", AppRun.toast());
        assertFalse(lastJs(pay).contains("paySuccess"));
    }
}
