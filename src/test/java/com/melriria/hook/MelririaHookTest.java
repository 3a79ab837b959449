/*
 * Tests the analytics SDK MelririaHook against LogCollector. The class-level hooks point the
 * system property hook.collector.url at the collector before any test and put the old value back
 * after all of them. Init sends a start record, and each setData after it adds a record whose
 * LAST_BIZ_ID and LAST_BIZ_UUID link it to the record before. The SDK's sender loop drains the
 * SDKInfo.data queue into batches, and the helpers poll that queue or the collector against
 * deadlines instead of sleeping for a fixed time.
 */
package com.melriria.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriria.hook.exception.HookInitException;
import com.melriria.hook.info.SDKInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LogCollector;

/**
 * The analytics SDK against the collector stand-in, called as MainActivity calls it.
 */
public class MelririaHookTest {

    /**
     * The property as it was before this class ran, null when it was unset, so restoreSetting can
     * clear it rather than set it to null.
     */
    private static String previousUrl;

    @BeforeClass
    public static void startCollector() throws Exception {
        previousUrl = System.getProperty("hook.collector.url");
        // start() returns the collector's URL, which the SDK then reads from this property.
        System.setProperty("hook.collector.url", LogCollector.start());
    }

    /** This JVM-wide setting goes back for the app's Robolectric tests, which read it again in their sandbox. */
    @AfterClass
    public static void restoreSetting() {
        if (previousUrl == null) {
            System.clearProperty("hook.collector.url");
        } else {
            System.setProperty("hook.collector.url", previousUrl);
        }
    }

    @Test
    public void initAndTabCodesReachCollector() throws Exception {
        MelririaHook.Init("", "u100", "AFX_YEY_ANDROID_ALYAPP_JZ", "2.8.2", "Pixel", "android 35");
        // the main screen's tabs
        MelririaHook.setData("XY_10000");
        MelririaHook.setData("JS_20000");
        MelririaHook.setData("CZ_30000");

        // The start record from Init, plus the three tab codes.
        List<Map<String, String>> records = waitForRecords(4);
        List<String> ids = new ArrayList<>();
        for (Map<String, String> r : records) {
            ids.add(r.get("THIS_BIZ_ID"));
            assertEquals("u100", r.get("USER_ID"));
            assertEquals("AFX_YEY_ANDROID_ALYAPP_JZ", r.get("APP_ID"));
        }
        // Records arrive in call order.
        assertEquals(ids.toString(), "[start, XY_10000, JS_20000, CZ_30000]", ids.toString());
        assertEquals("start", records.get(1).get("LAST_BIZ_ID"));
        // The first tab code's LAST_BIZ_UUID is the start record's THIS_BIZ_UUID.
        assertEquals(records.get(0).get("THIS_BIZ_UUID"), records.get(1).get("LAST_BIZ_UUID"));

        boolean initSeen = false;
        for (Map<String, String> init : LogCollector.inits()) {
            // |= keeps any match, since inits() may also hold inits from the class's other tests.
            initSeen |= "u100".equals(init.get("USER_ID")) && "2.8.2".equals(init.get("APP_VERSION"));
        }
        assertTrue(LogCollector.inits().toString(), initSeen);
    }

    @Test
    public void failedPostKeepsTheBatchForTheNextSend() throws Exception {
        MelririaHook.Init("", "u100", "AFX_YEY_ANDROID_ALYAPP_JZ", "2.8.2", "Pixel", "android 35");
        String url = LogCollector.url();
        // The port is what follows the last colon, so a URL ending in :5123 gives 5123;
        // start(port) reuses it below, so the URL already set in the property stays right.
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        LogCollector.stop();
        try {
            // the collector is down while the growth page's codes are sent
            for (int i = 1; i <= 4; i++) {
                MelririaHook.setData("CZ_3000" + i);
            }
            waitForDrain();
            // Extra time after the drain for the batch's send to the stopped collector to be
            // tried.
            Thread.sleep(1000);
        } finally {
            LogCollector.start(port);
        }
        for (int i = 1; i <= 4; i++) {
            // New codes after the restart; the loop below waits for the last of them.
            MelririaHook.setData("WD_4000" + i);
        }

        long end = System.currentTimeMillis() + 15000;
        List<String> ids = new ArrayList<>();
        while (!ids.contains("WD_40004") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            ids.clear();
            for (Map<String, String> r : LogCollector.records()) {
                ids.add(r.get("THIS_BIZ_ID"));
            }
        }
        assertTrue(ids.toString(), ids.contains("WD_40004"));
        // All four codes sent while the collector was down arrive too, so the failed batch was
        // kept.
        assertTrue(ids.toString(), ids.containsAll(List.of("CZ_30001", "CZ_30002", "CZ_30003", "CZ_30004")));
    }

    @Test(expected = HookInitException.class)
    public void blankAppIdThrows() throws Exception {
        // A blank app id, even a lone space, makes Init throw.
        MelririaHook.Init("", "u100", " ", "2.8.2", "Pixel", "android 35");
    }

    /** Until the sender loop has taken the queued records into a batch. */
    private static void waitForDrain() throws InterruptedException {
        // past the 30 s timed send, for a few records that missed a full batch
        long end = System.currentTimeMillis() + 40000;
        // Polls every 100 ms for up to 40 s.
        while (!SDKInfo.data.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("records still queued", SDKInfo.data.isEmpty());
    }

    private static List<Map<String, String>> waitForRecords(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        List<Map<String, String>> records = LogCollector.records();
        while (records.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            records = LogCollector.records();
        }
        assertTrue("collector got " + records, records.size() >= count);
        // Returns only the first count records, so any later ones do not change the caller's
        // checks.
        return records.subList(0, count);
    }
}
