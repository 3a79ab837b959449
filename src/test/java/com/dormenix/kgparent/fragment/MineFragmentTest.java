/*
 * Drives the parent app's last bottom tab end to end under Robolectric. Each test relaunches the
 * app through AppRun, logs in with Backend.PHONE and opens the tab, then polls with app.until
 * until the fragment's views reflect what Backend served. Backend's user-config switches set what
 * the server answers, and its recorded requests show what the app asked for. Click checks pop the
 * next started activity from the shadow application, so each click must be followed by exactly one
 * such pop to keep later checks aligned. The helpers find fragments and dialogs by type, not by
 * tag.
 */
package com.dormenix.kgparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SettingsActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** The mine tab's jobs (app-screens.md 45-47), logged in through the app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own AppRun.
     */
    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before all tests of the class, so what AppRun.standIns sets up is shared by
        // every test; per-test resetting is left to fresh.
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
        // Set after AppRun.fresh so the value is already in place when a test launches the app.
        Backend.setAppScreen(0);
    }

    @Test
    public void headerShowsParentAndChildAndEachEntryOpensItsPage() {
        // Five tabs is the count with the default config; the second test shows the count dropping
        // to four when parentCommunityOpenStatus is off.
        View mine = openMine(5);
        TextView name = mine.findViewById(R.id.name_tv);
        // The header is filled asynchronously after login, so the test polls for the name instead
        // of asserting it at once.
        app.until(() -> "王乐乐".equals(name.getText().toString()));
        assertEquals("阳光幼儿园 大一班", text(mine, R.id.school_tv));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.change_iv).getVisibility());
        // the parent's and the child's pictures replace the default ones
        app.until(() -> !isDefault(mine, R.id.head_iv, R.drawable.default_user_head)
                && !isDefault(mine, R.id.head_child_iv, R.drawable.default_child_head));
        // This row depends on a user-config reply that can arrive after the header, so its
        // visibility is awaited rather than asserted.
        app.until(() -> mine.findViewById(R.id.baby_center_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.baby_arrow_iv).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_published_view).getVisibility());

        // Each page() call clicks and then pops exactly one started intent, and route() strips the
        // asset prefix so the URL can be compared with the Constants route.
        assertEquals(Constants.PARENT_MSG, route(page(mine, R.id.head_iv)));
        assertEquals(Constants.MY_BABY, route(page(mine, R.id.baby_manager_view)));
        assertEquals(Constants.BABY_PARK, route(page(mine, R.id.baby_center_view)));
        assertEquals(Constants.MY_ORDER, route(page(mine, R.id.order_view)));
        assertEquals(Constants.MY_COLLECTION, route(page(mine, R.id.collection_view)));
        assertEquals(Constants.HELP_CENTER, route(page(mine, R.id.help_view)));
        TurnPageEvent feedback = page(mine, R.id.feedback_view);
        assertEquals(Constants.FEEDBACK, route(feedback));
        // The feedback page must open with a toolbar action whose first func is toReplyList; posts
        // expect chooseNote in the same slot.
        assertEquals("toReplyList", feedback.getTools().getToolsway().get(0).getFunc());
        TurnPageEvent posts = page(mine, R.id.my_published_view);
        assertEquals(Constants.MYTOPICLIST, route(posts));
        assertEquals("chooseNote", posts.getTools().getToolsway().get(0).getFunc());
        // Settings is a native activity, not a SubActivity web page, so it is checked through
        // app.top() rather than through page().
        mine.findViewById(R.id.action_iv).performClick();
        app.until(() -> app.top() instanceof SettingsActivity);
    }

    @Test
    public void babyCentreAndMyPostsOnlyWithTheirSwitches() {
        // Both switches are set before launch, so the first queryUserConfig reply already carries
        // them; with community off the bar has four tabs.
        Backend.setUserConfig("audioOpenStatus", "false");
        Backend.setUserConfig("parentCommunityOpenStatus", "false");
        View mine = openMine(4);
        // GONE may also be the views' starting state, so waiting on it could pass before the reply
        // is handled; the test waits for the request body instead, then runs the looper for 300 ms
        // so the reply can be applied.
        app.until(() -> Backend.requests("queryUserConfig").stream().anyMatch(b -> b.contains("audioOpenStatus")));
        app.run(300);
        assertEquals(View.GONE, mine.findViewById(R.id.baby_center_view).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.baby_arrow_iv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.my_published_view).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.published_arrow).getVisibility());
    }

    @Test
    public void tabShownFirstLoadsWhenItsHintCameBeforeItsView() {
        // Only used to log in and reach MainActivity; the tab fragment it opens is not the one
        // under test.
        openMine(5);
        MainActivity main = (MainActivity) app.top();
        // A second MineFragment is made by hand to reproduce pager order: the visible hint is set
        // before the fragment has a view.
        MineFragment first = new MineFragment();
        // as the pager does for the page it opens on: visible before its view exists
        first.setUserVisibleHint(true);
        // commitNow attaches the fragment synchronously, so getView() on the next line already
        // returns its view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        View mine = first.getView();
        // The fragment must still load its header even though setUserVisibleHint(true) came before
        // its view existed.
        app.until(() -> "王乐乐".equals(text(mine, R.id.name_tv)));
        assertEquals("阳光幼儿园 大一班", text(mine, R.id.school_tv));
        app.until(() -> mine.findViewById(R.id.baby_center_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void childrenDialogSwitchesTheChildAndTheOtherTabsFollow() {
        View mine = openMine(5);
        app.until(() -> "王乐乐".equals(text(mine, R.id.name_tv)));
        // Tapping the child's picture opens BabyManagerDialog; shown() waits until its Dialog
        // exists and is showing.
        mine.findViewById(R.id.head_child_iv).performClick();
        BabyManagerDialog dialog = shown(BabyManagerDialog.class);
        RecyclerView rv = dialog.getView().findViewById(R.id.rv);
        // Backend serves two children for this parent and the list fills asynchronously; the
        // second row is the other child.
        app.until(() -> rv.getChildCount() == 2);
        View second = rv.getChildAt(1);
        assertEquals("王欢欢", ((TextView) second.findViewById(R.id.name_tv)).getText().toString());

        // edit opens the child's page and closes the dialog
        second.findViewById(R.id.edit_tv).performClick();
        // The edit click is expected to start exactly one activity, popped here; its route is
        // MY_BABY_EDIT formatted with the child id.
        TurnPageEvent edit = (TurnPageEvent) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("config");
        assertEquals(String.format(Constants.MY_BABY_EDIT, "stu-2"), route(edit));
        assertEquals("stu-2", edit.getStudent().getId());
        // Gives the dialog time to close before it is opened again.
        app.run(100);

        // Counts home loads before the switch, so index homeLoads is the first request made after
        // it; for example, with one load so far, get(1) must be the reload carrying stu-2.
        int homeLoads = Backend.requests("getHomeInfo").size();
        mine.findViewById(R.id.head_child_iv).performClick();
        dialog = shown(BabyManagerDialog.class);
        RecyclerView list = dialog.getView().findViewById(R.id.rv);
        app.until(() -> list.getChildCount() == 2);
        // Tapping a row's picture picks that child, unlike edit_tv, which opens the child's page.
        list.getChildAt(1).findViewById(R.id.head_iv).performClick();
        app.run(100);
        // Accepts either a dialog already torn down (null) or one that is only hidden.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals("stu-2", PreferenceUtil.getCurrentStudentId());
        assertEquals("王欢欢", text(mine, R.id.name_tv));
        // the pick-up and growth tabs show the child, and the home tab reloads for it
        MainActivity main = (MainActivity) app.top();
        // The other tabs' fragments already exist in the manager, so their views can be read
        // without switching tabs.
        assertEquals("王欢欢", text(fragment(main, JSFragment.class), R.id.name_tv));
        assertEquals("王欢欢", text(fragment(main, BabyGrowFragment.class), R.id.name_tv));
        app.until(() -> Backend.requests("getHomeInfo").size() > homeLoads);
        assertTrue(Backend.requests("getHomeInfo").get(homeLoads).contains("stu-2"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the app and opens the last tab (of so many tabs); returns its view. */
    private View openMine(int tabs) {
        // Follows app.login with a wait on the top activity, because MainActivity appears only
        // after the login round trip.
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = (MainActivity) app.top();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // The tabs are built after login from the user config, so the count is awaited before
        // clicking; the last tab is index tabs - 1, e.g. 4 of 5.
        app.until(() -> bar.getChildCount() == tabs);
        bar.getChildAt(tabs - 1).performClick();
        app.run(100);
        // Returns the view of the first MineFragment found, which is the one the click brought up.
        return fragment(main, MineFragment.class);
    }

    /**
     * Returns the first fragment of that type in the manager; its view may still be null if it was
     * never created. A missing fragment fails the test with the type's name.
     */
    private static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the view and returns the web page it started. */
    private static TurnPageEvent page(View root, int id) {
        // The click is expected to start a SubActivity; the intent is popped, so a second call
        // sees only the next start.
        root.findViewById(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // Every entry of the tab opens the same SubActivity; the page is told apart only by the
        // TurnPageEvent in the config extra.
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        return (TurnPageEvent) intent.getSerializableExtra("config");
    }

    /** The route of Constants that a web page was opened with. */
    private static String route(TurnPageEvent page) {
        // Only the asset prefix is removed, so a URL outside that prefix comes back unchanged and
        // fails the comparison.
        return page.getUrl().replace("file:///android_asset/www/", "");
    }

    private <T extends androidx.fragment.app.DialogFragment> T shown(Class<T> type) {
        // A one-element array, because the lambda cannot assign to a local variable of the
        // enclosing method.
        Object[] found = new Object[1];
        app.until(() -> {
            for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                        && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()) {
                    // If several fragments match, the last one in the manager's list wins.
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // Reached only once until has returned true, so found[0] is set.
        return type.cast(found[0]);
    }

    private static boolean isDefault(View root, int id, int res) {
        Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
        Drawable def = RuntimeEnvironment.getApplication().getDrawable(res);
        // Drawables loaded from the same resource share one ConstantState, so equality means the
        // view still shows the default; a missing drawable also counts as default.
        return d == null || d.getConstantState() == def.getConstantState();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
