/*
 * Loads an album through MusicListPresenter and checks its name, its track count and the first
 * track's length. It then opens the first track's media URL to prove the file is served. An
 * unknown tag id ends in onFail with the server's message.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.audio.Music;
import com.dormenix.kgparent.bean.AudioWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import standin.Backend;

/** MusicListActivity's job: an album's tracks, whose files are served. */
@RunWith(RobolectricTestRunner.class)
public class MusicListPresenterTest extends PresenterTestBase {

    @Test
    public void albumTracksAndUnknownAlbum() throws Exception {
        login(Backend.PHONE);
        MusicListPresenter presenter = new MusicListPresenter();
        MusicListView view = view(MusicListView.class);
        presenter.attach(view);
        presenter.getAudioList("tag-story");
        AudioWrap wrap = expect(view, "onSuccess");
        assertEquals("睡前故事", wrap.getResData().getTagName());
        // getSize reports the three tracks of this album.
        assertEquals(3, wrap.getResData().getSize());
        Music first = wrap.getResData().getAudios().get(0);
        assertEquals(3000, first.getAudioMetadata().getTrackLength());
        // Reads the first four bytes; RIFF is the header of a RIFF container such as a WAV file,
        // so the URL returns audio data rather than an error body.
        try (InputStream in = new URL(first.getMediaUrl()).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }

        presenter.getAudioList("tag-none");
        assertEquals("专辑不存在", expect(view, "onFail"));
    }
}
