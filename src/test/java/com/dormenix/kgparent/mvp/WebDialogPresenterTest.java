/*
 * Exercises WebDialogPresenter on the reply thread of one community post, with a logged-in,
 * attached presenter and view for each test. The replies helper reloads the first page of the
 * post's replies. Tests call it again after each change, so they read the thread as the backend
 * now holds it. The tests cover the first-level list with three inline second-level replies, and
 * fetching the rest by passing the ids already shown. They also cover posting and answering, the
 * unread count an answer raises, deleting, and that none of these calls leaves a failure unhandled
 * while requests fail.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.bean.ReplyResultInfo;
import com.dormenix.kgparent.bean.TwoReplyWrap;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.Backend;

/** WebDialog's jobs: the two-level replies of a community post, posting, answering and deleting. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogPresenterTest extends PresenterTestBase {

    /**
     * Field initialisers run for every test instance JUnit creates, so presenter and view are
     * never shared between tests.
     */
    private final WebDialogPresenter presenter = new WebDialogPresenter();
    private final WebDialogView view = view(WebDialogView.class);

    @Before
    public void loggedIn() {
        login(Backend.PHONE);
        presenter.attach(view);
    }

    /**
     * Always asks for page 1 of the post's replies. The cast types the callback's value because it
     * is used in a chained call, not assigned.
     */
    private XiuDetailInfoWithReply.ResData replies() {
        presenter.getDetailInfo("xiu-2", 1);
        return ((XiuDetailInfoWithReply) expect(view, "onSuccess")).getResData();
    }

    @Test
    public void repliesShowThreeThenTheRest() {
        XiuDetailInfoWithReply.ResData data = replies();
        XiuDetailInfoWithReply.ResData.ReplyInfo first = data.getResultList().get(0);
        // One first-level reply carries four second-level replies. Only three come inline, so
        // hasMore is set.
        assertEquals(1, data.getResultList().size());
        assertEquals(3, first.getTwoLevelReplyList().size());
        assertEquals(4, first.getTwoLevelReplyNumber());
        assertTrue(first.isHasMore());

        // The three ids already shown are passed, leaving xr-5 as the one the backend returns. The
        // callback's second argument must be the same ReplyInfo that was passed in.
        presenter.getSecondReply(first, Arrays.asList("xr-2", "xr-3", "xr-4"));
        Call more = next(view);
        assertEquals("onSecondSuccess", more.name);
        assertEquals("xr-5", ((TwoReplyWrap) more.args[0]).getResData().get(0).getId());
        assertEquals(first, more.args[1]);
    }

    @Test
    public void postAnswerAndDeleteReplies() {
        presenter.postBlog("xiu-2", "谢谢大家", PARENT, "乐乐妈妈", Backend.fileUrl("par-1.png"));
        // The new reply's id is kept, first to check that it is listed first and then to delete
        // it.
        String posted = ((ReplyResultInfo) expect(view, "onReplySuccess")).getResData().getId();
        // Answers xr-1 on behalf of one parent, addressed to par-3. The backend then counts one
        // unread item for par-3.
        presenter.replyBlog("xiu-2", "谢谢", PARENT, "乐乐妈妈", Backend.fileUrl("par-1.png"), "xr-1",
                "par-3", "朵朵妈妈", PARENT, "xr-1");
        expect(view, "onReplySuccess");
        assertEquals(1, Backend.unread("par-3", "10"));

        // After both writes, the new reply is first with getReplyerIsPublisher 1. xr-1 moves to
        // second place, and its second-level count rises from 4 to 5 because of the answer.
        XiuDetailInfoWithReply.ResData data = replies();
        assertEquals(posted, data.getResultList().get(0).getId());
        assertEquals(1, data.getResultList().get(0).getReplyerIsPublisher());
        assertEquals(5, data.getResultList().get(1).getTwoLevelReplyNumber());

        presenter.deletePostReply(posted);
        // One deleteBlogReply request must have been served before the reload, so the reload sees
        // the deletion and xr-1 is first again.
        served("deleteBlogReply", 1);
        assertEquals("xr-1", replies().getResultList().get(0).getId());
    }

    @Test
    public void failedReplyRequestsAreHandled() throws Exception {
        // The reply is read first, before the calls below run, because getSecondReply needs it as
        // input.
        XiuDetailInfoWithReply.ResData.ReplyInfo first = replies().getResultList().get(0);
        // Every call runs inside unhandledWhileDown. An empty result list means none of them left
        // a failure unhandled.
        assertEquals(Collections.emptyList(), unhandledWhileDown(() -> {
            presenter.postBlog("xiu-2", "谢谢大家", PARENT, "乐乐妈妈", null);
            presenter.replyBlog("xiu-2", "谢谢", PARENT, "乐乐妈妈", null, "xr-1", "par-3", "朵朵妈妈", PARENT, "xr-1");
            presenter.deletePostReply("xr-2");
            presenter.getSecondReply(first, Arrays.asList("xr-2", "xr-3", "xr-4"));
        }));
    }
}
