/*
 * Drives VideoBrowserPresenter after a phone login and checks the callbacks its attached view
 * receives. A known video id yields play info flagged for download whose first play address is
 * that video's backend file URL. An unknown id yields the failure message instead. Collecting the
 * video with a cover URL then reports success. One presenter and one view serve all three calls in
 * turn.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.bean.VideoUrlInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** VideoBrowserFragment's jobs: the play address of a video id, and collecting a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserPresenterTest extends PresenterTestBase {

    @Test
    public void playAddressAndCollect() {
        login(Backend.PHONE);
        VideoBrowserPresenter presenter = new VideoBrowserPresenter();
        VideoBrowserView view = view(VideoBrowserView.class);
        presenter.attach(view);

        presenter.getPlayInfo("vid-blog-2", true);
        VideoUrlInfo info = expect(view, "onGetPlayInfo");
        assertTrue(info.isDownLoad());
        assertEquals(Backend.fileUrl("vid-blog-2.mp4"), info.getResData().getPlayInfoList().get(0).getPlayURL());
        presenter.getPlayInfo("vid-none", true);
        assertEquals("视频不存在", expect(view, "onFail"));

        // The third argument is null. The test only requires onCollectSuccess, not any value from
        // it.
        presenter.addCollection(Backend.fileUrl("vid-blog-2-cover.png"), "vid-blog-2", null);
        expect(view, "onCollectSuccess");
    }
}
