/*
 * Drives a SubActivity page's Cordova bridge from a test the way cordova.js does. The constructor
 * takes the JS interface from the page's WebView and gets the bridge secret from it. exec then
 * calls the ViewConfig plugin under a new callback id. answer gathers every queued or directly
 * returned answer and parses them into a map keyed by callback id. exec and answer share the
 * returned buffer, so answers handed back during exec are kept until answer runs.
 */
package com.dormenix.kgparent.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dormenix.kgparent.R;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's side of Cordova's JS bridge in a web page (SubActivity), driven as cordova.js drives
 * it: "gap_init" for the bridge secret, exec("ViewConfig", action, callbackId, args) on the
 * interface that the engine exposes to the page, and the queued answers read back.
 */
public final class WebBridge {

    private final ExposedJsApi api;
    private final int secret;
    /**
     * Last answer per callback id; it is kept across answer calls, so an id stays answered once
     * its message has been read.
     */
    private final Map<String, String> answers = new HashMap<>();
    /** Answers that came back as exec's return value (sent while the call was still running). */
    private final StringBuilder returned = new StringBuilder();
    private int callbacks;

    public WebBridge(Activity page) {
        WebView web = page.findViewById(R.id.web);
        api = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        CordovaBridge bridge = ReflectionHelpers.getField(api, "bridge");
        // bridge mode 0: answers wait in the queue until the page asks for them
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/pages/index/index.html", "", "gap_init:0"));
    }

    /** Calls the plugin as the page does; returns the callback id. */
    public String exec(String action, String args) {
        // Ids count up per bridge: the first call is ViewConfig1, the second ViewConfig2.
        String id = "ViewConfig" + (++callbacks);
        try {
            String back = api.exec(secret, "ViewConfig", action, id, args);
            if (back != null) {
                returned.append(back);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /**
     * The last answer to a call, as "S payload" (success) or "F payload" (error), where payload is
     * cordova.js's encoding: JSON as it is, "s" + text, "n" + number; null when none came yet.
     */
    public String answer(String id) {
        String packed;
        try {
            packed = api.retrieveJsMessages(secret, false);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Direct answers go first, so queue order is kept; clearing the buffer stops them being
        // parsed twice.
        packed = returned + (packed == null ? "" : packed);
        returned.setLength(0);
        // "<length> <message>" pairs; a message is S|F, keepCallback, status, ' ', id, ' ', payload
        for (int at = 0; at < packed.length(); ) {
            int space = packed.indexOf(' ', at);
            int length = Integer.parseInt(packed.substring(at, space));
            String message = packed.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            String[] parts = message.split(" ", 3);
            // Example: "19 S01 ViewConfig1 shi" has length 19, so the message is "S01 ViewConfig1
            // shi" and answers gets ViewConfig1 -> "S shi"; a later message for the same id
            // replaces it.
            answers.put(parts[1], message.charAt(0) + " " + parts[2]);
        }
        return answers.get(id);
    }
}
