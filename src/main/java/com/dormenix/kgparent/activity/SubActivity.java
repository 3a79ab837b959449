/*
 * Hosts one Cordova web page inside a native screen and bridges it to native features: image
 * picking and compression, video recording and cropping, uploads, location, Alipay and WeChat
 * payment, and several dialogs. The static starters pack a TurnPageEvent into the intent under
 * "config", and onCreate reads it back to build the title bar, tool buttons, pull-to-refresh and
 * the first URL. makeWebView writes a JSON cookie that carries user, child and media state before
 * the page runs, and it installs the WebView client. Native-to-page messages all go through
 * callWebFunction as {"call":..., "data":...} passed to module.postMessage. Several page requests
 * share mCallbackContext, so the most recent caller receives the result, and EventBus events from
 * other screens drive reloads, pushes and payment results.
 */
package com.dormenix.kgparent.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alipay.sdk.app.PayTask;
import com.aliyun.demo.crop.AliyunVideoCropActivity;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.aliyun.video.common.utils.MD5Utils;
import com.aliyun.video.common.utils.NetUtils;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.aliyun.video.common.utils.UriUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.ixvafen.imagepicker.view.CropImageView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.bean.ImageInfoBrowth;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.bean.WechatPayEntity;
import com.dormenix.kgparent.event.ClassDymicCounterChangeEvent;
import com.dormenix.kgparent.event.ClickPushEvent;
import com.dormenix.kgparent.event.ClosePageEvent;
import com.dormenix.kgparent.event.FinishEvent;
import com.dormenix.kgparent.event.InitViewEvent;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.event.PayResultEvent;
import com.dormenix.kgparent.event.PostMessageEvent;
import com.dormenix.kgparent.event.ReceivePushEvent;
import com.dormenix.kgparent.event.ShowImageEvent;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.fragment.CollectListDialog;
import com.dormenix.kgparent.fragment.CollectNewDialog;
import com.dormenix.kgparent.fragment.CountDownDialog;
import com.dormenix.kgparent.fragment.EditDialog;
import com.dormenix.kgparent.fragment.ImgViewDiaglog;
import com.dormenix.kgparent.fragment.VideoBrowserFragment;
import com.dormenix.kgparent.mvp.SubActivityView;
import com.dormenix.kgparent.utils.ActivityCollections;
import com.dormenix.kgparent.utils.AndroidBug5497Workaround;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.OnCollectFolderClickListener;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The screen implements EditDialog.OnSendClickListener, whose onSendClick answers showReply, and
 * SubActivityView, whose onTokenInvalid and onFail report errors back to the page's pending
 * callback.
 */
public class SubActivity extends BaseCordovaActivity implements EditDialog.OnSendClickListener, SubActivityView {

    /**
     * Links with this scheme are handed to the system dialer in shouldOverrideUrlLoading instead
     * of being loaded in the WebView.
     */
    private static final String TEL = "tel:";
    /**
     * This is the URL the screen was opened with, and it never changes. The page-kind checks in
     * onCreate, onPayResult and the cookie key use it, while onBackPressed checks the WebView's
     * current URL instead.
     */
    private String mUrl;
    private ImageView headPic;
    private TextView mTitleTV;
    private TextView mRightTV;
    private SwipeRefreshLayout loadAndRefreshView;
    private CordovaWebView cordovaWebView;
    private SystemWebView webView;
    /**
     * This is a click counter whose parity (chooseCount % 2) toggles the "choose" and "chooseNote"
     * text buttons between selecting and cancelling. resetButton bumps it to flip the parity back
     * after the page resets the mode.
     */
    private int chooseCount;
    /**
     * This is a click counter for the "batch" icon. Its parity becomes the flag sent to the page,
     * and onCreate resets it to 0.
     */
    private int batchCount;
    /**
     * This holds the time of the previous title tap, so that a second tap within 800 ms can be
     * detected as a double tap.
     */
    private long lastClickTime;
    /**
     * This is the pending page callback shared by openGallery, snapShopVideo, showReply and
     * onFail. A newer request overwrites an older one, so only the latest caller gets the result.
     */
    private CallbackContext mCallbackContext;
    /**
     * This is set after a WeChat pay request is sent. If the app resumes before onPayResult clears
     * it, onResume tells the page "cancelPay".
     */
    private boolean mOpenWX;
    /**
     * This is the request code for child SubActivity pages started by turnPage. Its RESULT_OK, set
     * by closePage with reload, makes this page reload.
     */
    private static final int SUB_TURN = 2;
    /**
     * This is the request code for the video crop/record screen. Its result is turned into a video
     * JSON for mCallbackContext in onActivityResult.
     */
    private static final int REQUEST_CROP = 1002;
    /**
     * This is true when the start URL ends in "feedback". Only such pages receive the
     * notification-enabled state in getNotify.
     */
    private boolean mFeedbackPage;
    /**
     * The cover upload thread in videoUpload writes this URL, and the result callback reads it
     * after the latch.
     */
    private String mVideoCover;
    /**
     * This is the callback waiting on a fresh location fix. getLocationInfo sets it, and the
     * listener in getLocation or a permission denial answers it.
     */
    private CallbackContext mLocationCallbackContext;
    /**
     * This counts location failures. Error code 12 shows the settings dialog only when at least
     * one failure happened earlier.
     */
    private int locationErrorCount;
    /**
     * While this is true, the back button sends webBackFunc to the page instead of closing the
     * screen. registerBack sets it and releaseBack clears it.
     */
    private boolean registerBack = false;
    private JSONObject webBackFunc;
    /**
     * This is the child passed by startActivity4Student. It is written into the cookie as the
     * "edit child" on every cookie build.
     */
    private UserInfo.Student mStudent;

    /**
     * Each overload fills a TurnPageEvent, defaulting to no title, no pull-down and no tool, and
     * ends in startActivity(Context, TurnPageEvent) or startActivitywithFlag.
     */
    public static void startActivity(Context context, String url) {
        startActivity(context, url, null);
    }

    public static void startActivity(Context context, String url, String title) {
        startActivity(context, url, title, false, false);
    }

    /**
     * This delegates with pullDown false, so the child page has refresh disabled.
     */
    public static void startActivity4Student(Context context, String url, String title, UserInfo.Student student) {
        startActivity4Student(context, url, title, false, student);
    }

