/*
 * Exercises XiuDetailPresenter for one parent, with a presenter and view attached after a phone
 * login in each test. The detail helper reloads a post, so every write (like, collect, cancel) is
 * checked by reading the post back. Collecting is also checked from the folder side, through a
 * separate CollectFolderPresenter and view. That folder list must show both the folder the detail
 * presenter filled and the one it created. A new folder whose name already exists is refused.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormenix.kgparent.bean.CollectFolderInfo;
import com.dormenix.kgparent.bean.XiuDetailInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** XiuDetailActivity's jobs (with the collection folder list): detail, like, collect, cancel. */
@RunWith(RobolectricTestRunner.class)
public class XiuDetailPresenterTest extends PresenterTestBase {

    private final XiuDetailPresenter presenter = new XiuDetailPresenter();
    private final XiuDetailView view = view(XiuDetailView.class);

    @Before
    public void loggedIn() {
        login(Backend.PHONE);
        presenter.attach(view);
    }

    /**
     * Reloads the post through getDetailInfo and returns the onGetDetail value. Tests use it both
     * to read a post and to confirm a write.
     */
    private XiuDetailInfo detail(String id) {
        presenter.getDetailInfo(PARENT, id);
        return expect(view, "onGetDetail");
    }

    @Test
    public void detailAndLike() {
        XiuDetailInfo info = detail("xiu-2");
        assertEquals("乐乐学骑车", info.getResData().getTitle());
        assertEquals(Backend.fileUrl("xiu-2.mp4"), info.getResData().getBlogImageDTOList().get(0).getVideoUrl());
        assertEquals(0, info.getResData().getCollected());
        // The reply count of 5 here matches the thread the reply tests read: four second-level
        // replies under xr-1 plus xr-1 itself.
        assertEquals(5, info.getResData().getReplyNumber());

        presenter.like("xiu-2", PARENT, 1);
        assertEquals(1, (int) expect(view, "onLikedSuccess"));
        assertEquals(1, detail("xiu-2").getResData().getLiked());
    }

    @Test
    public void collectIntoNewAndExistingFolders() {
        // A new folder answers onSuccess with its name, a null second argument and the new
        // folder's id as third argument. That id is matched against the folder list below.
        presenter.newCollect(PARENT, "亲子", "xiu-1");
        Call created = next(view);
        assertEquals("onSuccess", created.name);
        assertEquals("亲子", created.args[0]);
        assertNull(created.args[1]);
        // Collecting into the existing fold-1 answers onSuccess with just the folder name.
        presenter.collect(PARENT, "xiu-2", "fold-1", "手工", "cover");
        assertEquals("手工", expect(view, "onSuccess"));
        assertEquals(1, detail("xiu-1").getResData().getCollected());

        CollectFolderPresenter folders = new CollectFolderPresenter();
        CollectFolderView folderView = view(CollectFolderView.class);
        folders.attach(folderView);
        folders.queryCollectFolder(PARENT);
        CollectFolderInfo list = expect(folderView, "onSuccess");
        // Two folders are listed. First is fold-1, whose first image is the collected post's cover
        // with the _360x640 suffix. Second is the newly created folder.
        assertEquals(2, list.getResData().size());
        assertEquals(Backend.fileUrl("xiu-2-cover_360x640.png"), list.getResData().get(0).getImageUrlList()[0]);
        assertEquals(created.args[2], list.getResData().get(1).getId());

        presenter.collectCancel("xiu-1", PARENT);
        // One collectCancel request must have been served before xiu-1 is read back with its
        // collected flag at 0.
        served("collectCancel", 1);
        assertEquals(0, detail("xiu-1").getResData().getCollected());

        // This name is the one fold-1 already carries, so the backend answers onFail with the
        // duplicate-name message.
        presenter.newCollect(PARENT, "手工", "xiu-3");
        assertEquals("收藏夹名称已存在", expect(view, "onFail"));
    }
}
