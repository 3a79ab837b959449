package com.melriria.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriria.hook.exception.HookInitException;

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

    private static String previousUrl;

    @BeforeClass
    public static void startCollector() throws Exception {
        previousUrl = System.getProperty("hook.collector.url");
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

        List<Map<String, String>> records = waitForRecords(4);
        List<String> ids = new ArrayList<>();
        for (Map<String, String> r : records) {
            ids.add(r.get("THIS_BIZ_ID"));
            assertEquals("u100", r.get("USER_ID"));
            assertEquals("AFX_YEY_ANDROID_ALYAPP_JZ", r.get("APP_ID"));
        }
        assertEquals(ids.toString(), "[start, XY_10000, JS_20000, CZ_30000]", ids.toString());
        assertEquals("start", records.get(1).get("LAST_BIZ_ID"));
        assertEquals(records.get(0).get("THIS_BIZ_UUID"), records.get(1).get("LAST_BIZ_UUID"));

        boolean initSeen = false;
        for (Map<String, String> init : LogCollector.inits()) {
            initSeen |= "u100".equals(init.get("USER_ID")) && "2.8.2".equals(init.get("APP_VERSION"));
        }
        assertTrue(LogCollector.inits().toString(), initSeen);
    }

    @Test(expected = HookInitException.class)
    public void blankAppIdThrows() throws Exception {
        MelririaHook.Init("", "u100", " ", "2.8.2", "Pixel", "android 35");
    }

    private static List<Map<String, String>> waitForRecords(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        List<Map<String, String>> records = LogCollector.records();
        while (records.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            records = LogCollector.records();
        }
        assertTrue("collector got " + records, records.size() >= count);
        return records.subList(0, count);
    }
}
