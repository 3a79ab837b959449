/*
 * Exercises the home tab as a logged-in parent under Robolectric, against the Backend server that
 * AppRun.standIns starts. The app talks to Backend on its own, while api posts requests directly
 * with another parent's token or the app's token to change server state behind the app's back.
 * Pushes are delivered through MyMessageIntentService, and task state is flipped by reflection on
 * Backend's fields. The screen is very tall so that every feed row is laid out: rows only sees
 * laid-out holders, and row, find and after search those by exact text. loggedIn sets the shared
 * main field, which every other helper reads.
 */
package com.dormenix.kgparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.BabyOnLineActivity;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.event.BirthDayChangeEvent;
import com.dormenix.kgparent.event.TaskCompleteEvent;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.receiver.MyMessageIntentService;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.Backend;

/**
 * The home tab as a parent meets it: logged in through the app (parent 1, child stu-1 of class
 * cls-1) against the backend stand-in; the feed, its shortcuts and pages, the class posts with
 * their dialogs, and the pushes. The screen is tall enough for the whole feed to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class HomeFragmentTest {

    /**
     * Texts of two seeded class posts, used as anchors for after to reach the buttons under each
     * post.
     */
    private static final String LANTERN = "今天我们一起做了手工灯笼，孩子们都很开心！";
    private static final String SPORTS = "户外活动：小小运动会";

    private final AppRun app = new AppRun();
    /**
     * Used to read started activities and the notification manager from the application shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        // Starts the servers once for the class; fresh resets state before each test.
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
    }

    @After
    public void closeAll() {
        // Closes every activity the test started, so that none carries over into the next test.
        app.closeAll();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void feedShowsClassNameAndPostsAndReloadsOnPull() throws Exception {
        loggedIn();
        assertEquals("大一班", text(home().getView().findViewById(R.id.title_tv)));
        assertNotNull(row(LANTERN));
        assertNotNull(row("本周食谱已更新，请家长查看。"));
        assertNotNull(row("待办事项（3）"));

        // another parent comments meanwhile; a pull shows it
        String other = otherParentToken();
        // Another parent's comment goes straight to Backend; the null check before the pull shows
        // the feed does not update by itself.
        api("posterReply", other, "{\"subjectType\":1,\"subjectId\":\"blog-2\",\"subjectCreatorId\":\"tea-1\","
                + "\"studentId\":\"stu-3\",\"replyContent\":\"真精彩\",\"creatorId\":\"par-3\",\"replyShowName\":\"朵朵妈妈\"}");
        assertNull(find("朵朵妈妈：真精彩"));
        pull();
        assertNotNull(find("朵朵妈妈：真精彩"));
    }

    @Test
    public void messageCentreDotFollowsTheCountersAndItsPageOpens() throws Exception {
        loggedIn();
        View dot = home().getView().findViewById(R.id.red_point_view);
        // Visible again after the reads and return below: the dot depends on the counters, not on
        // a local flag.
        assertEquals(View.VISIBLE, dot.getVisibility()); // a notice and a "10" reply unread

        home().getView().findViewById(R.id.msg_iv).performClick();
        app.run(300);
        assertTrue(app.top() instanceof SubActivity);
        TurnPageEvent page = (TurnPageEvent) app.top().getIntent().getSerializableExtra("config");
        assertPage(Constants.MSG_CENTER, "消息中心", page);
        assertEquals("msgSetting", page.getTools().getToolsway().get(0).getFunc());

        // the page reads the messages, then the parent goes back
        String token = PreferenceUtil.getAccessToken();
        // Both counters are cleared directly on Backend, as the message page would, before
        // returning to main.
        api("clearMsg", token, "{\"studentId\":\"stu-1\",\"subjectType\":\"2\"}");
        api("clearMsg", token, "{\"studentId\":\"stu-1\",\"subjectType\":\"10\"}");
        app.top().finish();
        // Returning to main must make it refetch the counters and hide the dot.
        app.until(() -> app.top() == main && home().getView().findViewById(R.id.red_point_view).getVisibility() == View.GONE);
    }

    @Test
    public void birthdayShowsTheCakeAndTheDialogOnceThatDay() {
        loggedIn();
        View cake = home().getView().findViewById(R.id.cake_iv);
        assertEquals(View.GONE, cake.getVisibility());

        // Only month and day are compared, so birthdays in different years both count as today.
        String today = new SimpleDateFormat("MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
        EventBus.getDefault().post(new BirthDayChangeEvent("2021-" + today)); // as the child's edit page does
        app.run(300);
        assertEquals(View.VISIBLE, cake.getVisibility());
        BirthAlertDialog dialog = shown(BirthAlertDialog.class);
        assertEquals("今天是王乐乐的生日，祝宝贝生日快乐！", text(dialog.getView().findViewById(R.id.message_tv)));
        // opened taps OK and reads the card page's intent; the dialog is gone afterwards.
        assertPage(Constants.BIRTHDAY_CARD, "生日贺卡", opened(dialog.getView().findViewById(R.id.ok_tv)));
        app.run(300);
        assertNull(shown(BirthAlertDialog.class));

        // A second birthday event on the same day shows no dialog, yet the cake still opens the
        // card.
        EventBus.getDefault().post(new BirthDayChangeEvent("2020-" + today));
        app.run(300);
        assertNull(shown(BirthAlertDialog.class)); // once a day
        assertPage(Constants.BIRTHDAY_CARD, "生日贺卡", opened(cake));

        Calendar other = Calendar.getInstance();
        other.add(Calendar.DAY_OF_MONTH, 3);
        // A birthday three days ahead hides the cake.
        EventBus.getDefault().post(new BirthDayChangeEvent(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(other.getTime())));
        app.run(100);
        assertEquals(View.GONE, cake.getVisibility());
    }

    @Test
    public void marqueeShowsAndClosesAndBabyOnlineHidesWhenTheSchoolSwitchIsOff() {
        // Set before login so that the school-config request made at start already sees the switch
        // off.
        Backend.setSchoolConfig("babyOnlineSwitch", 0);
        loggedIn();
        View marquee = home().getView().findViewById(R.id.text_tv);
        assertEquals("本周五上午九点举行亲子运动会，请准时参加", text(marquee));
        // A TextView's marquee scrolls only while the view is selected.
        assertTrue(marquee.isSelected());
        ((View) marquee.getParent()).findViewById(R.id.delete_iv).performClick();
        // The close button hides the whole bar that holds the marquee.
        assertEquals(View.GONE, ((View) marquee.getParent()).getVisibility());

        // With the switch off, the baby-online item is gone and the later features move up one
        // slot on each page. Page 1 keeps one real item, and its last slot is hidden.
        assertNull(find("宝宝在线"));
        assertEquals("考勤记录", text(feature(0, R.id.baby_on_line_tv)));
        assertPage(Constants.ATTENDANCE, "考勤记录", opened(feature(0, R.id.baby_on_line_iv)));
        assertPage(Constants.RIDE_BUS, "乘车记录", opened(feature(0, R.id.all_iv)));
        assertPage(Constants.SCHOOL_ABOUT, "学校简介", opened(feature(0, R.id.car_iv)));
        swipeFeatures();
        assertEquals("校园缴费", text(feature(1, R.id.school_tv)));
        assertPage(Constants.PAY, "阳光幼儿园", opened(feature(1, R.id.school_iv)));
        assertEquals(View.GONE, feature(1, R.id.pay_iv).getVisibility());
    }

    @Test
    public void bannerShortcutsAndFeatureGridOpenTheirPages() throws Exception {
        loggedIn();
        // The first qinyou_record view after the row holding that label, which is the banner
        // shortcut.
        TurnPageEvent family = opened(after("接送登记", R.id.qinyou_record));
        assertPage(Constants.FAMILY, "接送登记", family);
        assertEquals("callPickAdd", family.getTools().getToolsway().get(0).getFunc());
        assertPage(Constants.CALLPICK, "代接申请", opened(after("代接申请", R.id.temp_record)));
        assertPage(Constants.LEAVE, "请假申请", opened(after("请假申请", R.id.qinjia_request)));

        // class posts: the reply counter as a badge; opening them clears the dot and the notifications
        assertEquals("1", text(feature(0, R.id.class_dymic_dot_tv)));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 5 and lists it in the stored ids, so that opening the posts can
        // cancel it; afterwards no notification and an empty list must remain.
        nm.notify(5, new Notification.Builder(context, "push").setSmallIcon(R.drawable.icon2).build());
        PreferenceUtil.setClassDymicNotiId(",5");
        TurnPageEvent posts = opened(feature(0, R.id.school_iv));
        // The class-posts page address is formatted with 1.
        assertPage(String.format(Constants.CLASS_DYNAMIC, 1), "班级动态", posts);
        assertEquals("moreAction", posts.getTools().getToolsway().get(0).getFunc());
        // Opening the posts also clears the class-post notification flag.
        assertFalse(PreferenceUtil.isClassDymicNoti());
        assertEquals(0, shadowOf(nm).size());
        assertEquals("", PreferenceUtil.getClassDymicNotiId());

        assertPage(Constants.SCHOOL_NOTICE, "校园公告", opened(feature(0, R.id.school_noti_iv)));
        TurnPageEvent notice = opened(feature(0, R.id.class_noti_iv));
        assertPage(Constants.CLASS_NOTICE, "班级公告", notice);
        assertEquals("chooseNotice", notice.getTools().getToolsway().get(0).getFunc());
        assertPage(Constants.RECIPES, "每周食谱", opened(feature(0, R.id.food_menu_iv)));
        assertPage(Constants.CHILD_TASK, "亲子任务", opened(feature(0, R.id.child_dymic_iv)));
        feature(0, R.id.baby_on_line_iv).performClick();
        // Baby online starts its own activity rather than a web page, so its intent is read
        // directly and not through opened.
        assertEquals(BabyOnLineActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertPage(Constants.ATTENDANCE, "考勤记录", opened(feature(0, R.id.all_iv)));
        assertPage(Constants.RIDE_BUS, "乘车记录", opened(feature(0, R.id.car_iv)));

        swipeFeatures();
        assertPage(Constants.SCHOOL_ABOUT, "学校简介", opened(feature(1, R.id.school_iv)));
        assertPage(Constants.PAY, "阳光幼儿园", opened(feature(1, R.id.pay_iv)));
    }

    @Test
    public void todoRowsOpenTheirPages() throws Exception {
        loggedIn();
        // stu-2 has no photo: its row opens the child's edit page with that child
        TurnPageEvent child = opened(row("完善王欢欢的头像"));
        // The edit page is addressed and configured for stu-2, not for the logged-in child stu-1.
        assertPage(String.format(Constants.MY_BABY_EDIT, "stu-2"), "宝宝管理", child);
        assertEquals("stu-2", child.getStudent().getId());

        // The seeded task was created yesterday at 09:00:00.000, and the page address carries that
        // instant in milliseconds.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // The month is unpadded and the day padded to two digits: March 5 gives "3月05日".
        String title = String.format(Locale.CHINA, "%d月%02d日", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        assertPage(Constants.TASK_DETAIL + "?taskId=task-1&taskStatus=0&createTime=" + yesterday.getTimeInMillis(), title,
                opened(row("完成亲子阅读打卡")));
    }

    @Test
    public void likeAndUnlikeReachTheStandInAndShow() throws Exception {
        loggedIn();
        View like = after(SPORTS, R.id.dianzan_iv);
        assertFalse(like.isSelected());
        // The selection flips on the tap itself, before any request. The request count and a later
        // pull then prove that Backend stored the like.
        like.performClick();
        app.run(300);
        assertTrue(after(SPORTS, R.id.dianzan_iv).isSelected());
        String likers = text(after(SPORTS, R.id.zan_tv));
        // The likers line starts with seven spaces and ends with the total count.
        assertTrue(likers, likers.startsWith("       王乐乐妈妈，") && likers.endsWith(" 等2人觉得很赞"));
        app.until(() -> Backend.requests("likeClassBlog").size() == 1);
        // A reload from Backend must still show the like selected.
        pull(); // the stand-in keeps it
        assertTrue(after(SPORTS, R.id.dianzan_iv).isSelected());

        after(SPORTS, R.id.dianzan_iv).performClick();
        app.run(300);
        assertFalse(after(SPORTS, R.id.dianzan_iv).isSelected());
        assertFalse(text(after(SPORTS, R.id.zan_tv)).contains("王乐乐"));
        app.until(() -> Backend.requests("likeClassBlog").size() == 2);
        // Both requests name blog-2: the first with liked 1, the second with liked 0.
        assertTrue(Backend.requests("likeClassBlog").get(0).contains("\"blogId\":\"blog-2\",\"liked\":1"));
        assertTrue(Backend.requests("likeClassBlog").get(1).contains("\"blogId\":\"blog-2\",\"liked\":0"));
        pull();
        assertFalse(after(SPORTS, R.id.dianzan_iv).isSelected());
    }

    @Test
    public void commentReplyAndDeleteOfOwnReplyReachTheStandInAndShow() throws Exception {
        loggedIn();
        after(SPORTS, R.id.reply_iv).performClick();
        app.run(300);
        EditDialog edit = shown(EditDialog.class);
        assertEquals("说点什么吧…", ((EditText) edit.getView().findViewById(R.id.reply_et)).getHint().toString());
        send(edit, "   ");
        // A whitespace-only reply is refused with a toast, keeps the dialog open and sends
        // nothing.
        assertEquals("内容不能为空", AppRun.toast());
        assertNotNull(shown(EditDialog.class));
        assertEquals(0, Backend.requests("posterReply").size());
        send(edit, "好棒");
        // A valid reply closes the dialog and appears in the feed at once, before the request is
        // counted.
        assertNull(shown(EditDialog.class));
        assertNotNull(find("王乐乐妈妈：好棒"));
        app.until(() -> Backend.requests("posterReply").size() == 1);
        app.run(300);

        // a reply to another parent's comment
        row("朵朵妈妈：老师辛苦了！").performClick();
        app.run(300);
        edit = shown(EditDialog.class);
        // Tapping another parent's comment opens the dialog with a reply hint naming them, and the
        // request then carries that comment's id as toReplyId.
        assertEquals("回复朵朵妈妈：", ((EditText) edit.getView().findViewById(R.id.reply_et)).getHint().toString());
        send(edit, "谢谢");
        assertNotNull(find("王乐乐妈妈 回复 朵朵妈妈：谢谢"));
        app.until(() -> Backend.requests("posterReply").size() == 2);
        assertTrue(Backend.requests("posterReply").get(1).contains("\"toReplyId\":\"rep-1\""));
        app.run(300);

        // the own comment just sent: a tap offers delete, which sends the id the stand-in gave it
        row("王乐乐妈妈：好棒").performClick();
        // Tapping one's own comment opens a sheet that offers delete.
        app.run(100);
        AppRun.dialog().findViewById(R.id.delete_tv).performClick();
        app.run(300);
        assertNull(find("王乐乐妈妈：好棒"));
        app.until(() -> Backend.requests("deleteReply").size() == 1);
        // The body must be exactly an id of the form rep-N, the id Backend assigned when the reply
        // was posted.
        assertTrue(Backend.requests("deleteReply").get(0).matches("\\{\"id\":\"rep-\\d+\"}"));

        pull(); // what the stand-in now holds
        assertNull(find("王乐乐妈妈：好棒"));
        assertNotNull(find("王乐乐妈妈 回复 朵朵妈妈：谢谢"));
        // After the pull the deleted reply stays gone, while the reply to another parent and the
        // seeded comment remain.
        assertNotNull(find("乐乐妈妈：乐乐回家一直在说灯笼"));
    }

    @Test
    public void pictureOpensTheViewerAndVideoTheVideoViewer() {
        loggedIn();
        // The post's second picture opens the viewer on it, so the counter reads 2/3 and the
        // caption shows the post text.
        after(LANTERN, R.id.pic_1_iv).performClick();
        app.run(300);
        ImgViewDiaglog viewer = shown(ImgViewDiaglog.class);
        assertEquals("2/3", text(viewer.getView().findViewById(R.id.counter_tv)));
        assertEquals(LANTERN, text(viewer.getView().findViewById(R.id.content_tv)));
        RecyclerView pages = viewer.getView().findViewById(R.id.rv);
        // A long press on the page at position 1 opens the sheet whose collect action stores that
        // picture.
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performLongClick();
        app.run(100);
        AppRun.dialog().findViewById(R.id.collect_tv).performClick(); // the long-press sheet
        app.until(() -> "收藏成功".equals(AppRun.toast()));
        // The collect request names the picture's file.
        assertTrue(Backend.requests("addCollection").get(0).contains("blog-1-b.png"));
        viewer.dismissAllowingStateLoss();
        app.run(100);

        View cover = after(SPORTS, R.id.pic_one_iv);
        assertEquals(View.VISIBLE, after(SPORTS, R.id.play_iv).getVisibility());
        cover.performClick();
        app.run(100);
        // Without storage permission the cover opens nothing yet and asks for the permission
        // instead.
        assertNull(shown(VideoBrowserFragment.class));
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertNotNull(ask); // storage first
        shadowOf(context).grantPermissions(ask.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so the whole request is
        // replayed as allowed.
        int[] granted = new int[ask.requestedPermissions.length];
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        app.run(300);
        VideoBrowserFragment video = shown(VideoBrowserFragment.class);
        // Once granted, the viewer gets the video id and a URL under files.
        assertEquals("vid-blog-2", video.getArguments().getString("vid"));
        assertTrue(video.getArguments().getString("video_url").endsWith("/files/vid-blog-2.mp4"));
        video.getView().performLongClick();
        app.run(100);
        AppRun.dialog().findViewById(R.id.collect_tv).performClick();
        app.until(() -> Backend.requests("addCollection").size() == 2);
        assertTrue(Backend.requests("addCollection").get(1).contains("vid-blog-2"));
    }

    @Test
    public void pushesForClassPostsAndTasksRefreshTheCounters() throws Exception {
        loggedIn();
        // Starts from the seeded reply count of 1.
        assertEquals("1", text(feature(0, R.id.class_dymic_dot_tv)));

        // another parent answers our comment; the class-post push brings the new count and the reply
        api("posterReply", otherParentToken(), "{\"subjectType\":1,\"subjectId\":\"blog-1\",\"studentId\":\"stu-3\","
                + "\"replyContent\":\"是呀\",\"creatorId\":\"par-3\",\"replyShowName\":\"李朵朵妈妈\",\"toReplyId\":\"rep-2\"}");
        // The second argument is used as the notification id and, prefixed with m-, as the message
        // id.
        push("/edus/client/poster/addClassBlog", "11");
        // The push alone has to refresh both the badge and the new reply in the feed.
        app.until(() -> "2".equals(text(feature(0, R.id.class_dymic_dot_tv))) && find("李朵朵妈妈 回复 乐乐妈妈：是呀") != null);

        // the other messages are read elsewhere; the task push refreshes the red dot and the tasks
        String token = PreferenceUtil.getAccessToken();
        api("clearMsg", token, "{\"studentId\":\"stu-1\",\"subjectType\":\"2\"}");
        api("clearMsg", token, "{\"studentId\":\"stu-1\",\"subjectType\":\"10\"}");
        // Still visible because the feed has not refetched since the counters were cleared.
        assertEquals(View.VISIBLE, home().getView().findViewById(R.id.red_point_view).getVisibility());
        // A task push makes the feed refetch the counters and the latest tasks exactly once.
        push("/edus/client/poster/taskMsg", "12");
        app.until(() -> home().getView().findViewById(R.id.red_point_view).getVisibility() == View.GONE
                && Backend.requests("getLatestTasks").size() == 1);
        app.run(300);
        assertNotNull(row("完成亲子阅读打卡"));
        assertNotNull(row("待办事项（3）"));
    }

    @Test
    public void lastTaskDoneThenANewTaskShowsUnderItsOwnTitle() throws Exception {
        taskDone("task-1", true);
        taskDone("task-2", true);
        loggedIn();
        assertNotNull(row("待办事项（1）"));
        assertNotNull(row("完善王欢欢的头像"));

        // the child's photo is set on its page, which tells the feed: the task section goes
        TaskCompleteEvent done = new TaskCompleteEvent();
        // A child-photo completion event removes that row, which also removes the now empty
        // section.
        done.setChildPhoto(true);
        // Posted on the default bus, the same path the child's page uses.
        EventBus.getDefault().post(done);
        app.run(300);
        assertNull(row("完善王欢欢的头像"));

        // a new class task comes with its push and gets a section of its own again
        taskDone("task-1", false);
        // Reopening task-1 on Backend and pushing brings back a one-item section for it.
        push("/edus/client/poster/taskMsg", "13");
        app.until(() -> Backend.requests("getLatestTasks").size() == 1);
        app.run(300);
        assertNotNull(row("待办事项（1）"));
        assertNotNull(row("完成亲子阅读打卡"));
    }

    @Test
    public void videoUrlWithoutExtensionOpensTheViewer() {
        loggedIn();
        // The URL has no file extension, and the viewer must still open.
        VideoBrowserFragment.getInstance("vid-blog-2", Backend.fileUrl("vid-blog-2"), null, false)
                .show(main.getSupportFragmentManager(), null);
        app.run(300);
        VideoBrowserFragment video = shown(VideoBrowserFragment.class);
        assertNotNull(video);
        assertTrue(video.getDialog().isShowing());
    }

    @Test
    public void videoSaveSheetClosesWithTheViewerWhenTheAppGoesToBackground() {
        loggedIn();
        VideoBrowserFragment.getInstance("vid-blog-2", Backend.fileUrl("vid-blog-2.mp4"), null, false)
                .show(main.getSupportFragmentManager(), null);
        app.run(300);
        shown(VideoBrowserFragment.class).getView().performLongClick();
        app.run(100);
        android.app.Dialog sheet = AppRun.dialog();
        assertTrue(sheet.isShowing());

        ActivityController<? extends android.app.Activity> controller = null;
        // Picks the controller that runs main, so that only main is paused and resumed.
        for (ActivityController<? extends android.app.Activity> c : app.controllers) {
            if (c.get() == main) {
                controller = c;
            }
        }
        // Pausing main must close both the viewer and its save sheet.
        controller.pause();
        app.run(300);
        assertNull(shown(VideoBrowserFragment.class));
        assertFalse(sheet.isShowing());
        // Resumes main so that closeAll finds it in its normal state.
        controller.resume();
        app.run(300);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the app, logs in as parent 1 and waits for the feed. The community switch is on (as
     * seeded): its tab rebuild after the login makes the home view again, whose start requests
     * (marquee, school switch) then go out with the new token.
     */
    private void loggedIn() {
        // Set before launch so that the first configuration read already has the community tab,
        // and with it the rebuild of the tabs.
        Backend.setUserConfig("parentCommunityOpenStatus", "true");
        app.launch();
        app.login(Backend.PHONE);
        main = (MainActivity) app.top();
        // Waits for the latest school-config request to name sch-1, which means the rebuilt home
        // view sent it with the new token. An earlier request alone would not do.
        app.until(() -> !Backend.requests("querySchoolConfig").isEmpty()
                && Backend.requests("querySchoolConfig").get(Backend.requests("querySchoolConfig").size() - 1).contains("sch-1"));
        // The sports post is laid out after the lantern post, so once it shows, the feed's earlier
        // rows are there too.
        app.until(() -> home().getView() != null && row(SPORTS) != null);
        app.run(500);
    }

    /**
     * Returns the first HomeFragment in manager order, and fails if there is none.
     */
    private Fragment home() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * Checks once without waiting and returns null when no such fragment is added and not being
     * removed, so tests can assert that a dialog is gone.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return (T) f;
            }
        }
        return null;
    }

    /** The feed's rows in list order. */
    private List<View> rows() {
        // Skips positions without a holder; the tall screen configuration makes every position
        // have one.
        RecyclerView rv = home().getView().findViewById(R.id.rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /** The row holding a text view with exactly this text, or null. */
    private View row(String text) {
        // Returns the first row in list order that contains the exact text anywhere in its view
        // tree.
        for (View row : rows()) {
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The text view in the feed showing exactly this text, or null. */
    private View find(String text) {
        // Searches the row again to return the text view itself rather than the row.
        View row = row(text);
        return row == null ? null : find(row, text);
    }

    /**
     * Depth first in child order, comparing whole strings, so a longer text that merely contains
     * the target does not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view with this id in the rows from the one showing text on. */
    private View after(String text, int id) {
        // seen stays true from the row with the text onward, and that row itself is searched
        // first, so the result can lie in the anchor row.
        boolean seen = false;
        for (View row : rows()) {
            seen = seen || find(row, text) != null;
            View v = seen ? row.findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + " after " + text);
    }

    private RecyclerView features() {
        // The feature grid is the first nested list at or after the row holding the registration
        // shortcut.
        return (RecyclerView) after("接送登记", R.id.rv);
    }

    /** A view of the feature grid's page (0 or 1). */
    private View feature(int page, int id) {
        // Page 1's holder exists only after swipeFeatures has scrolled to it; before that the
        // lookup returns null and this line throws.
        return features().findViewHolderForAdapterPosition(page).itemView.findViewById(id);
    }

    /** Swipes the feature grid to its second page; the tab strip follows. */
    private void swipeFeatures() {
        // Scrolls smoothly to page 1, waits a second, then checks that the tab strip followed the
        // list.
        features().smoothScrollToPosition(1);
        app.run(1000);
        TabLayout tabs = (TabLayout) after("接送登记", R.id.tab_layout);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /** Pulls the feed down (the refresh gesture ends in the layout's listener) and waits for the reload. */
    private void pull() throws Exception {
        // setRefreshing does not call the refresh listener, so the private listener field is read
        // by reflection and called directly.
        SwipeRefreshLayout srl = home().getView().findViewById(R.id.srl);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Counting home-info requests first makes the wait below require a new load, not an
        // earlier one.
        int before = Backend.requests("getHomeInfo").size();
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        app.until(() -> Backend.requests("getHomeInfo").size() > before && !srl.isRefreshing());
        app.run(300);
    }

    private void send(EditDialog dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.reply_et)).setText(text);
        dialog.getView().findViewById(R.id.send_tv).performClick();
        app.run(300);
    }

    /** Taps the view and returns the web page it opens (the intent is taken before the page starts). */
    private TurnPageEvent opened(View view) {
        // Taking the next started intent right after the tap ties the page to this view. A tap
        // that starts nothing fails with "nothing opened".
        view.performClick();
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        return (TurnPageEvent) intent.getSerializableExtra("config");
    }

    private static void assertPage(String url, String title, TurnPageEvent page) {
        // The page address is the asset prefix plus the Constants path.
        assertEquals("file:///android_asset/www/" + url, page.getUrl());
        assertEquals(title, page.getTitle());
    }

    private static String text(View view) {
        // Casts to TextView, so a non-text view fails the test.
        return ((TextView) view).getText().toString();
    }

    /** A notification of this topic for stu-1, delivered to the app's push service as the push SDK does. */
    private void push(String topic, String id) throws Exception {
        // Builds the push's extra map with topic, notification id, message id and a body naming
        // stu-1, as a JSON string.
        JSONObject extra = new JSONObject();
        extra.put("msgTopic", topic);
        extra.put("_ALIYUN_NOTIFICATION_ID_", id);
        extra.put("msgId", "m-" + id);
        extra.put("msgBody", "{\"studentId\":\"stu-1\"}");
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_RECEIVE);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TYPE, AliyunMessageIntentService.TYPE_NOTIFICATION);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TITLE, "通知");
        intent.putExtra(AliyunMessageIntentService.EXTRA_SUMMARY, "内容");
        intent.putExtra(AliyunMessageIntentService.EXTRA_EXTRA_MAP, extra.toString());
        // Creates the push service and hands it the intent, so the app handles the push through
        // its real receiving service.
        Robolectric.buildService(MyMessageIntentService.class, intent).create().startCommand(0, 1);
    }

    /** Parent 3 (child stu-3, same class) logged in on another phone. */
    private static String otherParentToken() throws Exception {
        // A separate SMS login for the third parent: the code is requested, read back from
        // Backend, and the token taken from resData.token.token.
        api("sendSms", null, "{\"phone\":\"" + Backend.PHONE_3 + "\",\"smsType\":\"3\"}");
        JsonObject login = api("loginWithSms", null, "{\"phone\":\"" + Backend.PHONE_3 + "\",\"verifyCode\":\""
                + Backend.smsCode(Backend.PHONE_3) + "\"}");
        return login.getAsJsonObject("resData").getAsJsonObject("token").get("token").getAsString();
    }

    /** A request to the backend stand-in as another client sends it; fails unless it succeeds. */
    /** Marks the class task done (or open again) for stu-1 in the backend stand-in, as its page would. */
    private static void taskDone(String id, boolean done) throws Exception {
        // Reaches Backend's static st field, its tasks list and each task's id and doneBy set by
        // reflection, so the field names must match Backend's. The set is changed while holding
        // the Backend class lock. Adding or removing stu-1 twice has no further effect, and no
        // matching id changes nothing.
        Field st = Backend.class.getDeclaredField("st");
        st.setAccessible(true);
        Object state = st.get(null);
        Field list = state.getClass().getDeclaredField("tasks");
        list.setAccessible(true);
        synchronized (Backend.class) {
            for (Object task : (List<?>) list.get(state)) {
                Field taskId = task.getClass().getDeclaredField("id");
                taskId.setAccessible(true);
                if (id.equals(taskId.get(task))) {
                    Field doneBy = task.getClass().getDeclaredField("doneBy");
                    doneBy.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    java.util.Set<String> students = (java.util.Set<String>) doneBy.get(task);
                    if (done) {
                        students.add("stu-1");
                    } else {
                        students.remove("stu-1");
                    }
                }
            }
        }
    }

    /**
     * Posts the JSON body with the token in the actk header when one is given. An HTTP error
     * status makes getInputStream throw. Any reply whose resCode is not 1 fails with the whole
     * reply as the message.
     */
    private static JsonObject api(String method, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("actk", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(answer.toString(), 1, answer.get("resCode").getAsInt());
            return answer;
        }
    }
}
