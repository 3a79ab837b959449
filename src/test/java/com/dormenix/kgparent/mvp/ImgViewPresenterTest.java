/*
 * Checks ImgViewPresenter's picture actions for a logged-in parent. Collecting the same picture
 * URL twice succeeds once, then fails with the server's message. Deleting one picture of a growth
 * entry leaves the entry in place. The deletion is verified by reading the growth list through
 * BabyGrowPresenter, a second presenter with its own recording view.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.bean.BabyGrowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** ImgViewDiaglog's jobs: collect a picture, delete one picture of one's own growth entry. */
@RunWith(RobolectricTestRunner.class)
public class ImgViewPresenterTest extends PresenterTestBase {

    @Test
    public void collectPictureOnce() {
        login(Backend.PHONE);
        ImgViewPresenter presenter = new ImgViewPresenter();
        ImgViewView view = view(ImgViewView.class);
        presenter.attach(view);
        presenter.addCollection(Backend.fileUrl("blog-1-a.png"));
        expect(view, "onCollectSuccess");
        presenter.addCollection(Backend.fileUrl("blog-1-a.png"));
        assertEquals("已经收藏过了", expect(view, "onFail"));
    }

    @Test
    public void deleteOnePictureOfAGroup() {
        login(Backend.PHONE);
        ImgViewPresenter presenter = new ImgViewPresenter();
        ImgViewView view = view(ImgViewView.class);
        presenter.attach(view);
        // The arguments are a media id and the id of the growth entry that holds it.
        presenter.deleteImage("gm-4", "grow-3");
        expect(view, "onDeleteSucess");

        BabyGrowPresenter grow = new BabyGrowPresenter();
        BabyGrowView growView = view(BabyGrowView.class);
        grow.attach(growView);
        grow.getGrowInfo(CHILD, PARENT, 1);
        BabyGrowInfo info = expect(growView, "onSuccess");
        // The third entry on page 1 still has group grow-3, now with three medias, so only the
        // single picture went and not the group.
        BabyGrowInfo.DataInfo.MediaInfo.MediaData group = info.getResData().getResultList().get(2).getMediaData().get(0);
        assertEquals("grow-3", group.getId());
        assertEquals(3, group.getMedias().size());
    }
}
