/*
 * Tests JSPresenter against the seeded pick-up data. Records come back newest first. Today's entry
 * has a drop-off but no pick-up yet. The card switch is written only to preferences, so that test
 * attaches no view and instead polls the preference while the main looper runs.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormenix.kgparent.bean.JSRecordInfo;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Backend;

/** JSFragment's jobs: the pick-up records and the pick-up card switch. */
@RunWith(RobolectricTestRunner.class)
public class JSPresenterTest extends PresenterTestBase {

    @Test
    public void latestPickUpRecordsFirst() {
        login(Backend.PHONE);
        JSPresenter presenter = new JSPresenter();
        JSView view = view(JSView.class);
        presenter.attach(view);
        presenter.getJsRecordInfo(CHILD);
        JSRecordInfo info = expect(view, "onSuccess");
        List<JSRecordInfo.ResData.RecordResult> records = info.getResData().getResultList();
        assertEquals(5, records.size());
        // today: dropped off, not yet picked up
        assertNotNull(records.get(0).getSender());
        assertNull(records.get(0).getReciever());
        assertEquals("2", records.get(0).getSender().getSenderRelationType());
        // Today's drop-off is later than the one in the next record, which is what places it
        // first.
        assertTrue(records.get(0).getSender().getTime().compareTo(records.get(1).getSender().getTime()) > 0);
        assertEquals("王强", records.get(1).getReciever().getRecieverName());
    }

    @Test
    public void cardSwitchFollowsStudentConfig() {
        login(Backend.PHONE);
        JSPresenter presenter = new JSPresenter();
        // Preset to true so the first read must turn it off; after the backend config changes, the
        // second read must turn it back on.
        PreferenceUtil.setJumpCard(true);
        presenter.getCardConfig(CHILD);
        until(() -> !PreferenceUtil.isJumpCard());

        Backend.setStudentParentConfig(1, 0);
        presenter.getCardConfig(CHILD);
        until(PreferenceUtil::isJumpCard);
    }
}