    /**
     * This always adds one type-2 text button that calls the page function "send". The media list
     * goes under "media_info", where makeWebView reads it to mark the cookie as carrying media
     * (browthStep 1).
     */
    public static void startActivity(Context context, String url, String title, List<CookieInfo.MediaInfo> mediaList) {
        InitViewEvent.ToolsBean.ToolswayBean toolswayBean = new InitViewEvent.ToolsBean.ToolswayBean();
        toolswayBean.setFunc("send");
        toolswayBean.setText("发布");
        toolswayBean.setType(2);
        List<InitViewEvent.ToolsBean.ToolswayBean> toolsway = new ArrayList<>();
        toolsway.add(toolswayBean);
        InitViewEvent.ToolsBean bean = new InitViewEvent.ToolsBean();
        bean.setToolsway(toolsway);
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setPullDown(false);
        event.setTools(bean);
        Bundle args = new Bundle();
        args.putSerializable("config", event);
        args.putSerializable("media_info", (Serializable) mediaList);
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * This builds a single tool button from func, text and type, using text as both label and
     * icon. With newTask set, the intent gets FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * the context is not an Activity.
     */
    public static void startActivity(Context context, String url, String title, boolean pullDown, String func, String text, int type, boolean newTask) {
        InitViewEvent.ToolsBean.ToolswayBean toolswayBean = new InitViewEvent.ToolsBean.ToolswayBean();
        toolswayBean.setFunc(func);
        toolswayBean.setIcon(text);
        toolswayBean.setText(text);
        toolswayBean.setType(type);
        List<InitViewEvent.ToolsBean.ToolswayBean> toolsway = new ArrayList<>();
        toolsway.add(toolswayBean);
        InitViewEvent.ToolsBean bean = new InitViewEvent.ToolsBean();
        bean.setToolsway(toolsway);
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setPullDown(pullDown);
        event.setTools(bean);
        if (newTask) {
            startActivitywithFlag(context, event);
        } else {
            startActivity(context, event);
        }
    }

    /**
     * This is the same single-tool setup as the variant above, plus a header picture, and it
     * always starts in the caller's task.
     */
    public static void startActivity(Context context, String url, String title, boolean pullDown, String func, String text, int type, String headPic) {
        InitViewEvent.ToolsBean.ToolswayBean toolswayBean = new InitViewEvent.ToolsBean.ToolswayBean();
        toolswayBean.setFunc(func);
        toolswayBean.setIcon(text);
        toolswayBean.setText(text);
        toolswayBean.setType(type);
        List<InitViewEvent.ToolsBean.ToolswayBean> toolsway = new ArrayList<>();
        toolsway.add(toolswayBean);
        InitViewEvent.ToolsBean bean = new InitViewEvent.ToolsBean();
        bean.setToolsway(toolsway);
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setHeadPic(headPic);
        event.setPullDown(pullDown);
        event.setTools(bean);
        startActivity(context, event);
    }

    /**
     * This carries a header picture but no tool buttons.
     */
    public static void startActivity(Context context, String url, String title, boolean pullDown, String headPic) {
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setHeadPic(headPic);
        event.setPullDown(pullDown);
        startActivity(context, event);
    }

    /**
     * This has no tools and no header picture. newTask selects the flagged start for callers that
     * have no Activity context.
     */
    public static void startActivity(Context context, String url, String title, boolean pullDown, boolean newTask) {
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setPullDown(pullDown);
        if (newTask) {
            startActivitywithFlag(context, event);
        } else {
            startActivity(context, event);
        }
    }

    /**
     * This is the student variant. The student rides inside the event and ends up in mStudent and
     * the cookie's edit child.
     */
    public static void startActivity4Student(Context context, String url, String title, boolean pullDown, UserInfo.Student student) {
        TurnPageEvent event = new TurnPageEvent();
        event.setUrl(url);
        event.setTitle(title);
        event.setPullDown(pullDown);
        event.setStudent(student);
        startActivity(context, event);
    }

    /**
     * This is the common exit of the starters. The event is stored as a Serializable under
     * "config", the key onCreate casts back to InitViewEvent.
     */
    public static void startActivity(Context context, TurnPageEvent event) {
        Bundle argg = new Bundle();
        argg.putSerializable("config", event);
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtras(argg);
        context.startActivity(intent);
    }

    /**
     * This is identical to startActivity(Context, TurnPageEvent) except for
     * FLAG_ACTIVITY_NEW_TASK, which lets application or service contexts start the page.
     */
    public static void startActivitywithFlag(Context context, TurnPageEvent event) {
        Bundle argg = new Bundle();
        argg.putSerializable("config", event);
        Intent intent = new Intent(context, SubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(argg);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen registers in ActivityCollections so that closePage with a step above 1 can
        // finish several stacked pages at once. onDestroy removes it.
        ActivityCollections.getInstance().addActivity(this);
        setContentView(R.layout.activity_sub);
        // On API 23 and later the status bar gets dark icons (light status bar), and the layout
        // always extends under the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The screen registers for its @Subscribe handlers here, and onDestroy unregisters before
        // teardown. Events posted while the screen is alive reach every open SubActivity.
        EventBus.getDefault().register(this);
        mTitleTV = findViewById(R.id.title_tv);
        headPic = findViewById(R.id.head_iv);
        loadAndRefreshView = findViewById(R.id.srl);
        webView = findViewById(R.id.web);
        // The intent must carry "config", because a missing extra makes event null and fails on
        // the next line. getUrl must also be non-null for the endsWith calls below.
        InitViewEvent event = (InitViewEvent) getIntent().getSerializableExtra("config");
        mStudent = event.getStudent();
        mUrl = event.getUrl();
        mFeedbackPage = mUrl.endsWith("feedback");
        // An empty header picture hides the avatar. "default" shows the bundled head. Any other
        // value is a remote image, loaded at 60x60 and cut to a circle of radius 30 by a
        // processing query appended to the URL.
        if (TextUtils.isEmpty(event.getHeadPic())) {
            headPic.setVisibility(View.GONE);
        } else {
            headPic.setVisibility(View.VISIBLE);
            if (TextUtils.equals("default", event.getHeadPic())) {
                headPic.setImageResource(R.drawable.default_user_head);
            } else {
                // The processing query syntax depends on the storage host: x-image-process for
                // URLs containing that host name, and x-oss-process otherwise. Both fall back to
                // the default head on error.
                if (event.getHeadPic().contains("myhuaweicloud.com")) {
                    ImageLoadUtil.displayWithError(this, headPic, event.getHeadPic() + "?x-image-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                } else {
                    ImageLoadUtil.displayWithError(this, headPic, event.getHeadPic() + "?x-oss-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                }
            }
        }
        mTitleTV.setText(event.getTitle());
        // Only list-style pages get the title double-tap, which scrolls the WebView back to the
        // top.
        if (mUrl.contains("classDynamic") || mUrl.endsWith("schoolNotice") || mUrl.endsWith("classNotice") || mUrl.endsWith("childTask")) {
            mTitleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // For example, taps at 1000 ms and 1600 ms differ by 600 (< 800), so the page
                    // scrolls to 0,0. A tap at 2500 ms is then 900 after the last one, so nothing
                    // happens. The time is recorded on every tap.
                    if (currentTimeMillis - lastClickTime < 800) {
                        webView.scrollTo(0, 0);
                    }
                    lastClickTime = currentTimeMillis;
                }
            });
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView iv = findViewById(R.id.right_iv);
        mRightTV = findViewById(R.id.right_tv);
        // Type 1 tools use the icon button on the right and type 2 use the text button. Each has
        // one view, so if several tools share a type, the last one's image and listener win.
        InitViewEvent.ToolsBean tools = event.getTools();
        if (tools != null) {
            List<InitViewEvent.ToolsBean.ToolswayBean> toolsway = tools.getToolsway();
            if (toolsway != null && toolsway.size() > 0) {
                for (InitViewEvent.ToolsBean.ToolswayBean toolswayBean : toolsway) {
                    if (toolswayBean.getType() == 1) {
                        iv.setVisibility(View.VISIBLE);
                        // The icon is picked from a fixed set of function names, and any unknown
                        // function gets the generic "more" icon.
                        if (TextUtils.equals("shuttleHelp", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_question);
                        } else if (TextUtils.equals("toReplyList", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_news);
                        } else if (TextUtils.equals("chooseNotice", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_exchange);
                        } else if (TextUtils.equals("rideRecords", toolswayBean.getFunc()) || TextUtils.equals("aiHistory", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_ride_his);
                        } else if (TextUtils.equals("callPickAdd", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_add);
                        } else if (TextUtils.equals("msgSetting", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.icon_settings);
                        } else if (TextUtils.equals("batch", toolswayBean.getFunc())) {
                            iv.setImageResource(R.drawable.ic_select_all);
                        } else {
                            iv.setImageResource(R.drawable.ic_more);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For "batch", the flag alternates starting at 1: the first click
                                // sends {"flag":1}, the second {"flag":0}, the third {"flag":1}.
                                if (TextUtils.equals("batch", toolswayBean.getFunc())) {
                                    batchCount++;
                                    int flag = batchCount % 2;
                                    callWebFunction(toolswayBean.getFunc(), "{\"flag\":" + flag + "}");
                                } else {
                                    callWebFunction(toolswayBean.getFunc());
                                }
                            }
                        });
                    } else if (toolswayBean.getType() == 2) {
                        // The captured text is the configured label, not the current label. The
                        // choose branches below compare against it to detect a button that starts
                        // in the cancel state.
                        mRightTV.setVisibility(View.VISIBLE);
                        String text = toolswayBean.getText();
                        mRightTV.setText(text);
                        mRightTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.equals(toolswayBean.getFunc(), "choose")) {
                                    // If the button was configured with the cancel label "取消", the
                                    // counter is pre-bumped once, so the first click gives
                                    // chooseCount 2 and flag 0, restoring the choose label. A
                                    // normal label gives chooseCount 1 and flag 1, showing cancel.
                                    if (TextUtils.equals(text, "取消") && chooseCount == 0) {
                                        chooseCount++;
                                    }
                                    chooseCount++;
                                    int flag = chooseCount % 2;
                                    if (flag == 1) {
                                        ((TextView) v).setText(R.string.cancel);
                                    } else {
                                        ((TextView) v).setText(R.string.chroose);
                                    }
                                    // The flag goes to the page as the string "0" or "1" under
                                    // "data".
                                    callWebFunction(toolswayBean.getFunc(), String.valueOf(flag));
                                } else if (TextUtils.equals(toolswayBean.getFunc(), "chooseNote")) {
                                    if (TextUtils.equals(text, "取消") && chooseCount == 0) {
                                        chooseCount++;
                                    }
                                    chooseCount++;
                                    int flag = chooseCount % 2;
                                    if (flag == 1) {
                                        ((TextView) v).setText(R.string.cancel);
                                    } else {
                                        ((TextView) v).setText(R.string.manager);
                                    }
                                    callWebFunction(toolswayBean.getFunc(), String.valueOf(flag));
                                } else {
                                    callWebFunction(toolswayBean.getFunc());
                                }
                            }
                        });
                    }
                }
            }
        }
        // Pull-to-refresh is usable only when the config asked for it. The spinner is still shown
        // at once as a loading indicator, and onPageFinished clears it.
        loadAndRefreshView.setEnabled(event.isPullDown());
        loadAndRefreshView.setRefreshing(true);
        loadAndRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe does not reload the WebView. It asks the page to refresh itself, and the
                // page ends the spinner through endPullDown.
                callWebFunction("pullDown");
            }
        });
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        String userAgent = webView.getSettings().getUserAgentString();
        // The ";dormenix" suffix added to the user agent lets the page's code detect that it runs
        // inside this app.
        webView.getSettings().setUserAgentString(userAgent + ";dormenix");
        webView.getSettings().setUseWideViewPort(true);
        // The URL is loaded after the title, tools and settings are in place, and it loads the raw
        // event URL, the same value stored in mUrl.
        loadUrl(event.getUrl());
        batchCount = 0;
        // AndroidBug5497Workaround is applied only to pages whose URL contains "myBaby" or
        // "making".
        if (mUrl.contains("myBaby") || mUrl.contains("making")) {
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    /**
     * This opens the single-image picker for the page. openFrom 0 turns on square cropping, and
     * any other value skips it. The result comes back in onActivityResult under request code 100
     * and is answered on callbackContext after compression.
     */
    public void openGallery(final int openFrom, CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
        ImagePicker imagePicker = ImagePicker.getInstance();
        //显示相机选项
        imagePicker.setShowCamera(true);
        //是否需要裁剪 必须先设置下面的参数
        imagePicker.setCrop(openFrom == 0);
        //设置是否按矩形区域保存
        imagePicker.setSaveRectangle(true);
        //设置最多几张图片
        imagePicker.setSelectLimit(1);
        //设置裁剪框的形状【圆形】【矩形】
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The crop box is three quarters of the screen width, square. For example, 1080 px gives
        // 1080 / 4 = 270, times 3 = 810, with integer division taken first.
        int width = ScreenUtils.getWidth(this) / 4 * 3;
        //剪裁框的宽度和高度
        imagePicker.setFocusWidth(width);
        imagePicker.setFocusHeight(width);
        //保存文件的宽度和高度
        imagePicker.setOutPutX(width);
        imagePicker.setOutPutY(width);
        imagePicker.setMultiMode(false);
        imagePicker.setUpLoadFace(true);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before notifying, so "cancelPay" is sent at most once per pay
        // attempt.
        if (mOpenWX) {
            mOpenWX = false;
            callWebFunction("cancelPay");
        }
        if (cordovaWebView != null) {
            cordovaWebView.handleResume(true);
        }
        // The notification state is re-sent on every resume, because the user may have changed it
        // in system settings while away.
        getNotify();
    }

    /**
     * This sends "notifyDisable" with "1" when notifications are enabled and "0" when they are
     * not. It runs only if the Constants switch is on and this is the feedback page.
     */
    public void getNotify() {
        if (Constants.SHOW_NOTI_SWITCH) {
            if (mFeedbackPage) {
                callWebFunction("notifyDisable", NotificationManagerCompat.from(this).areNotificationsEnabled() ? "1" : "0");
            }
        }
    }

    /**
     * The page calls this to leave choose mode. It bumps chooseCount so the next click's parity
     * starts over, tells the page flag 0, and sets the given label.
     */
    public void resetButton(String text, String func) {
        chooseCount++;
        callWebFunction(func, String.valueOf(0));
        mRightTV.setText(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        // Like changes from elsewhere are forwarded as {"position":n,"type":liked}. For example,
        // position 3 liked 1 gives {"position":3,"type":1}.
        callWebFunction("reloadLiked", "{\"position\":" + event.getPosition() + ",\"type\":" + event.getLiked() + "}");
    }

    @Override
    protected CordovaWebView makeWebView() {
        // The engine wraps the SystemWebView found in onCreate, so onCreate must assign webView
        // before the base class asks for the web view.
        CordovaWebViewEngine engine = new SystemWebViewEngine(webView, preferences);
        cordovaWebView = new CordovaWebViewImpl(engine);
        // The media list exists only when the screen was opened through the media starter. It
        // decides whether the cookie marks a growth-record step with media.
        List<CookieInfo.MediaInfo> mediaList = (List<CookieInfo.MediaInfo>) getIntent().getSerializableExtra("media_info");
        ICordovaCookieManager cookieManager = cordovaWebView.getCookieManager();
        String cookieJson = PreferenceUtil.getCookieInfoJson();
        // With no saved cookie, a new one is built from stored user data and persisted. If the
        // student list is also empty, no cookie is set at all.
        if (TextUtils.isEmpty(cookieJson)) {
            // 第一次使用 存cookie
            String studentJson = PreferenceUtil.getStudentsJsonStr();
            if (!TextUtils.isEmpty(studentJson)) {
                List<UserInfo.Student> students = JSON.parseArray(studentJson, UserInfo.Student.class);
                CookieInfo cookieInfo = new CookieInfo();
                // If media is present, browthStep becomes 1 and sourceType follows the first item:
                // 1 when it has a video path, 0 for images. Without media those fields keep the
                // CookieInfo defaults.
                if (mediaList != null && mediaList.size() > 0) {
                    cookieInfo.setMeadiasList(mediaList);
                    CookieInfo.MediaInfo mediaInfo = mediaList.get(0);
                    cookieInfo.setBrowthStep(1);
                    if (mediaInfo != null) {
                        if (TextUtils.isEmpty(mediaInfo.getVideoPath())) {
                            cookieInfo.setSourceType(0);
                        } else {
                            cookieInfo.setSourceType(1);
                        }
                    }
                }
                cookieInfo.setDeviceId(PushServiceFactory.getCloudPushService().getDeviceId());
                cookieInfo.setUserActk(PreferenceUtil.getAccessToken());
                cookieInfo.setAccountBase("https://account-api.kgparent.example/account/");
                cookieInfo.setApiBase("https://app-api.kgparent.example/edus/");
                cookieInfo.setShareUrl("http://manager-api.kgparent.example/");
                cookieInfo.setUploadApi("https://file.kgparent.example/file/");
                cookieInfo.setWifi(NetUtils.isWifiConnected(this));
                UserInfo.Student userChild = null;
                // The current child is matched by id against the stored student list. If none
                // matches, userChild stays null and is still written, because WriteMapNullValue
                // keeps null fields.
                for (UserInfo.Student student : students) {
                    if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), student.getId())) {
                        userChild = student;
                        break;
                    }
                }
                cookieInfo.setUserChild(userChild);
                cookieInfo.setEditChild(mStudent);
                UserInfo.Parent userParent = new UserInfo.Parent();
                userParent.setHeadImage(PreferenceUtil.getUserHeadImg());
                userParent.setName(PreferenceUtil.getUserName());
                userParent.setId(PreferenceUtil.getUserId());
                userParent.setPhoneNumber(PreferenceUtil.getUserPhone());
                userParent.setNickName(PreferenceUtil.getUserNickName());
                cookieInfo.setUserParent(userParent);
                // DisableCircularReferenceDetect writes repeated objects in full rather than as
                // fastjson "$ref" references, so the page receives plain JSON. The whole JSON
                // string becomes the cookie value for mUrl.
                cookieJson = JSON.toJSONString(cookieInfo,
                        SerializerFeature.DisableCircularReferenceDetect,
                        SerializerFeature.WriteMapNullValue);
                // Only this first-run branch persists the cookie. The branches below adjust it per
                // page without saving.
                PreferenceUtil.setCookieInfoJson(cookieJson);
                cookieManager.setCookie(mUrl, cookieJson);
            }
        } else {
            // An existing cookie is reused, and only the wifi state and the per-page media and
            // edit-child fields are refreshed.
            CookieInfo cookieInfo = JSON.parseObject(cookieJson, CookieInfo.class);
            cookieInfo.setWifi(NetUtils.isWifiConnected(this));
            // Without media, the media fields are reset (no list, step 0, source 0), so a page
            // opened without media never sees a previous page's media. Only this branch refreshes
            // the edit child.
            if (mediaList == null || mediaList.size() == 0) {
                cookieInfo.setMeadiasList(null);
                cookieInfo.setBrowthStep(0);
                cookieInfo.setSourceType(0);
                cookieInfo.setEditChild(mStudent);
                cookieJson = JSON.toJSONString(cookieInfo,
                        SerializerFeature.DisableCircularReferenceDetect,
                        SerializerFeature.WriteMapNullValue);
                cookieManager.setCookie(mUrl, cookieJson);
            } else {
                // With media, it is the same marking as the first-run branch: step 1, and source
                // type by whether the first item has a video.
                cookieInfo.setMeadiasList(mediaList);
                CookieInfo.MediaInfo mediaInfo = mediaList.get(0);
                cookieInfo.setBrowthStep(1);
                if (mediaInfo != null) {
                    if (TextUtils.isEmpty(mediaInfo.getVideoPath())) {
                        cookieInfo.setSourceType(0);
                    } else {
                        cookieInfo.setSourceType(1);
                    }
                }
                cookieJson = JSON.toJSONString(cookieInfo,
                        SerializerFeature.DisableCircularReferenceDetect,
                        SerializerFeature.WriteMapNullValue);
                cookieManager.setCookie(mUrl, cookieJson);
            }
        }
        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "tel:" open in the system. Returning false for everything
                // else lets the WebView load it itself.
                if (url.startsWith(TEL)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any TLS certificate error cancels the load rather than proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only http(s) page finishes stop the refresh spinner, and other schemes leave it
                // to endPullDown. The null check covers finishes that arrive after onDestroy has
                // cleared the view.
                if (url.startsWith("http")) {
                    if (loadAndRefreshView == null) {
                        return;
                    }
                    loadAndRefreshView.setRefreshing(false);
                }
            }
        });
        return cordovaWebView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A child page closed with reload (closePage sets RESULT_OK) makes this page reload, and a
        // plain close does not.
        if (requestCode == SUB_TURN) {
            if (resultCode == RESULT_OK) {
                webView.reload();
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK && intent != null) {
                // The crop screen reports one of two result types that carry the file path under
                // different extras. Any other type leaves path null and fails the callback with
                // 100.
                int resultType = intent.getIntExtra("result_type", 0);
                String path = null;
                switch (resultType) {
                    case 4001:
                        path = intent.getStringExtra("crop_path");
                        break;
                    case 4002:
                        path = intent.getStringExtra("output_path");
                        break;
                }
                if (path == null) {
                    if (mCallbackContext != null) {
                        mCallbackContext.error(100);
                    }
                } else {
                    // The position is read from the last known fix, which snapShopVideo's
                    // getLocationInfo call may have refreshed. With no client or no fix, both
                    // coordinates stay 0.
                    double latitude = 0, longitude = 0;
                    if (KinderGartenApplication.getInstance().getmLocationClient() != null) {
                        AMapLocation lastKnownLocation = KinderGartenApplication.getInstance().getmLocationClient().getLastKnownLocation();
                        if (lastKnownLocation != null) {
                            latitude = lastKnownLocation.getLatitude();
                            longitude = lastKnownLocation.getLongitude();
                        }
                    }
                    // The thumbnail helper returns "path,width,height". For example,
                    // "/c/t.jpg,720,1280" gives path and thumbPath "/c/t.jpg", width "720" and
                    // height "1280". An empty result leaves those keys out.
                    String thumb = FileUtils.getVideoThumbnailWithWH(path);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("videoPath", path);
                        if (!TextUtils.isEmpty(thumb)) {
                            String[] split = thumb.split(",");
                            String thumbPath = split[0];
                            data.put("path", thumbPath);
                            data.put("thumbPath", thumbPath);
                            data.put("width", split[1]);
                            data.put("height", split[2]);
                        }
                        // A coordinate that is exactly 0 is sent as an empty string rather than
                        // "0.0". takeTime is the current time in milliseconds.
                        data.put("latitude", String.valueOf(latitude == 0 ? "" : latitude));
                        data.put("longitude", String.valueOf(longitude == 0 ? "" : longitude));
                        data.put("takeTime", String.valueOf(System.currentTimeMillis()));
                        if (mCallbackContext != null) {
                            mCallbackContext.success(data);
                        }
                    } catch (Exception e) {
                        if (mCallbackContext != null) {
                            mCallbackContext.error(100);
                        }
                    }
                }

            }
        } else if (requestCode == 100) {
            // The picker answers in two ways: a list of items, of which only the first is used, or
            // RESULT_OK with a single "image_path" extra, where the path doubles as the thumbnail.
            // Anything else, including a cancel, fails the callback with 100.
            if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (images == null || images.size() == 0) {
                    if (mCallbackContext != null) {
                        mCallbackContext.error(100);
                    }
                    return;
                }
                ImageItem item = images.get(0);
                compressImage(item);
            } else if (resultCode == RESULT_OK) {
                String path = intent.getStringExtra("image_path");
                ImageItem item = new ImageItem();
                item.setPath(path);
                item.setThumbPath(path);
                compressImage(item);
            } else {
                if (mCallbackContext != null) {
                    mCallbackContext.error(100);
                }
            }

        }
    }

    /**
     * This compresses the picked image with Luban and answers mCallbackContext with
     * {"images":[{"path":compressed,"thumbPath":original thumb}]}. An empty path or a compression
     * error gives error 100.
     */
    private void compressImage(ImageItem item) {
        if (TextUtils.isEmpty(item.getPath())) {
            if (mCallbackContext != null) {
                mCallbackContext.error(100);
            }
            return;
        }
        Luban.with(getApplicationContext())
            .load(item.getPath())
            .setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    try {
                        JSONObject object = new JSONObject();
                        JSONArray imgJson = new JSONArray();
                        // The path is the compressed file, while thumbPath stays the picker's
                        // thumbnail, so the page gets both.
                        object.put("path", file.getPath());
                        object.put("thumbPath", item.getThumbPath());
                        imgJson.put(object);
                        JSONObject imgsObj = new JSONObject();
                        imgsObj.put("images", imgJson);
                        if (mCallbackContext != null) {
                            mCallbackContext.success(imgsObj);
                        }
                    } catch (Exception e) {
                        if (mCallbackContext != null) {
                            mCallbackContext.error(100);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // 当压缩过程出现问题时调用
                    if (mCallbackContext != null) {
                        mCallbackContext.error(100);
                    }
                }
            }).launch();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePush(ReceivePushEvent event) {
        // The message centre refreshes for pushes about the current child and for pushes that name
        // no child.
        if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), event.getMsgBody().getStudentId()) || TextUtils.isEmpty(event.getMsgBody().getStudentId())) {
            callWebFunction("refreshMsgCenter");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        // Clearing the flag first stops onResume from sending a second "cancelPay" for the same
        // attempt.
        mOpenWX = false;
        if (event.isPaySuccess()) {
            // Payment pages, whose start URL ends in "pay" or "payMethod", are told the outcome.
            // Other pages that triggered a payment show the CountDownDialog on success instead.
            if (mUrl != null && (mUrl.endsWith("pay") || mUrl.endsWith("payMethod"))) {
                callWebFunction("paySuccess");
            } else {
                CountDownDialog viewDialog = new CountDownDialog();
                viewDialog.show(getSupportFragmentManager(), null);
            }
        } else {
            if (mUrl != null && (mUrl.endsWith("pay") || mUrl.endsWith("payMethod"))) {
                callWebFunction("cancelPay");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            // Plugins are paused only if the CordovaWebView exists. The false argument is passed
            // as is to Cordova's handlePause.
            cordovaWebView.handlePause(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPush(ClickPushEvent event) {
        // A tap on a push notification closes this page through the normal back path, including
        // any page-registered back handler.
        onBackPressed();
    }

    public CordovaInterface getCordovaInterface() {
        // This exposes the base class's Cordova interface to code that holds only this activity.
        return cordovaInterface;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cordovaWebView != null) {
            // onStart and onStop forward to Cordova only when makeWebView has created the web
            // view.
            cordovaWebView.handleStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cordovaWebView != null) {
            cordovaWebView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        ActivityCollections.getInstance().removeActivity(this);
        // Unregistering first stops EventBus handlers from calling into a screen that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        if (cordovaWebView != null) {
            // History, cache and cookies are cleared for this WebView. The cookie JSON stays saved
            // in preferences for the next page.
            cordovaWebView.clearHistory();
            cordovaWebView.clearCache();
            cordovaWebView.getCookieManager().clearCookies();
        }
        super.onDestroy();
        if (webView != null) {
            // After super.onDestroy, the WebView is detached and the view fields are nulled.
            // Delayed work that checks them (startPullDown, endPullDown, onPageFinished,
            // onLoginSuccess) then becomes a no-op.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView = null;
        }
        mTitleTV = null;
        headPic = null;
        loadAndRefreshView = null;
        cordovaWebView = null;
    }

    /**
     * This opens another SubActivity for a result under SUB_TURN, so that its closePage can ask
     * this page to reload.
     */
    public void turnPage(TurnPageEvent event) {
        Bundle argg = new Bundle();
        argg.putSerializable("config", event);
        turnForResult(SubActivity.class, SUB_TURN, argg);
    }

    /**
     * The result is set before finishing. Reload maps to RESULT_OK, which the parent's
     * onActivityResult turns into webView.reload().
     */
    public void closePage(ClosePageEvent event) {
        if (event.isReload()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Step 1 closes only this page. A larger step hands the count and the reload flag to
        // ActivityCollections to finish that many registered pages.
        if (event.getStep() == 1) {
            finish();
        } else {
            ActivityCollections.getInstance().finishActivity(event.getStep(), event.isReload());
        }
    }

    /**
     * After this, back presses send {"call":"back"} to the page until releaseBack runs.
     */
    public void registerBack() {
        registerBack = true;
        webBackFunc = new JSONObject();
        try {
            webBackFunc.put("call", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void releaseBack() {
        registerBack = false;
    }

    /**
     * The page may call this from a non-UI thread, so the spinner change is posted to the UI
     * thread. The view may already be cleared by onDestroy.
     */
    public void startPullDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadAndRefreshView == null) {
                    return;
                }
                loadAndRefreshView.setRefreshing(true);
            }
        });
    }

    /**
     * The page ends a refresh it handled itself, such as one started by the "pullDown" call.
     */
    public void endPullDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadAndRefreshView == null) {
                    return;
                }
                loadAndRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * This sends a WeChat pay request built from the server's order fields. It stops with a toast
     * if WeChat is missing or reports a support level below the fixed minimum. mOpenWX is set only
     * after the request is sent.
     */
    public void openWxPay(WechatPayEntity entity) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, entity.getAppid());
        // 将该app注册到微信
        msgApi.registerApp(entity.getAppid());
        if (!msgApi.isWXAppInstalled()) {
            ToastUtils.show(this, "请安装微信");
            return;
        }

        // getWXAppSupportAPI returns the installed WeChat's supported API level. It is compared
        // against the minimum needed for payment.
        int wxSdkVersion = msgApi.getWXAppSupportAPI();
        if (wxSdkVersion < 0x22000001) {
            ToastUtils.show(this, "请将您的微信升级到最新版本");
            return;
        }
        PayReq req = new PayReq();
        req.appId = entity.getAppid();
        req.nonceStr = entity.getNoncestr();
        req.packageValue = entity.getPackageValue();
        req.partnerId = entity.getPartnerid();
        req.prepayId = entity.getPrepayid();
        req.timeStamp = entity.getTimestamp();
        req.sign = entity.getSign();
        msgApi.sendReq(req);
        mOpenWX = true;
    }

    /**
     * The page changes the title and avatar after load, using the same empty, "default" and
     * remote-image rules as onCreate, and this runs on the UI thread.
     */
    public void updateTitle(String title, String headPicUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(headPicUrl)) {
                    headPic.setVisibility(View.GONE);
                } else {
                    headPic.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("default", headPicUrl)) {
                        headPic.setImageResource(R.drawable.default_user_head);
                    } else {
                        if (headPicUrl.contains("myhuaweicloud.com")) {
                            ImageLoadUtil.displayWithError(SubActivity.this, headPic, headPicUrl + "?x-image-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                        } else {
                            ImageLoadUtil.displayWithError(SubActivity.this, headPic, headPicUrl + "?x-oss-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                        }
                    }
                }
                mTitleTV.setText(title);
            }
        });
    }

    /**
     * This records or picks a video for the page. It stores the callback, refreshes the location
     * in the background for onActivityResult's coordinates, and opens the crop screen once
     * storage, camera and audio permissions are granted.
     */
    public void snapShopVideo(final boolean useSystem, CallbackContext callBack) {
        mCallbackContext = callBack;
        getLocationInfo(null);
        // On permission denial, the callback is never answered. A quick (permanent) denial also
        // opens the app's settings.
        if (XXPermissions.isHasPermission(this, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA, Permission.RECORD_AUDIO)) {
            startCropVideo(useSystem);
        } else {
            XXPermissions.with(this).permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA, Permission.RECORD_AUDIO).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    startCropVideo(useSystem);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (quick) {
                        ToastUtils.show(SubActivity.this, "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(SubActivity.this);
                    } else {
                        ToastUtils.show(SubActivity.this, "获取权限失败");
                    }
                }
            });
        }
    }

    private void startCropVideo(boolean useSystem) {
        // The clip is limited to 3 to 15 seconds (3 * 1000 and 15 * 1000 ms), at 25 fps, HD
        // quality, starting on the back camera with the flash off.
        AliyunSnapVideoParam cropParam = new AliyunSnapVideoParam.Builder()
            .setFrameRate(25)
            .setGop(5)
            .setCropMode(VideoDisplayMode.SCALE)
            .setVideoQuality(VideoQuality.HD)
            .setResolutionMode(3)
            .setRatioMode(0)
            .setSortMode(0)
            .setCropUseGPU(false)
            .setRecordMode(2)
            .setBeautyLevel(80)
            .setBeautyStatus(false)
            .setCameraType(CameraType.BACK)
            .setFlashType(FlashType.OFF)
            .setMaxDuration(15 * 1000)
            .setMinDuration(3 * 1000)
            .setNeedClip(true)
            .build();
        // useSystem is passed through to the crop screen unchanged. The result arrives in
        // onActivityResult under REQUEST_CROP.
        AliyunVideoCropActivity.startCropForResult(this, REQUEST_CROP, cropParam, useSystem);
    }

    public void showImages(ShowImageEvent event) {
        // The image list is copied into a new ArrayList before it is handed to the dialog.
        ImgViewDiaglog viewDiaglog = ImgViewDiaglog.getInstance(new ArrayList<>(event.getImages()), event.getContent(), event.getIndex(), false, event.isCollection());
        viewDiaglog.show(getSupportFragmentManager(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostMessageEvent event) {
        String call = event.getCall();
        String data = event.getData();
        // A message with no data is sent with only "call", so the page sees no "data" key.
        if (data == null) {
            callWebFunction(call);
        } else {
            callWebFunction(call, data);
        }
    }

    /**
     * This Handler is created on the UI thread, so doPay's background result is handled here.
     * Message 1 carries the Alipay result map and is turned into a PayResultEvent that onPayResult
     * receives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only resultStatus "9000" counts as success, and every other status,
                    // including a cancel, posts a failure.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        EventBus.getDefault().post(new PayResultEvent(true));
                    } else {
                        EventBus.getDefault().post(new PayResultEvent(false));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // While the page has registered a back handler, back never closes the screen. The page
        // decides and can call closePage itself.
        if (registerBack) {
            callWebFunction(webBackFunc);
        } else {
            if (cordovaWebView != null) {
                // Leaving the note editor asks for confirmation first. Confirming clears the
                // page's note cache and finishes, and dismissing keeps the page open.
                if (cordovaWebView.getUrl() != null && cordovaWebView.getUrl().contains("addNotes")) {
                    AlertDialog dialog = AlertDialog.getInstance("退出本次编辑？", "已添加的内容将会被清空哦~", "确认退出", "再想想");
                    dialog.setOkClickListener(new AlertDialog.OKClickListener() {
                        @Override
                        public void okClick() {
                            callWebFunction("ALYClearNoteCache");
                            SubActivity.this.finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), null);
                    return;
                } else if (TextUtils.equals("file:///android_asset/www/pages/index/index.html#/add", cordovaWebView.getUrl())) {
                    // These URL checks compare the WebView's current URL, which may differ from
                    // mUrl after in-page navigation.
                    callWebFunction("clearStorage");
                } else if (cordovaWebView.getUrl() != null && cordovaWebView.getUrl().startsWith("file:///android_asset/www/pages/index/index.html#/classDynamic")) {
                    MelririaHook.setData("XY_10000_005_01");
                } else if (TextUtils.equals("file:///android_asset/www/pages/index/index.html#/family", cordovaWebView.getUrl()) ||
                    TextUtils.equals("file:///android_asset/www/pages/index/index.html#/familyCard", cordovaWebView.getUrl()) ||
                    TextUtils.equals("file:///android_asset/www/pages/index/index.html#/AiComputed", cordovaWebView.getUrl()) ||
                    TextUtils.equals("file:///android_asset/www/pages/index/index.html#/AiPlay", cordovaWebView.getUrl())) {
                    // Leaving these family and AI pages posts FinishEvent, which every open
                    // SubActivity handles by finishing, this one included.
                    EventBus.getDefault().post(new FinishEvent(true));
                }
            }
            // Every branch except the note editor falls through to the normal back behaviour.
            super.onBackPressed();
        }
    }

    /**
     * The page receives the JSON object as written, as in registerBack's {"call":"back"}.
     */
    public void callWebFunction(final JSONObject func) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:module.postMessage(" + func + ");");
            }
        });

    }

    /**
     * This wraps a bare function name as {"call":func}. It is posted to the UI thread because
     * WebView.loadUrl must be called there, and the page's module.postMessage dispatches on
     * "call".
     */
    public void callWebFunction(final String func) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("call", func);
                    webView.loadUrl("javascript:module.postMessage(" + object + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * data is stored as a JSON string, so {"flag":1} arrives as the string "{\"flag\":1}" under
     * "data" and the page must parse it again.
     */
    public void callWebFunction(final String func, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("call", func);
                    object.put("data", data);
                    webView.loadUrl("javascript:module.postMessage(" + object + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Load errors are not reported to the page or the user.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    /**
     * This uploads the listed images to the OBS bucket on a background thread and then answers on
     * the UI thread with an array of "index_" + OBS_URL + key strings, in input order. The first
     * failed upload reports error 100 and stops with no success.
     */
    public void imageUploader(final JSONArray imgPaths, final String ossKey, final CallbackContext callbackContext) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final JSONArray imgJsonArr = new JSONArray();
                for (int i = 0, length = imgPaths.length(); i < length; i++) {
                    String imgUrl = imgPaths.optString(i);
                    String obsImgUrl;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imgUrl.startsWith("content://")) {
                        obsImgUrl = ossKey + System.currentTimeMillis() + imgUrl.substring(imgUrl.lastIndexOf("/"));
                    } else {
                        obsImgUrl = ossKey + System.currentTimeMillis() + imgUrl.substring(imgUrl.lastIndexOf("."));
                    }
                    // The index prefix lets the page match results to inputs. For example, the
                    // third path yields "2_" + OBS_URL + key.
                    imgJsonArr.put(i + "_" + Constants.OBS_URL + obsImgUrl);
                    try {
                        // On Android 10+, content URIs are first copied into the cache under an
                        // MD5-of-URI name, so a repeated URI reuses the existing copy instead of
                        // copying again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imgUrl.startsWith("content://")) {
                            String filePath = com.aliyun.svideo.base.Constants.SDCardConstants.getCacheDir(SubActivity.this) + File.separator + MD5Utils.getMD5(imgUrl);
                            File file = new File(filePath);
                            if (!file.exists()) {
                                UriUtils.copyFileToDir(SubActivity.this, imgUrl, filePath);
                            }
                            KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, obsImgUrl, file);
                        } else {
                            KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, obsImgUrl, new File(imgUrl));
                        }
                    } catch (Exception e) {
                        if (callbackContext != null) {
                            callbackContext.error(100);
                        }
                        return;
                    }
                }
                // Success is delivered on the UI thread and is dropped if the screen is finishing.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (callbackContext != null) {
                            callbackContext.success(imgJsonArr);
                        }
                    }
                });
            }
        });
    }

    /**
     * This is the growth-record variant. Entries whose path already starts with "http" are kept as
     * is and come first in the result, and local ones are uploaded afterwards and appended as full
     * objects with their path replaced by OBS_URL + key.
     */
    public void imageUploader4Browth(final JSONArray imgPaths, final String ossKey, final CallbackContext callbackContext) {
        try {
            final JSONArray imgJsonArr = new JSONArray();
            // Parsing and the split run on the calling thread, so a malformed array lands in the
            // outer catch as error 100.
            List<ImageInfoBrowth> browths = JSON.parseArray(imgPaths.toString(), ImageInfoBrowth.class);
            final List<ImageInfoBrowth> list = new ArrayList<>();
            for (ImageInfoBrowth browth : browths) {
                if (browth.getPath().startsWith("http")) {
                    imgJsonArr.put(new JSONObject(JSON.toJSONString(browth)));
                } else {
                    list.add(browth);
                }
            }
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    for (ImageInfoBrowth bth : list) {
                        String imgUrl = bth.getPath();
                        String key;
                        // Unlike imageUploader, the Android version alone picks the suffix. Below
                        // 10, the extension from the last "." is used. On 10 and later, every
                        // local path is treated as a URI, takes its last "/" segment, and is
                        // copied through the cache.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            key = ossKey + System.currentTimeMillis() + imgUrl.substring(imgUrl.lastIndexOf("."));
                        } else {
                            key = ossKey + System.currentTimeMillis() + imgUrl.substring(imgUrl.lastIndexOf("/"));
                        }
                        // The path is rewritten before serializing, so the result holds the remote
                        // location and not the local file.
                        bth.setPath(Constants.OBS_URL + key);
                        try {
                            imgJsonArr.put(new JSONObject(JSON.toJSONString(bth)));
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, key, new File(imgUrl));
                            } else {
                                String filePath = com.aliyun.svideo.base.Constants.SDCardConstants.getCacheDir(SubActivity.this) + File.separator + MD5Utils.getMD5(imgUrl);
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    UriUtils.copyFileToDir(SubActivity.this, imgUrl, filePath);
                                }
                                KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, key, file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // One failed upload fails the whole call with 100, and entries already
                            // appended are not returned.
                            if (callbackContext != null) {
                                callbackContext.error(100);
                            }
                            return;
                        }
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (callbackContext != null) {
                                callbackContext.success(imgJsonArr);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            if (callbackContext != null) {
                callbackContext.error(100);
            }
        }
    }

    /**
     * This shows a local video preview once storage permission is held or granted. On denial only
     * a toast appears, plus the settings page on a permanent denial.
     */
    public void videoPreview(final String videoPath, final String imgPath) {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            VideoBrowserFragment viewFragment = VideoBrowserFragment.getInstance(videoPath, imgPath);
            viewFragment.show(getSupportFragmentManager(), null);
        } else {
            XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    VideoBrowserFragment viewFragment = VideoBrowserFragment.getInstance(videoPath, imgPath);
                    viewFragment.show(getSupportFragmentManager(), null);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (quick) {
                        ToastUtils.show(SubActivity.this, "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(SubActivity.this);
                    } else {
                        ToastUtils.show(SubActivity.this, "获取权限失败");
                    }
                }
            });
        }
    }

    public void videoUpload(final String videoPath, final String coverPath, int width, int height, final String ossKey, final CallbackContext callbackContext) {
        // The latch makes the video thread wait until the cover attempt ends before reporting, so
        // mVideoCover has been written. countDown runs after the try, on failure too, so the await
        // can't hang.
        final CountDownLatch coverDone = new CountDownLatch(1);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                String key = ossKey + System.currentTimeMillis() + coverPath.substring(coverPath.lastIndexOf("."));
                try {
                    KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, key, new File(coverPath));
                    // The cover URL is stored in a field rather than passed along, because it is
                    // read by the other thread's UI callback after the latch.
                    mVideoCover = "https://" + Constants.OBS_URL + key;
                } catch (Exception e) {
                    if (callbackContext != null) {
                        callbackContext.error(100);
                    }
                }
                coverDone.countDown();
            }
        });
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                String key = ossKey + System.currentTimeMillis() + videoPath.substring(videoPath.lastIndexOf("."));
                try {
                    KinderGartenApplication.getObsClient().putObject(Constants.BUCKET, key, new File(videoPath));
                    // The wait comes after the video upload, so both uploads overlap and only the
                    // reporting is held back.
                    coverDone.await();
                } catch (Exception e) {
                    if (callbackContext != null) {
                        callbackContext.error(100);
                    }
                    return;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (callbackContext != null) {
                            JSONObject videoJson = new JSONObject();
                            // The video URL is built from the key computed before upload, ossKey +
                            // millis + extension, for example "k/123.mp4".
                            String videoUrl = "https://" + Constants.OBS_URL + key;
                            try {
                                videoJson.put("imageUrl", mVideoCover);
                                videoJson.put("videoUrl", videoUrl);
                                videoJson.put("width", width);
                                videoJson.put("height", height);
                                callbackContext.success(videoJson);
                            } catch (Exception e) {

                            }
                            // The local file is removed only after a successful report, and
                            // deleteCroppedVideo itself keeps any file whose path lacks "crop_".
                            deleteCroppedVideo(videoPath);
                        }
                    }
                });
            }
        });
    }

    /**
     * This plays a remote video in the same browser fragment as videoPreview, with the same
     * permission handling, and passes the id and the collection flag through.
     */
    public void videoPlay(final String videoId, final String videoUrl, final String imgPath, final boolean collection) {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            VideoBrowserFragment viewFragment = VideoBrowserFragment.getInstance(videoId, videoUrl, imgPath, collection);
            viewFragment.show(getSupportFragmentManager(), null);
        } else {
            XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    VideoBrowserFragment viewFragment = VideoBrowserFragment.getInstance(videoId, videoUrl, imgPath, collection);
                    viewFragment.show(getSupportFragmentManager(), null);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (quick) {
                        ToastUtils.show(SubActivity.this, "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(SubActivity.this);
                    } else {
                        ToastUtils.show(SubActivity.this, "获取权限失败");
                    }
                }
            });
        }
    }

    /**
     * Only files whose path contains "crop_" are deleted, on the AsyncTask thread pool so disk
     * work stays off the UI thread.
     */
    private void deleteCroppedVideo(final String filePath) {
        // 只删除剪裁过的视频
        if (filePath.contains("crop_")) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    com.aliyun.common.utils.FileUtils.deleteFile(filePath);
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A cached last-known fix answers at once, and with a null callback nothing is sent. Without a
     * client or fix, the callback is stored and a one-shot location is requested, asking for
     * location permission first.
     */
    public void getLocationInfo(CallbackContext callback) {
        if (KinderGartenApplication.getInstance().getmLocationClient() != null) {
            AMapLocation lastKnownLocation = KinderGartenApplication.getInstance().getmLocationClient().getLastKnownLocation();
            // The method returns here whenever a fix exists, even with no callback, so no new
            // location request starts.
            if (lastKnownLocation != null) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("latitude", lastKnownLocation.getLatitude());
                        data.put("longitude", lastKnownLocation.getLongitude());
                        callback.success(data);
                    } catch (Exception e) {

                    }
                }
                return;
            }
        }
        // This overwrites any earlier pending location callback, so only the latest caller is
        // answered.
        mLocationCallbackContext = callback;
        if (XXPermissions.isHasPermission(this, Permission.Group.LOCATION)) {
            getLocation();
        } else {
            XXPermissions.with(this).permission(Permission.Group.LOCATION).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    getLocation();
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (mLocationCallbackContext != null) {
                        mLocationCallbackContext.error(0);
                    }
                    if (quick) {
                        ToastUtils.show(SubActivity.this, "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(SubActivity.this);
                    } else {
                        ToastUtils.show(SubActivity.this, "获取权限失败");
                    }
                }
            });
        }
    }

    /**
     * This starts a one-shot, battery-saving location with caching off and stores the client in
     * the application so that later getLastKnownLocation calls can reuse it.
     */
    private void getLocation() {
        AMapLocationListener aMapLocationListener = new AMapLocationListener() {
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    // Error code 0 is success, and the coordinates go to the pending callback
                    // unless the screen is finishing.
                    if (location.getErrorCode() == 0) {
                        //解析定位结果
                        if (isFinishing()) {
                            return;
                        }
                        if (mLocationCallbackContext != null) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("latitude", location.getLatitude());
                                data.put("longitude", location.getLongitude());
                                mLocationCallbackContext.success(data);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // On failure the shared client is dropped, so the next getLocationInfo
                        // starts a fresh request instead of reading a stale client.
                        KinderGartenApplication.getInstance().setmLocationClient(null);
                        if (SubActivity.this.isFinishing()) {
                            return;
                        }
                        // Error code 12 shows the location-settings dialog only from the second
                        // failure on. The first failure, or any other code, just increments the
                        // counter. The callback gets error 0 either way.
                        if (location.getErrorCode() == 12 && locationErrorCount > 0) {
                            new androidx.appcompat.app.AlertDialog.Builder(SubActivity.this).setMessage(R.string.open_local_service).setPositiveButton(R.string.ok_2,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent localIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                        startActivity(localIntent);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                        } else {
                            locationErrorCount++;
                        }
                        if (mLocationCallbackContext != null) {
                            mLocationCallbackContext.error(0);
                        }
                    }
                }
            }
        };
        // Each call makes a new client that replaces the application's stored one.
        AMapLocationClient locationClient = new AMapLocationClient(this);
        KinderGartenApplication.getInstance().setmLocationClient(locationClient);
        //设置定位监听
        locationClient.setLocationListener(aMapLocationListener);
        //设置定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//低功耗
        // With a single fix, the listener runs once per request rather than continuously.
        option.setOnceLocation(true);
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Alipay checkout waits for write-storage permission. On denial the page gets no callback, and
     * onPayResult is never triggered.
     */
    public void aliPay(final String orderInfo) {
        if (XXPermissions.isHasPermission(this, Permission.WRITE_EXTERNAL_STORAGE)) {
            doPay(orderInfo);
        } else {
            XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    doPay(orderInfo);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (quick) {
                        ToastUtils.show(SubActivity.this, "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(SubActivity.this);
                    } else {
                        ToastUtils.show(SubActivity.this, "获取权限失败");
                    }
                }
            });
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
     * handed to mHandler as message 1, which converts it into a PayResultEvent on the UI thread.
     */
    private void doPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(SubActivity.this);
                Map<String, String> result = aliPay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread PayThread = new Thread(payRunnable);
        PayThread.start();
    }

    /**
     * This opens the reply editor for replyId. The typed text comes back through onSendClick to
     * the callback stored here, which replaces any pending mCallbackContext.
     */
    public void showReply(final String replyId, CallbackContext callbackContext) {
        this.mCallbackContext = callbackContext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditDialog dialog = EditDialog.getInstance(replyId);
                dialog.setSendClick(SubActivity.this);
                dialog.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * This opens the collection-folder list and answers the callback with {"name":...,"id":...}.
     * The id is left out when empty, so the page can tell a folder without an id.
     */
    public void selectCollectFolder(final CallbackContext callBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectListDialog viewDiaglog = new CollectListDialog();
                viewDiaglog.setItemClick(new OnCollectFolderClickListener() {
                    @Override
                    public void onItemClick(String name, String id, String image) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", name);
                            if (!TextUtils.isEmpty(id)) {
                                object.put("id", id);
                            }
                            callBack.success(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewDiaglog.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * This creates a folder from the given name, and the callback receives only the chosen name.
     */
    public void newCollectFolder(final String folderName, final CallbackContext callBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectNewDialog dialog = CollectNewDialog.getInstance(folderName, new OnCollectFolderClickListener() {
                    @Override
                    public void onItemClick(String name, String id, String image) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", name);
                            callBack.success(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * This is the EditDialog send hook, and it answers the callback stored by showReply with the
     * raw text.
     */
    @Override
    public void onSendClick(String text) {
        if (mCallbackContext != null) {
            mCallbackContext.success(text);
        }
    }

    /**
     * Posted from onBackPressed on some pages, this closes every registered SubActivity, the
     * poster included.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    /**
     * The page gets the class-dynamic count as a string under "hasNewMessage".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountChangeEvent(ClassDymicCounterChangeEvent event) {
        callWebFunction("hasNewMessage", String.valueOf(event.getCount()));
    }

    /**
     * After login, the cookie is rebuilt from fresh preferences, saved, and the page reloaded with
     * the spinner shown. Unlike makeWebView it sets no wifi or media fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        if (loadAndRefreshView == null) {
            return;
        }
        loadAndRefreshView.setRefreshing(true);
        // The work is passed to ThreadUtils with the argument 1000. webView is checked inside
        // because the screen may be destroyed before the runnable runs.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                ICordovaCookieManager cookieManager = cordovaWebView.getCookieManager();
                // This parses the stored student list without an emptiness check and picks the
                // current child by id, as in makeWebView.
                List<UserInfo.Student> students = JSON.parseArray(PreferenceUtil.getStudentsJsonStr(), UserInfo.Student.class);
                CookieInfo cookieInfo = new CookieInfo();
                cookieInfo.setDeviceId(PushServiceFactory.getCloudPushService().getDeviceId());
                cookieInfo.setUserActk(PreferenceUtil.getAccessToken());
                cookieInfo.setAccountBase("https://account-api.kgparent.example/account/");
                cookieInfo.setApiBase("https://app-api.kgparent.example/edus/");
                cookieInfo.setShareUrl("http://manager-api.kgparent.example/");
                cookieInfo.setUploadApi("https://file.kgparent.example/file/");
                UserInfo.Student userChild = null;
                for (UserInfo.Student student : students) {
                    if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), student.getId())) {
                        userChild = student;
                        break;
                    }
                }
                cookieInfo.setUserChild(userChild);
                cookieInfo.setEditChild(mStudent);
                UserInfo.Parent userParent = new UserInfo.Parent();
                userParent.setHeadImage(PreferenceUtil.getUserHeadImg());
                userParent.setName(PreferenceUtil.getUserName());
                userParent.setId(PreferenceUtil.getUserId());
                userParent.setPhoneNumber(PreferenceUtil.getUserPhone());
                userParent.setNickName(PreferenceUtil.getUserNickName());
                cookieInfo.setUserParent(userParent);
                String cookieJson = JSON.toJSONString(cookieInfo,
                    SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteMapNullValue);
                // The saved cookie JSON is replaced, so pages opened later start from the
                // post-login data.
                PreferenceUtil.setCookieInfoJson(cookieJson);
                cookieManager.setCookie(mUrl, cookieJson);
                if (webView == null) {
                    return;
                }
                // The reload makes the page read the new cookie.
                webView.reload();
            }
        }, 1000);
    }

    /**
     * An invalid token shows a toast and opens login on top. This screen stays open underneath.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivity(this);
    }

    /**
     * Presenter failures are reported on the UI thread. An empty message shows the network error
     * and sends error 0, while a real message is shown and passed to the pending callback as is.
     */
    @Override
    public void onFail(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(SubActivity.this, R.string.net_err);
                    if (mCallbackContext != null) {
                        mCallbackContext.error(0);
                    }
                } else {
                    ToastUtils.show(SubActivity.this, msg);
                    if (mCallbackContext != null) {
                        mCallbackContext.error(msg);
                    }
                }
            }
        });
    }
}
