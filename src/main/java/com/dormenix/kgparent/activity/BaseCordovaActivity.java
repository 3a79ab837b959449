/*
 * Ties a Cordova web view to an AppCompatActivity through a CordovaInterfaceImpl made in onCreate,
 * which is the bridge plugins use to start activities, ask for permissions and send messages.
 * Calls must come in the order onCreate, then loadUrl. loadUrl runs init once: it parses
 * config.xml, asks the subclass for its web view, initializes it and registers the plugin manager
 * with the interface. Callbacks that arrive before that point are either kept by the interface or
 * skipped by null checks on appView.
 */
package com.dormenix.kgparent.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of a Cordova web view that lives inside the activity's own layout. The subclass sets its
 * layout and builds the web view in makeWebView(); Cordova (plugins and preferences from
 * res/xml/config.xml) is set up on the first loadUrl. Activity results, permission answers, new
 * intents, configuration changes and saved state are handed on to the plugins here; the subclass
 * drives start/resume/pause/stop of its web view itself.
 */
public abstract class BaseCordovaActivity extends AppCompatActivity {

    /**
     * Created in onCreate before super.onCreate; every forwarding method below uses it, so none of
     * them may run earlier.
     */
    protected CordovaInterfaceImpl cordovaInterface;
    /**
     * Null until the first loadUrl, which is why the lifecycle forwards check it.
     */
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onMessage is overridden so that messages the plugins do not consume reach this
        // activity's onMessage, which subclasses can extend.
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return BaseCordovaActivity.this.onMessage(id, data);
            }
        };
        // Pending activity-result state saved by onSaveInstanceState is put back before
        // super.onCreate; the interface hands it on to the plugin once onCordovaInit runs in init.
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the web view on a view of the subclass's layout; called once, from the first loadUrl.
     */
    protected abstract CordovaWebView makeWebView();

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        // The second argument asks Cordova to recreate the plugins for this page load.
        appView.loadUrlIntoView(url, true);
    }

    protected void init() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
        appView = makeWebView();
        // A subclass may already have initialized its web view inside makeWebView, and this check
        // keeps it from being initialized twice.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Gives the interface the plugin manager, so queued results, such as one restored after
        // recreation, can be delivered.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    /**
     * Starts cls for a result, with extras as the intent's extras.
     */
    public void turnForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the web view fails to load a page; the default does nothing.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    /**
     * Messages the plugins leave unanswered. "onReceivedError" carries errorCode, description and
     * url; "exit" closes the page.
     */
    public Object onMessage(String id, Object data) {
        // data is cast to JSONObject. A missing key throws JSONException, which is printed, and
        // onReceivedError is then not called. Every id gets null back.
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            try {
                onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Remembered so a plugin's pending result survives the activity being recreated.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The interface passes the result to the plugin that started the activity, if there is
        // one.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Routed to the plugin that asked; a JSONException from that plugin is only printed.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView != null && appView.getPluginManager() != null) {
            appView.getPluginManager().onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The interface writes its pending request code and plugin state into outState before the
        // superclass saves its own state.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the activity's own destroy; if no URL was ever loaded,
        // there is nothing to tear down.
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
