/*
 * Checks BabyGrowPresenter against Backend after logging in with Backend.PHONE and attaching a
 * view built by view(). days() asks for page 1 of CHILD's timeline as PARENT and returns the list
 * given to onSuccess. Entries marked selfSent "1" were sent by this parent; only those may be
 * deleted, which is why the delete test sees the second group rejected and the first removed.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.bean.BabyGrowInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/** BabyGrowFragment's jobs: the growth timeline, its month axis and deleting one's own entries. */
@RunWith(RobolectricTestRunner.class)
public class BabyGrowPresenterTest extends PresenterTestBase {

    /**
     * Field initializers run for each test instance, so every test has its own presenter and view;
     * loggedIn attaches them after login.
     */
    private final BabyGrowPresenter presenter = new BabyGrowPresenter();
    private final BabyGrowView view = view(BabyGrowView.class);

    @Before
    public void loggedIn() {
        login(Backend.PHONE);
        presenter.attach(view);
    }

    private List<BabyGrowInfo.DataInfo.MediaInfo> days() {
        presenter.getGrowInfo(CHILD, PARENT, 1);
        BabyGrowInfo info = expect(view, "onSuccess");
        return info.getResData().getResultList();
    }

    @Test
    public void timelineNewestFirstWithMatchingAxis() {
        List<BabyGrowInfo.DataInfo.MediaInfo> days = days();
        assertEquals(4, days.size());
        BabyGrowInfo.DataInfo.MediaInfo.MediaData first = days.get(0).getMediaData().get(0);
        assertEquals("grow-1", first.getId());
        // selfSent "1" marks grow-1 as sent by this parent; the next day's entry, marked "0", was
        // sent by someone else.
        assertEquals("1", first.getSelfSent());
        assertEquals(2, first.getMedias().size());
        assertEquals("0", days.get(1).getMediaData().get(0).getSelfSent());
        assertEquals("vid-grow-2", days.get(1).getMediaData().get(0).getMedias().get(0).getVideoId());

        presenter.getGrowAxis(CHILD);
        BabyGrowAxis axis = expect(view, "onAxisSuccess");
        List<String> months = new ArrayList<>();
        // Collects each day's month once, keeping first-seen order; days in months A, A, B give
        // [A, B], which must equal the axis exactly, order included.
        for (BabyGrowInfo.DataInfo.MediaInfo day : days) if (!months.contains(day.getAgeMonth())) months.add(day.getAgeMonth());
        List<String> axisMonths = new ArrayList<>();
        for (BabyGrowAxis.ResData m : axis.getResData()) axisMonths.add(m.getAgeMonth());
        assertEquals(months, axisMonths);
    }

    @Test
    public void deleteOwnGroupOnly() {
        // grow-2 was not sent by this parent, so the delete fails with the message the presenter
        // passes to onFail.
        presenter.deleteGrowInfo("grow-2", Arrays.asList("gm-3"));
        assertEquals("只能删除自己发布的内容", expect(view, "onFail"));

        // Deleting a group names the group and all of its media ids; the callback name
        // onDeleteSucess is the one the view declares.
        presenter.deleteGrowInfo("grow-1", Arrays.asList("gm-1", "gm-2"));
        expect(view, "onDeleteSucess");
        // With grow-1 removed, grow-2 becomes the newest entry on a fresh load.
        assertEquals("grow-2", days().get(0).getMediaData().get(0).getId());
    }
}
