/*
 * Follows a parent from launch and login to the last tab, into the page behind baby_center_view,
 * and through that page's openVideoList call into VideoListActivity. It then checks the request
 * sent for the tag, the title and count header, and the two rows. Finally it taps the second row
 * and checks that the play mark moves there while the first row keeps its numbering.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.plugin.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The video list of a tag, opened by a web page's "openVideoList" call as the app does. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private final AppRun app = new AppRun();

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

    @Test
    public void webCallOpensTheListOfThatTagsVideos() {
        app.launch();
        app.login(Backend.PHONE);
        MainActivity main = (MainActivity) app.top();
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // the seeded community switch rebuilds the tabs (4 -> 5) after login: open the tab once it has
        app.until(() -> tabs.getChildCount() == 5);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();      // "mine"
        // Lets the tab switch show its fragment before app.click looks up the view by id.
        app.run(300);
        app.click(R.id.baby_center_view);
        app.until(() -> app.top() instanceof SubActivity);

        // Sent from the web page now on top, as that page's own script would send it.
        new WebBridge(app.top()).exec("postMessage", "[{\"call\":\"openVideoList\",\"data\":{\"id\":\"vtag-safety\"}}]");
        app.until(() -> app.top() instanceof VideoListActivity);
        VideoListActivity list = (VideoListActivity) app.top();
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waits for both rows, then runs the looper so they are laid out and have view holders.
        app.until(() -> rv.getAdapter().getItemCount() == 2);
        app.run(300);
        // The first getVideoList request must carry the tag id from the web call.
        assertTrue(Backend.requests("getVideoList").get(0).contains("\"tagId\":\"vtag-safety\""));
        assertEquals("安全教育", AppRun.text(list, R.id.title_tv));
        assertEquals("共2个视频", AppRun.text(list, R.id.head_info_tv));
        assertEquals("过马路", text(row(rv, 0), R.id.title_tv));
        assertEquals("防溺水", text(row(rv, 1), R.id.title_tv));
        // At first the play mark shows on the first row.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.play_iv).getVisibility());

        row(rv, 1).performClick();                                       // plays the second
        app.run(300);
        // After the tap the mark shows on the second row, and the first row still shows its index.
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.play_iv).getVisibility());
        assertEquals("1.", text(row(rv, 0), R.id.index_tv));
    }

    private static View row(RecyclerView rv, int position) {
        // Gives a NullPointerException when the position has no bound view holder, so callers run
        // the looper first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
