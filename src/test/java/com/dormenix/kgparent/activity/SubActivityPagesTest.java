/*
 * Opens web pages through SubActivity.startActivity with routes from Constants and checks two
 * things. First, closeToWindow closes the given number of stacked pages and passes RESULT_OK down.
 * Second, SubActivity applies per-route rules on back, on opening and on app events. Pages are
 * stacked through open(), which starts from the application context when nothing is on top and
 * from the top page otherwise. Every test ends with app.closeAll, so pages do not carry into the
 * next test.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.PayResultEvent;
import com.dormenix.kgparent.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Web pages (SubActivity) as the app opens them with the routes of Constants: the pages that the
 * web call closeToWindow closes, and the page rules that SubActivity keys on the route.
 */
@RunWith(RobolectricTestRunner.class)
public class SubActivityPagesTest {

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

    /**
     * Finishes every page still open, since each test stacks several of them.
     */
    @After
    public void closeAll() {
        app.closeAll();
    }

    /** Opens the page from the page on top, or as the first page of a new task. */
    private SubActivity open(String url) {
        if (app.top() == null) {
            // With no activity on top, the application context starts the page, and only this
            // first-page call passes the two extra flags.
            SubActivity.startActivity(context, url, "title", false, true);
        } else {
            SubActivity.startActivity(app.top(), url, "title");
        }
        // 100 ms of looper time lets the new activity come up before the top is read.
        app.run(100);
        return (SubActivity) app.top();
    }

    private static String lastJs(Activity page) {
        // The shadow WebView keeps the last string given to loadUrl, which is where the script
        // calls checked below show up.
        return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void closeToWindowClosesTheGivenNumberOfPages() {
        SubActivity first = open(Constants.MSG_CENTER);
        SubActivity second = open(Constants.MY_ORDER);
        SubActivity third = open(Constants.MY_COLLECTION);
        SubActivity fourth = open(Constants.HELP_CENTER);

        // A step of 3 counts from the calling page, so fourth, third and second close and first
        // stays.
        fourth.appView.getPluginManager().exec("ViewConfig", "closeToWindow", "cb1", "[{\"step\":3,\"reload\":true}]");
        app.run(100);

        assertTrue(fourth.isFinishing() && third.isFinishing() && second.isFinishing());
        assertFalse(first.isFinishing());
        // the lowest closed page hands RESULT_OK down, so the page left on top reloads
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // With three of four pages closed, first is the only page left and is on top.
        assertEquals(first, app.top());
    }

    @Test
    public void pageRulesFollowTheRoutes() {
        // back on the family pages closes every web page
        for (String route : new String[]{Constants.FAMILY, Constants.FAMILY_CARD, Constants.AI_COMPUTED, Constants.AI_PLAY}) {
            // A plain page is stacked under each family page, to show that back closes more than
            // the page itself.
            SubActivity below = open(Constants.MSG_CENTER);
            SubActivity page = open(route);
            page.onBackPressed();
            app.run(100);
            assertTrue(route, page.isFinishing() && below.isFinishing());
        }

        // back on the growth "add" page clears the page's storage first
        SubActivity add = open(Constants.GROW_ADD);
        add.onBackPressed();
        // Checked before the looper runs, so the clearStorage script must be sent inside
        // onBackPressed itself.
        assertTrue(lastJs(add).contains("clearStorage"));
        app.run(100);

        // back on the note editor asks before leaving
        SubActivity notes = open(Constants.ADDNOTES);
        notes.onBackPressed();
        app.run(100);
        // The page stays open, and a dialog is shown instead.
        assertFalse(notes.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the feedback page is told whether notifications are on
        Constants.SHOW_NOTI_SWITCH = true;
        // The flag is set before the page opens, and the script sent on loading must carry
        // notifyDisable.
        assertTrue(lastJs(open(Constants.FEEDBACK)).contains("notifyDisable"));

        // a paid order is reported to the pay page itself
        SubActivity pay = open(Constants.PAY);
        // The check follows the post with no looper run, so the page must react during the post
        // itself.
        EventBus.getDefault().post(new PayResultEvent(true));
        assertTrue(lastJs(pay).contains("paySuccess"));
    }
}
