/*
 * Logs in, attaches a recorded VideoListView to a VideoListPresenter and asks for one tag's
 * videos. It expects onSuccess with a wrap holding two videos, the first of which carries the
 * expected name. Login comes before attach and the request, the same order the other presenter
 * tests use.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.bean.VideoWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** VideoListActivity's job: a tag's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoListPresenterTest extends PresenterTestBase {

    @Test
    public void tagVideos() {
        login(Backend.PHONE);
        VideoListPresenter presenter = new VideoListPresenter();
        VideoListView view = view(VideoListView.class);
        presenter.attach(view);
        presenter.getVideoList("vtag-safety");
        VideoWrap wrap = expect(view, "onSuccess");
        assertEquals(2, wrap.getResData().getVideos().size());
        assertEquals("过马路", wrap.getResData().getVideos().get(0).getName());
    }
}
