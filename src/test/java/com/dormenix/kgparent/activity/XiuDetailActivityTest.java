/*
 * Walks a logged-in parent from the community tab of MainActivity to the detail of one video post
 * and through its comment sheet, checking both what is shown and the requests the backend
 * receives. openDetail turns on the community switch, logs in, waits for the fifth tab and the
 * ten-card feed, and opens the second card. openComments then finds the WebDialog sheet, and send
 * fills in the EditDialog nested inside it. The main and detail fields are set by openDetail and
 * read by the later helpers, so it must run first in every test.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.fragment.EditDialog;
import com.dormenix.kgparent.fragment.WebDialog;
import com.dormenix.kgparent.fragment.XiuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Backend;

/**
 * The detail of a community video post, opened from the feed as a parent does (parent 1, whose own
 * post xiu-2 it is): the post, its like, and its comment sheet. xiu-2's comments as seeded: xr-1 of
 * parent 3, answered by xr-2 ... xr-5 (xr-2 and xr-4 parent 1's own), of which the first 3 show.
 */
@RunWith(RobolectricTestRunner.class)
public class XiuDetailActivityTest {

    private final AppRun app = new AppRun();
    /**
     * Set by openDetail; feed() searches this activity's fragments.
     */
    private MainActivity main;
    private XiuDetailActivity detail;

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
    public void videoPostOpensItsDetailWhoseLikeShowsInTheFeed() {
        openDetail();
        assertEquals("乐乐学骑车", AppRun.text(detail, R.id.title_tv));
        assertEquals("适合所有年龄", AppRun.text(detail, R.id.age_tv));
        assertEquals("成长记录", AppRun.text(detail, R.id.topic_tv));
        assertEquals("5", AppRun.text(detail, R.id.reply_tv));
        assertEquals("1", AppRun.text(detail, R.id.like_tv));

        detail.findViewById(R.id.like_tv).performClick();
        // The like count goes from 1 to 2 once the backend answers, and the like request carries
        // liked 1.
        app.until(() -> "2".equals(AppRun.text(detail, R.id.like_tv)));
        assertTrue(Backend.requests("likeXiu").get(0).contains("\"liked\":1"));
        assertTrue(detail.findViewById(R.id.like_tv).isSelected());
        // Finishing the detail returns to main, whose feed card for the same post must show the
        // new count and the selected state.
        detail.finish();
        app.until(() -> app.top() == main);
        RecyclerView feed = feed().getView().findViewById(R.id.rv);
        TextView star = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.star_tv);
        assertEquals("2", star.getText().toString());
        assertTrue(star.isSelected());
    }

    @Test
    public void commentAndReplyReachTheStandInAndShow() {
        openDetail();
        WebDialog sheet = openComments();
        // The header counts all five comments, even though the sheet shows only some of them as
        // rows.
        assertEquals("5条评论", text(sheet.getView(), R.id.reply_count_tv));
        assertEquals(5, rows(sheet).getAdapter().getItemCount());     // xr-1, 3 answers, "more"

        // add_tv writes a top-level comment: its request has parentId -1, it is listed first, and
        // the header count goes from 5 to 6.
        sheet.getView().findViewById(R.id.add_tv).performClick();
        send(sheet, "真棒");
        app.until(() -> Backend.requests("replyBlog").size() == 1);
        assertTrue(Backend.requests("replyBlog").get(0).contains("\"parentId\":\"-1\""));
        assertEquals("真棒", text(row(sheet, 0), R.id.content_tv));
        assertEquals("6条评论", text(sheet.getView(), R.id.reply_count_tv));

        row(sheet, 1).performClick();                                   // xr-1, parent 3's
        send(sheet, "谢谢");
        app.until(() -> Backend.requests("replyBlog").size() == 2);
        String reply = Backend.requests("replyBlog").get(1);
        // Answering another parent's comment sets both parentId and toReplyId to that comment's
        // id; the answer shows at position 5, prefixed with the answered parent's name.
        assertTrue(reply, reply.contains("\"parentId\":\"xr-1\"") && reply.contains("\"toReplyId\":\"xr-1\""));
        assertEquals("回复朵朵妈妈：谢谢", text(row(sheet, 5), R.id.content_tv));

        sheet.dismiss();
        app.run(300);
        // Closing the sheet passes the new total back to the detail: 5 + 2 = 7.
        assertEquals("7", AppRun.text(detail, R.id.reply_tv));
    }

    @Test
    public void moreRepliesAndDeletingOnesOwnReplyReachTheStandInAndShow() {
        openDetail();
        WebDialog sheet = openComments();
        // Loading more asks for the rest of xr-1's answers and replaces the more row with them, so
        // 1 comment plus 4 answers still makes 5 rows.
        row(sheet, 4).performClick();                                   // "more replies"
        app.until(() -> Backend.requests("getSecondReply").size() == 1);
        assertTrue(Backend.requests("getSecondReply").get(0).contains("\"parentId\":\"xr-1\""));
        app.until(() -> "回复朵朵妈妈：回复4".equals(text(row(sheet, 4), R.id.content_tv)));
        assertEquals(5, rows(sheet).getAdapter().getItemCount());

        row(sheet, 1).performClick();                                   // xr-2, one's own
        // Tapping one's own row opens a menu dialog, whose delete entry sends deleteBlogReply with
        // the row's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        app.until(() -> Backend.requests("deleteBlogReply").size() == 1);
        assertTrue(Backend.requests("deleteBlogReply").get(0).contains("\"id\":\"xr-2\""));
        // With one answer gone, 5 rows become 4, the next answer moves up to position 1, and the
        // header drops from 5 to 4.
        assertEquals(4, rows(sheet).getAdapter().getItemCount());
        assertEquals("回复朵朵妈妈：回复2", text(row(sheet, 1), R.id.content_tv));
        assertEquals("4条评论", text(sheet.getView(), R.id.reply_count_tv));
    }

    @Test
    public void answersJustPostedCanBeDeletedAgain() {
        openDetail();
        WebDialog sheet = openComments();
        row(sheet, 0).performClick();                                   // xr-1, parent 3's
        send(sheet, "谢谢");
        app.until(() -> Backend.requests("replyBlog").size() == 1);
        row(sheet, 2).performClick();                                   // xr-3, under it
        send(sheet, "好的");
        app.until(() -> Backend.requests("replyBlog").size() == 2);
        app.run(300);
        // Two new answers added to the five rows shown before make 7.
        assertEquals(7, rows(sheet).getAdapter().getItemCount());
        assertTrue(text(row(sheet, 3), R.id.content_tv).endsWith("：好的"));

        for (int position : new int[]{3, 4}) {                          // both, one's own
            row(sheet, position).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
            app.run(300);
        }
        // Deleting both new answers takes the sheet from 7 rows back to 5.
        assertEquals(5, rows(sheet).getAdapter().getItemCount());
        assertEquals("回复朵朵妈妈：回复3", text(row(sheet, 3), R.id.content_tv));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, opens the community tab and taps xiu-2 (the feed's second card, a video post). */
    private void openDetail() {
        // Turns on the community switch in the backend's user config; after login the tabs are
        // rebuilt as five.
        Backend.setUserConfig("parentCommunityOpenStatus", "true");
        app.launch();
        app.login(Backend.PHONE);
        main = (MainActivity) app.top();
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        app.until(() -> tabs.getChildCount() == 5);
        // Index 3 is the community tab, the fourth of five.
        tabs.getChildAt(3).performClick();
        // The XiuFragment exists only after the tab click, so the wait checks that it has a view
        // and that its feed holds all ten cards.
        app.until(() -> feed() != null && feed().getView() != null
                && ((RecyclerView) feed().getView().findViewById(R.id.rv)).getAdapter().getItemCount() == 10);
        app.run(300);
        RecyclerView feed = feed().getView().findViewById(R.id.rv);
        // Position 1 is xiu-2, the video post, confirmed by the intent extras checked below.
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.until(() -> app.top() instanceof XiuDetailActivity);
        detail = (XiuDetailActivity) app.top();
        assertEquals("xiu-2", detail.getIntent().getStringExtra("id"));
        assertEquals(Backend.fileUrl("xiu-2.mp4"), detail.getIntent().getStringExtra("video_url"));
        // Waits for the detail request and the reply count it fills in before any test reads the
        // screen.
        app.until(() -> !Backend.requests("getBlogDetail").isEmpty() && "5".equals(AppRun.text(detail, R.id.reply_tv)));
    }

    private XiuFragment feed() {
        // Returns null until main's fragment manager holds a XiuFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof XiuFragment) {
                return (XiuFragment) f;
            }
        }
        return null;
    }

    private WebDialog openComments() {
        detail.findViewById(R.id.reply_tv).performClick();
        app.run(300);
        // The sheet is a WebDialog on the detail's fragment manager, and the wait below needs its
        // first rows to be loaded.
        WebDialog sheet = shown(detail.getSupportFragmentManager(), WebDialog.class);
        app.until(() -> rows(sheet).getAdapter().getItemCount() > 0);
        app.run(300);
        return sheet;
    }

    private void send(WebDialog sheet, String text) {
        app.run(300);
        // The editor is a child fragment of the sheet, opened by the tap made just before send is
        // called.
        EditDialog editor = shown(sheet.getChildFragmentManager(), EditDialog.class);
        ((EditText) editor.getView().findViewById(R.id.reply_et)).setText(text);
        editor.getView().findViewById(R.id.send_tv).performClick();
        app.run(300);
    }

    private static RecyclerView rows(WebDialog sheet) {
        return sheet.getView().findViewById(R.id.rv);
    }

    private View row(WebDialog sheet, int position) {
        // Scrolling first makes the RecyclerView bind the row; an off-screen position would give
        // no view holder and a NullPointerException.
        rows(sheet).scrollToPosition(position);
        app.run(100);
        return rows(sheet).findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        List<Fragment> fragments = fm.getFragments();
        // Searches newest first, so the latest fragment of the type wins, and isAdded skips
        // fragments already removed.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i)) && fragments.get(i).isAdded()) {
                return (T) fragments.get(i);
            }
        }
        // Fails the test when no added fragment of the type is found.
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
