/*
 * Exercises HomePresenter's class home against the seeded test backend. Each test logs in,
 * attaches one recording view, calls a presenter method and reads the view's calls in order.
 * Writes such as likes, comments, replies and deletes are checked by reloading the home and
 * looking posts up by id. Some of those writes report nothing to the view, so they are awaited by
 * counting backend requests instead. Counters, marquee, school config and a backend outage
 * complete the coverage.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.MaqueeInfo;
import com.dormenix.kgparent.bean.MsgCounterInfo;
import com.dormenix.kgparent.bean.PosterReplyInfo;
import com.dormenix.kgparent.bean.SchoolConfigInfo;
import com.dormenix.kgparent.bean.TaskInfo;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Backend;

/** HomeFragment's jobs: class home, likes, comments, replies, deletes, tasks, badges, marquee, school switch. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest extends PresenterTestBase {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own presenter and
     * recorder.
     */
    private final HomePresenter presenter = new HomePresenter();
    private final HomeView view = view(HomeView.class);

    @Before
    public void loggedIn() {
        login(Backend.PHONE);
        presenter.attach(view);
    }

    /**
     * Loads the home for the seeded child, parent and class and returns the HomeInfo passed to
     * onSuccess; any other next view call fails the test.
     */
    private HomeInfo home() {
        presenter.getHomeInfo(CHILD, PARENT, CLASS);
        return expect(view, "onSuccess");
    }

    /**
     * Finds a post by id rather than position, so tests do not depend on where items are sorted;
     * an absent id fails with AssertionError.
     */
    private static HomeInfo.ResData.Blog blog(HomeInfo info, String id) {
        for (HomeInfo.ResData.Blog b : info.getResData().getClassBlogs()) if (b.getId().equals(id)) return b;
        throw new AssertionError("no blog " + id);
    }

    @Test
    public void homeShowsClassTasksAndPosts() {
        HomeInfo info = home();
        assertEquals("大一班", info.getResData().getClassInfo().getClassName());
        assertEquals(2, info.getResData().getClassTasks().size());
        assertEquals("完成亲子阅读打卡", info.getResData().getClassTasks().get(0).getTitle());
        List<HomeInfo.ResData.Blog> blogs = info.getResData().getClassBlogs();
        assertEquals("blog-1", blogs.get(0).getId());
        assertEquals(3, blogs.get(0).getPosterImages().size());
        assertEquals(3, blogs.get(0).getReplyList().size());
        assertEquals("vid-blog-2", blogs.get(1).getPosterVideo().getVideoId());
    }

    @Test
    public void likeCommentReplyAndDeleteShowInNextHome() {
        // The last argument chooses like (1) or unlike (0), as the unlike at the end of this test
        // shows.
        presenter.likeClassBlog(CHILD, PARENT, "blog-2", 1);
        presenter.postSubject("好棒", "blog-2", "乐乐妈妈", PARENT, "tea-1", CHILD);
        PosterReplyInfo comment = expect(view, "onPostSuccess");
        presenter.replySubject("谢谢", "blog-1", "tea-1", CHILD, "rep-1", "stu-3", "par-3", "朵朵妈妈", PARENT, "乐乐妈妈");
        PosterReplyInfo reply = expect(view, "onReplySuccess");
        // The deletes give the test nothing to wait on in the view, so their requests are counted
        // below; rep-2 belongs to this parent and is removed.
        presenter.deletePostReply("rep-2");
        presenter.deletePostReply("rep-1"); // someone else's: refused
        // Waiting for both answers before reloading keeps the next home from racing the writes.
        served("deleteReply", 2);
        served("likeClassBlog", 1);

        HomeInfo info = home();
        HomeInfo.ResData.Blog b2 = blog(info, "blog-2");
        // The new like is appended after the one already on the post, hence index 1, and it
        // carries the parent's relation type.
        assertEquals(CHILD, b2.getAdmirePersonList().get(1).getStudentId());
        assertEquals(2, b2.getAdmirePersonList().get(1).getRelationType());
        assertEquals(comment.getResData().getId(), b2.getReplyList().get(0).getId());
        // A comment on the post itself has reply type 1; the reply to another person, checked
        // below, has type 2 and names who was answered.
        assertEquals(1, b2.getReplyList().get(0).getReplyType());

        List<String> ids = new ArrayList<>();
        for (HomeInfo.ResData.Blog.ReplyInfo r : blog(info, "blog-1").getReplyList()) ids.add(r.getId());
        // rep-2 is gone, the refused delete left rep-1 in place, and the new reply is appended
        // last.
        assertEquals("[rep-1, rep-3, " + reply.getResData().getId() + "]", ids.toString());
        HomeInfo.ResData.Blog.ReplyInfo last = blog(info, "blog-1").getReplyList().get(2);
        assertEquals(2, last.getReplyType());
        assertEquals("朵朵妈妈", last.getToReplyName());

        presenter.likeClassBlog(CHILD, PARENT, "blog-2", 0);
        // served counts every likeClassBlog request of the test, so 2 means the unlike was
        // answered as well.
        served("likeClassBlog", 2);
        assertEquals(1, blog(home(), "blog-2").getAdmirePersonList().size());
    }

    @Test
    public void commentOnUnknownPostShowsServerMessage() {
        presenter.postSubject("好棒", "blog-x", "乐乐妈妈", PARENT, "tea-1", CHILD);
        assertEquals("动态不存在或已删除", expect(view, "onFail"));
    }

    @Test
    public void latestTasksArePaged() {
        presenter.getLatestTasks(CHILD, PARENT, CLASS);
        TaskInfo tasks = expect(view, "onTaskGetSuccess");
        assertEquals(2, tasks.getResData().getResultList().size());
        assertEquals("0", tasks.getResData().getResultList().get(0).getCompleteStatus());
    }

    @Test
    public void classPostCountersThenReload() {
        presenter.queryMsgCount(CHILD);
        expect(view, "onSuccess");
        // The count lands in preferences rather than in the view, which only receives onSuccess.
        assertEquals(1, PreferenceUtil.getClassDymicCount());
        assertTrue(PreferenceUtil.isClassDymicNoti());
    }

    @Test
    public void redPointJoinsBothCounterQueries() {
        presenter.queryRedCount(CHILD);
        MsgCounterInfo counters = expect(view, "onRedPointSucc");
        List<String> seen = new ArrayList<>();
        for (MsgCounterInfo.MessageCounter c : counters.getResData()) {
            seen.add(c.getSubjectType() + "/" + c.getMessageType() + "=" + c.getMessageCount());
        }
        // One list merges the counters of two backend queries in the order shown, each as subject
        // type, message type and count.
        assertEquals("[10/reply=1, 1/reply=1, 1/blog=1, 2/notice=1]", seen.toString());
    }

    @Test
    public void marqueeAndLiveViewSwitch() {
        presenter.getMaqueeInfo();
        MaqueeInfo marquee = expect(view, "returnMaquee");
        assertTrue(marquee.getResData().getContent().contains("亲子运动会"));

        Backend.setSchoolConfig("babyOnlineSwitch", 0);
        presenter.getSchoolConfig("sch-1");
        SchoolConfigInfo config = expect(view, "returnSchoolConfig");
        assertEquals(0, config.getResData().getBabyOnlineSwitch());
    }

    @Test
    public void failedDeleteOfAReplyIsHandled() throws Exception {
        // An empty list means the failed delete was handled inside the presenter instead of
        // reaching RxJava's global handler.
        assertEquals(Collections.emptyList(), unhandledWhileDown(() -> presenter.deletePostReply("rep-2")));
    }
}
