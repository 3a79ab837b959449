/*
 * Turns action names sent from the web layer through Cordova into native work: opening and closing
 * pages, uploading and playing media, showing dialogs, date pickers and share panels, and updating
 * cached user data. execute compares the action against the constant names in turn, and each
 * matching branch returns true, so only unmatched actions reach the base plugin. Most work is
 * handed to the hosting activity when it is a SubActivity, or broadcast as EventBus events for
 * other screens. Results reach the page through the CallbackContext, either from those activity
 * methods or later from the dialog listeners DateSetListener and OnSheetClick. The postMessage
 * action dispatches again on its "call" field, and the only state the plugin keeps is the progress
 * dialog that loadingShow creates and loadingHide clears.
 */
package com.dormenix.kgparent.plugin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.CloudGalleryActivity;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.MusicListActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.activity.VideoListActivity;
import com.dormenix.kgparent.activity.XiuDetailActivity;
import com.dormenix.kgparent.bean.AlertInfo;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.bean.WechatPayEntity;
import com.dormenix.kgparent.event.BirthDayChangeEvent;
import com.dormenix.kgparent.event.ChildChangeEvent;
import com.dormenix.kgparent.event.ClearClassDymicNum;
import com.dormenix.kgparent.event.ClosePageEvent;
import com.dormenix.kgparent.event.GrowSendSuccessEvent;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.event.PostMessageEvent;
import com.dormenix.kgparent.event.RefreshEndEvent;
import com.dormenix.kgparent.event.ShowEditDiaglogEvent;
import com.dormenix.kgparent.event.ShowImageEvent;
import com.dormenix.kgparent.event.TaskCompleteEvent;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.event.UserHeadChangeEvent;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.fragment.AlertDialogOneBtn;
import com.dormenix.kgparent.fragment.PromitDialog;
import com.dormenix.kgparent.fragment.ShareDialog;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from constant action names, the only instance field is the loading dialog, so that dialog
 * is the only state carried from one call to the next.
 */
public class ViewConfig extends CordovaPlugin {

    /**
     * Action names that the web side passes as the first argument of execute; TextUtils.equals
     * makes each match exact and case-sensitive. DATA and CALL name fields inside the postMessage
     * payload.
     */
    private static final String VIDEO_PLAY_WITH_ID = "playVideoWithID";
    private static final String VIDEO_UPLOAD = "uploadVideo";
    private static final String VIDEO_PREVIEW = "playVideo";
    private static final String IMAGE_UPLOADER = "startUploadImage";
    public static final String ALERT = "alert";
    public static final String GET_LOCATION = "getLocation";
    public static final String MEDIA_CLIPPING = "mediaClipping"; //视频截帧
    public static final String SHOW_DATEPICKER_VIEW = "showDatePickerView";
    public static final String SHOW_COLLECT = "showCollect";
    public static final String SHOWKEYMAP = "showkeymap";
    public static final String UPLOAD_IMAGES_2_OSS = "uploadImagesToOss";
    private static final String POST_MESSAGE = "postMessage";
    private static final String DATA = "data";
    private static final String CALL = "call";
    private static final String CLOSE_TO_WINDOW = "closeToWindow";
    private static final String NEW_WINDOW = "newWindow";
    private static final String ACTION_SHEET = "actionSheet";
    /**
     * Created lazily by the loadingShow call and dismissed and nulled by loadingHide. Repeated
     * loadingShow calls reuse one dialog, and a show after a hide builds a fresh one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Dispatches on action through a chain of early returns. Every recognised action returns true
     * even when its payload is missing or the host activity is not of the required type; in that
     * case nothing happens and the callback is never answered. Only unrecognised actions fall
     * through to CordovaPlugin.execute.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, NEW_WINDOW)) { // 打开新窗口
            // The payload is expected as a JSON object at argument index 0; a missing or
            // non-object argument ends the call silently.
            JSONObject data = args.optJSONObject(0);
            if (data == null) {
                return true;
            }
            // An openXiuVideoDetail object switches to the detail-screen path; otherwise the whole
            // payload is treated as page-navigation data further down.
            JSONObject xiuBean = data.optJSONObject("openXiuVideoDetail");
            // optInt yields 0 when position is absent, so the detail screen then receives position
            // 0.
            int position = data.optInt("position");
            if (xiuBean != null && xiuBean.length() > 0) {
                // subjectType "11" opens the detail screen with only a cover image and a community
                // id, not a video.
                if (TextUtils.equals(xiuBean.optString("subjectType"), "11")) { //图集
                    String coverImage = xiuBean.optString("imageUrl");
                    XiuDetailActivity.startActivity(cordova.getActivity(), coverImage, xiuBean.optString("communityId"));
                    return true;
                }
                //取得视频 url 和 封面图 url
                String videoUrl = null;
                String videoCoverUrl = null;
                // Only the first entry of blogImageDTOList is read, and it supplies both the cover
                // image and the video address.
                JSONArray blogImageDTOList = xiuBean.optJSONArray("blogImageDTOList");
                if (blogImageDTOList != null && blogImageDTOList.length() > 0) {
                    JSONObject imgObj = blogImageDTOList.optJSONObject(0);
                    if (imgObj != null) {
                        videoCoverUrl = imgObj.optString("imageUrl");
                        // The isNull guards here and below keep a JSON null from reaching the
                        // screen as the literal text "null", which optString would return for it.
                        if (!imgObj.isNull("videoUrl")) {
                            videoUrl = imgObj.optString("videoUrl");
                        }
                    }
                }
                // Without a video address nothing is launched, yet the call still reports the
                // action as handled.
                if (videoUrl != null) {
                    XiuDetailActivity.startActivity(cordova.getActivity(),
                            xiuBean.optString("nickName"),
                            xiuBean.isNull("userHeadImageUrl") ? null : xiuBean.optString("userHeadImageUrl"),
                            videoUrl,
                            videoCoverUrl, xiuBean.optString("id"),
                            xiuBean.isNull("topicName") ? null : xiuBean.optString("topicName"),
                            xiuBean.optString("ageGroup"), xiuBean.isNull("title") ? null : xiuBean.optString("title"),
                            xiuBean.isNull("content") ? null : xiuBean.optString("content"), position);
                }
                return true;
            }

            // fastjson maps the payload's fields onto TurnPageEvent by name. From MainActivity a
            // new SubActivity is started with the event; inside a SubActivity the same screen
            // navigates in place; any other host ignores it.
            TurnPageEvent turnPageEvent = JSON.parseObject(data.toString(), TurnPageEvent.class);
            if (cordova.getActivity() instanceof MainActivity) {
                SubActivity.startActivity(cordova.getActivity(), turnPageEvent);
            } else if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).turnPage(turnPageEvent);
            }
            return true;
        }

        if (TextUtils.equals(action, CLOSE_TO_WINDOW)) { // 回退到某一页
            JSONObject data = args.optJSONObject(0);
            if (data == null) {
                return true;
            }
            // Only a SubActivity handles closePage, so the event is dropped on any other host.
            ClosePageEvent closePageEvent = JSON.parseObject(data.toString(), ClosePageEvent.class);
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).closePage(closePageEvent);
            }
            return true;
        }

        //oss图片上传
        if (TextUtils.equals(action, IMAGE_UPLOADER)) {
            // Argument 0 is itself an array: its element 0 is the image list and element 2 a
            // string passed on as the third parameter; element 1 is not read.
            JSONArray data = args.optJSONArray(0);
            if (data == null) {
                return true;
            }
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).imageUploader(data.optJSONArray(0), data.optString(2), callbackContext);
            }
            return true;
        }

        // 视频预览
        if (TextUtils.equals(action, VIDEO_PREVIEW)) {
            // The first two strings of the array are passed unchanged to SubActivity.videoPreview.
            JSONArray data = args.optJSONArray(0);
            if (data == null) {
                return true;
            }
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).videoPreview(data.optString(0), data.optString(1));
            }
            return true;
        }

        //视频上传
        if (TextUtils.equals(action, VIDEO_UPLOAD)) {
            // Missing fields become empty strings and zero dimensions through optString and optInt
            // rather than failing. The SubActivity receives the callback and reports the upload
            // result itself.
            JSONObject data = args.optJSONObject(0);
            if (data == null) {
                return true;
            }
            if (cordova.getActivity() instanceof SubActivity) {
                String videoPath = data.optString("videoPath");
                String coverUrl = data.optString("coverUrl");
                int videoWidth = data.optInt("videoWidth");
                int videoHeight = data.optInt("videoHeight");
                String ossPath = data.optString("ossPath");
                ((SubActivity) cordova.getActivity()).videoUpload(videoPath, coverUrl, videoWidth, videoHeight, ossPath, callbackContext);
            }
            return true;
        }

        // 相册视频播放
        if (TextUtils.equals(action, VIDEO_PLAY_WITH_ID)) {
            // Any exception thrown while reading the array, such as dereferencing a missing
            // element 3, is caught and ignored, and the call still returns true.
            try {
                JSONArray data = args.optJSONArray(0);
                if (data == null) {
                    return true;
                }
                // Array layout: element 0 is the video id (null when JSON null), 2 the cover
                // image, 3 an object carrying isCollection, and 4 the watermark address (null when
                // JSON null); element 1 is skipped.
                String vid = data.isNull(0) ? null : data.optString(0);
                String imgUrl = data.optString(2);
                boolean collection = data.optJSONObject(3).optBoolean("isCollection");
                String watermarkUrl = data.isNull(4) ? null : data.optString(4);
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).videoPlay(vid, watermarkUrl, imgUrl, collection);
                }
            } catch (Exception e) {
            }
            return true;
        }

        // Uses the same argument layout as startUploadImage but is routed to
        // SubActivity.imageUploader4Browth.
        if (TextUtils.equals(action, UPLOAD_IMAGES_2_OSS)) {
            JSONArray data = args.optJSONArray(0);
            if (data == null) {
                return true;
            }
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).imageUploader4Browth(data.optJSONArray(0), data.optString(2), callbackContext);
            }
            return true;
        }

        // 视频截帧
        if (TextUtils.equals(action, MEDIA_CLIPPING)) {
            JSONArray data = args.optJSONArray(0);
            if (data == null) {
                return true;
            }
            // Element 1 equal to 1 turns the flag on. Any other value, or a missing one read as 0,
            // leaves it off.
            boolean tailorFlag = data.optInt(1) == 1;
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).snapShopVideo(tailorFlag, callbackContext);
            }
            return true;
        }
        // No payload is read. A SubActivity answers the callback with the location, and any other
        // host leaves it unanswered.
        if (TextUtils.equals(action, GET_LOCATION)) { // 获取当前用户地址
            if (cordova.getActivity() instanceof SubActivity) {
                ((SubActivity) cordova.getActivity()).getLocationInfo(callbackContext);
            }
            return true;
        }
        if (TextUtils.equals(action, ALERT)) {
            JSONObject dataObj = args.optJSONObject(0);
            if (dataObj == null) {
                return true;
            }
            // fastjson fills AlertInfo from the payload. Style 0 shows a two-button dialog, style
            // 2 a one-button dialog, and every other style a bottom action sheet. All three paths
            // read getConfirmText(), so the payload is expected to carry that list.
            AlertInfo alertInfo = JSON.parseObject(dataObj.toString(), AlertInfo.class);
            int style = alertInfo.getStyle();
            if (style == 0) {
                // A non-empty photoUrl selects the AlertDialog factory overload that also takes
                // the image address.
                if (TextUtils.isEmpty(alertInfo.getPhotoUrl())) {
                    AlertDialog alertDialog = AlertDialog.getInstance(alertInfo.getTitle(),
                            alertInfo.getMessage(), alertInfo.getConfirmText().get(0), alertInfo.getCancelText());
                    // The dialog keeps the callback so it can answer the page when a button is
                    // pressed. Showing with a null tag adds the fragment without a tag.
                    alertDialog.setCallback(callbackContext);
                    alertDialog.show(cordova.getActivity().getSupportFragmentManager(), null);
                } else {
                    AlertDialog alertDialog = AlertDialog.getInstance(alertInfo.getTitle(),
                            alertInfo.getMessage(), alertInfo.getConfirmText().get(0), alertInfo.getCancelText(), alertInfo.getPhotoUrl());
                    alertDialog.setCallback(callbackContext);
                    alertDialog.show(cordova.getActivity().getSupportFragmentManager(), null);
                }
            } else if (style == 2) {
                AlertDialogOneBtn alertDialog = AlertDialogOneBtn.getInstance(alertInfo.getTitle(), alertInfo.getMessage(), alertInfo.getConfirmText().get(0));
                alertDialog.setCallback(callbackContext);
                // A cancelable value of 0 in the payload lets the dialog be dismissed without a
                // button; any other value forces a button press.
                alertDialog.setCancelable(alertInfo.getCancelable() == 0);
                alertDialog.show(cordova.getActivity().getSupportFragmentManager(), null);
            } else {
                // The number of confirm texts picks the layout: three entries use the full sheet,
                // two drop the delete row, and one keeps only the save row. Option rows report
                // their position (0, 1, 2), and the cancel row reports 100, which OnSheetClick
                // turns into an error result.
                BottomSheetDialog dialog = new BottomSheetDialog(cordova.getActivity());
                List<String> confirmText = alertInfo.getConfirmText();
                int size = confirmText.size();
                if (size == 3) {
                    dialog.setContentView(R.layout.dialog_action);
                    TextView collectTv = dialog.findViewById(R.id.collect_tv);
                    collectTv.setText(confirmText.get(0));
                    collectTv.setOnClickListener(new OnSheetClick(0, callbackContext, dialog));
                    TextView saveTv = dialog.findViewById(R.id.save_tv);
                    saveTv.setText(confirmText.get(1));
                    saveTv.setOnClickListener(new OnSheetClick(1, callbackContext, dialog));
                    TextView removeTv = dialog.findViewById(R.id.delete_tv);
                    removeTv.setText(confirmText.get(2));
                    removeTv.setOnClickListener(new OnSheetClick(2, callbackContext, dialog));
                    TextView cancelTv = dialog.findViewById(R.id.cancel_tv);
                    cancelTv.setText(alertInfo.getCancelText());
                    cancelTv.setOnClickListener(new OnSheetClick(100, callbackContext, dialog));
                } else if (size == 2) {
                    dialog.setContentView(R.layout.dialog_action_without_del);
                    TextView collectTv = dialog.findViewById(R.id.collect_tv);
                    collectTv.setText(confirmText.get(0));
                    collectTv.setOnClickListener(new OnSheetClick(0, callbackContext, dialog));
                    TextView saveTv = dialog.findViewById(R.id.save_tv);
                    saveTv.setText(confirmText.get(1));
                    saveTv.setOnClickListener(new OnSheetClick(1, callbackContext, dialog));
                    TextView cancelTv = dialog.findViewById(R.id.cancel_tv);
                    cancelTv.setText(alertInfo.getCancelText());
                    cancelTv.setOnClickListener(new OnSheetClick(100, callbackContext, dialog));
                } else if (size == 1) {
                    dialog.setContentView(R.layout.dialog_action_without_del_coll);
                    TextView saveTv = dialog.findViewById(R.id.save_tv);
                    saveTv.setText(confirmText.get(0));
                    saveTv.setOnClickListener(new OnSheetClick(0, callbackContext, dialog));
                    TextView cancelTv = dialog.findViewById(R.id.cancel_tv);
                    cancelTv.setText(alertInfo.getCancelText());
                    cancelTv.setOnClickListener(new OnSheetClick(100, callbackContext, dialog));
                }
                // design_bottom_sheet is the Material container that wraps the content. Making it
                // transparent lets the inflated layout's own background show instead of the
                // sheet's default colour.
                View view = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
                view.setBackgroundResource(android.R.color.transparent);
                dialog.show();
            }
            return true;
        }

        if (TextUtils.equals(action, ACTION_SHEET)) {
            JSONObject jsonObject = args.optJSONObject(0);
            if (jsonObject == null) {
                return true;
            }
            // Shows a two-row sheet. The gallery row opens the SubActivity's picker through
            // OnSheetClick index 10000, carrying tailorFlag from the payload (0 when absent), and
            // the cancel row answers with an error.
            BottomSheetDialog dialog = new BottomSheetDialog(cordova.getActivity());
            dialog.setContentView(R.layout.dialog_action_tip);
            String text = jsonObject.optString("text");
            // An empty or missing text falls back to the ex_right_detail string resource.
            if (TextUtils.isEmpty(text)) {
                text = cordova.getActivity().getString(R.string.ex_right_detail);
            }
            TextView textTv = dialog.findViewById(R.id.text_tv);
            textTv.setText(text);
            TextView cancelTv = dialog.findViewById(R.id.cancel_tv);
            cancelTv.setOnClickListener(new OnSheetClick(100, callbackContext, dialog));
            TextView galleryTv = dialog.findViewById(R.id.gallery_tv);
            galleryTv.setOnClickListener(new OnSheetClick(10000, callbackContext, dialog, jsonObject.optInt("tailorFlag")));
            View view = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
            view.setBackgroundResource(android.R.color.transparent);
            dialog.show();
            return true;
        }

        // 新增留言
        if (TextUtils.equals(action, SHOWKEYMAP)) {
            JSONArray dataArr = args.optJSONArray(0);
            if (dataArr == null) {
                return true;
            }
            // Element 0 of the argument array is passed on as the id for the reply editor.
            String onlyId = dataArr.optString(0);
            if (cordova.getActivity() instanceof SubActivity) { // 在二级页
                ((SubActivity) cordova.getActivity()).showReply(onlyId, callbackContext);
            } else {
                // Outside a SubActivity the request is broadcast with the callback inside the
                // event, so whichever subscriber shows the editor can answer the page.
                EventBus.getDefault().post(new ShowEditDiaglogEvent(callbackContext, onlyId));
            }
            return true;
        }

        // 相册选择或创建文件夹
        if (TextUtils.equals(action, SHOW_COLLECT)) {
            JSONObject data = args.optJSONObject(0);
            if (data == null) {
                return true;
            }
            // Style "1" opens the folder chooser, and "2" creates a folder named by the name
            // field. Other styles, or a host that is not a SubActivity, do nothing.
            String style = data.optString("style");
            if (cordova.getActivity() instanceof SubActivity) {
                if (TextUtils.equals(style, "1")) { // 选择相册目录
                    ((SubActivity) cordova.getActivity()).selectCollectFolder(callbackContext);
                } else if (TextUtils.equals(style, "2")) { // 创建相册
                    String fileName = data.optString("name");
                    ((SubActivity) cordova.getActivity()).newCollectFolder(fileName, callbackContext);
                }
            }
            return true;
        }

        // 日期选择器
        if (TextUtils.equals(action, SHOW_DATEPICKER_VIEW)) {
            JSONObject data = args.optJSONObject(0);
            if (data == null) {
                return true;
            }
            // There are two modes. A positive stamp, in epoch milliseconds as setMaxDate expects,
            // caps the selectable date and opens on today. Otherwise dateStr supplies the initial
            // date and the cap is the present. Both modes answer through DateSetListener.
            long stamp = data.optLong("stamp", 0);
            if (stamp > 0) {
                Calendar c = Calendar.getInstance();
                // From API 24 the dialog is built without a listener or date, then configured
                // through updateDate and setOnDateSetListener. Older releases pass the listener
                // and date to the constructor instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(cordova.getActivity(), -1);
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    datePicker.setMaxDate(stamp);
                    datePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setOnDateSetListener(new DateSetListener(callbackContext));
                    datePickerDialog.show();
                } else {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(cordova.getActivity(), -1, new DateSetListener(callbackContext),
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    datePicker.setMaxDate(stamp);
                    datePickerDialog.show();
                }
                return true;
            }

            String dateStr = data.optString("dateStr");
            if (TextUtils.isEmpty(dateStr)) {
                return true;
            }
            // dateStr needs at least three dash-separated parts (year, month, day); fewer ends the
            // call without a picker. Integer.parseInt throws on parts that are not numbers.
            String[] split = dateStr.split("-");
            if (split.length < 3) {
                return true;
            }
            int year = Integer.parseInt(split[0]);
            String monthValue = split[1];
            // A leading zero is stripped before parsing, and one is subtracted because Calendar
            // months are zero-based: month "08" becomes "8", then 7. The day "05" likewise becomes
            // 5 below.
            int month = Integer.parseInt(monthValue.startsWith("0") ? monthValue.replace("0", "") : monthValue) - 1;
            String day = split[2];
            int dayOfMonth = Integer.parseInt(day.startsWith("0") ? day.replace("0", "") : day);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(cordova.getActivity(), -1);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Here the cap is the current instant, while the older path below caps at
                // 23:59:59.000 today. In both cases future days cannot be picked.
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.updateDate(year, month, dayOfMonth);
                datePickerDialog.setOnDateSetListener(new DateSetListener(callbackContext));
                datePickerDialog.show();
            } else {
                DatePickerDialog datePickerDialog = new DatePickerDialog(cordova.getActivity(), -1, new DateSetListener(callbackContext),
                        year, month, dayOfMonth);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                Calendar curCalendar = Calendar.getInstance();
                curCalendar.set(Calendar.HOUR_OF_DAY, 23);
                curCalendar.set(Calendar.MINUTE, 59);
                curCalendar.set(Calendar.SECOND, 59);
                curCalendar.set(Calendar.MILLISECOND, 0);
                long curTime = curCalendar.getTimeInMillis();
                datePicker.setMaxDate(curTime);
                datePickerDialog.show();
            }
            return true;
        }

        if (TextUtils.equals(action, POST_MESSAGE)) {
            JSONObject dataObj = args.optJSONObject(0);
            if (dataObj == null) {
                return true;
            }
            // Dispatch continues on the call field. The calls checked before the has(DATA) test
            // ignore any data; those after it require the data key to be present.
            String call = dataObj.optString(CALL);
            if (TextUtils.equals("registerBack", call)) { // 注册拦截
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).registerBack();
                }
                return true;
            }

            if (TextUtils.equals("releaseBack", call)) { // 解除注册拦截
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).releaseBack();
                }
                return true;
            }

            if (TextUtils.equals("startPullDown", call)) { // 开始下拉刷新
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).startPullDown();
                }
                return true;
            }

            if (TextUtils.equals("endPullDown", call)) { // 结束下拉刷新
                // On MainActivity the end of the refresh is broadcast as an event; a SubActivity
                // stops its own refresh directly.
                if (cordova.getActivity() instanceof MainActivity) {
                    EventBus.getDefault().post(new RefreshEndEvent());
                } else if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).endPullDown();
                }
                return true;
            }

            if (TextUtils.equals("locationToChildBrowth", call)) { // 跳转到孩子成长tab
                // Starts MainActivity with extra index 2, whatever the current host is.
                Intent intent = new Intent(cordova.getActivity(), MainActivity.class);
                intent.putExtra("index", 2);
                cordova.getActivity().startActivity(intent);
                return true;
            }

            if (TextUtils.equals("goLogin", call)) { // 跳转到登录页面
                // The stored access token is cleared before the login screen opens.
                PreferenceUtil.setAccessToken(null);
                LoginActivity.startActivity(cordova.getActivity());
                return true;
            }

            if (TextUtils.equals("loadingShow", call)) { // 显示loading
                try {
                    // The dialog is built once and reused: it can be cancelled with back but not
                    // by touching outside it, and it shows the progress_wait message. Any
                    // exception while building or showing it is swallowed.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(cordova.getActivity());
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setMessage(cordova.getActivity().getString(R.string.progress_wait));
                    }
                    mProgressDialog.show();
                } catch (Exception e) {
                }
                return true;
            }

            if (TextUtils.equals("loadingHide", call)) { // 隐藏loading
                try {
                    // Nulling the field after dismiss makes the next loadingShow build a new
                    // dialog; a hide without a prior show does nothing.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                }
                return true;
            }

            if (TextUtils.equals("taskComplete", call)) { // 完成任务
                EventBus.getDefault().post(new TaskCompleteEvent());
                return true;
            }

            if (TextUtils.equals("openNotify", call)) { // 打开通知栏开关
                // The settings screen is started from a Runnable posted to the UI thread rather
                // than directly from execute.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // API 26 and up have a per-app notification settings screen, which takes
                        // the package as an extra. Older releases fall back to the app-details
                        // screen for this package.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, cordova.getActivity().getPackageName());
                        } else {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", cordova.getActivity().getPackageName(), null);
                            intent.setData(uri);
                        }
                        cordova.getActivity().startActivity(intent);
                    }
                });
                return true;
            }

            if (TextUtils.equals("getNotify", call)) { // 检测通知栏是否开启
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).getNotify();
                }
                return true;
            }

            if (TextUtils.equals("closeNotify", call)) { // 关闭通知栏开关
                // Only a process-wide static flag is changed; nothing is persisted here.
                Constants.SHOW_NOTI_SWITCH = false;
                return true;
            }

            if (TextUtils.equals("sendSuccess", call)) { // 发布动态成功（成长）
                EventBus.getDefault().post(new GrowSendSuccessEvent());
                return true;
            }

            if (TextUtils.equals("clearMessageNum", call)) { // 清除消息未读数字
                // The stored unread count is zeroed before the broadcast, so any listener that
                // rereads the preference sees 0.
                PreferenceUtil.setClassDymicCount(0);
                EventBus.getDefault().post(new ClearClassDymicNum());
                return true;
            }

            if (TextUtils.equals("releaseShowStateCancel", call)) { // 相册编辑取消
                // Resets the SubActivity's header button; this case and the next differ only in
                // the label and action strings passed.
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).resetButton("管理", "chooseNote");
                }
                return true;
            }

            if (TextUtils.equals("collectShowStateCancel", call)) { // 相册选择取消
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).resetButton("选择", "choose");
                }
                return true;
            }

            if (TextUtils.equals("toFamily", call)) {
                // Only clears the jump-card preference; no navigation happens here.
                PreferenceUtil.setJumpCard(false);
                return true;
            }

            if (TextUtils.equals("updateUserPhoto", call)) { // 用户头像已更新
                // Stores a fixed marker value rather than an image address, then posts a
                // TaskCompleteEvent flagged as a user-photo change.
                PreferenceUtil.setUserPhoto("userPhoto");
                TaskCompleteEvent taskCompleteEvent = new TaskCompleteEvent();
                taskCompleteEvent.setUserPhoto(true);
                EventBus.getDefault().post(taskCompleteEvent);
                return true;
            }

            if (TextUtils.equals("promptWindow", call)) { // 显示提示遮罩
                // PromitDialog is shown without arguments or a callback, so the page gets no
                // reply.
                new PromitDialog().show(cordova.getActivity().getSupportFragmentManager(), null);
                return true;
            }

            // From here the call needs a data key. When the key is present and no call below
            // matches, the data object is forwarded to the page via postToWeb. Without the key,
            // only the call name is forwarded.
            if (dataObj.has(DATA)) {

                if (TextUtils.equals("toast", call)) { // toast 提示
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    String msg = data.optString("msg");
                    ToastUtils.show(cordova.getActivity(), msg);
                    return true;
                }

                if (TextUtils.equals("buryingPoint", call)) { // 埋点
                    // The data is passed as its raw string form, whether the value was an object
                    // or a string.
                    MelririaHook.setData(dataObj.optString(DATA));
                    return true;
                }

                if (TextUtils.equals("playNowSong", call)) { // 跳转到音乐播放列表
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    MusicListActivity.startActivity(cordova.getActivity(), data.optString("id"));
                    return true;
                }

                if (TextUtils.equals("openVideoList", call)) { // 跳转到视频列表
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    VideoListActivity.startActivity(cordova.getActivity(), data.optString("id"));
                    return true;
                }

                if (TextUtils.equals("parentMessage", call)) { // 用户头像修改，更新缓存中的头像
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    String imgUrl = data.optString("imgUrl");
                    // The new head image is broadcast and saved to preferences first; the cookie
                    // JSON is rewritten only if one is stored.
                    EventBus.getDefault().post(new UserHeadChangeEvent(imgUrl));
                    PreferenceUtil.setUserHeadImg(imgUrl);

                    String json = PreferenceUtil.getCookieInfoJson();
                    if (TextUtils.isEmpty(json)) {
                        return true;
                    }
                    // The cached cookie JSON is round-tripped through CookieInfo to change one
                    // field, and getUserParent() must be non-null for that. WriteMapNullValue
                    // keeps null fields as keys, and DisableCircularReferenceDetect writes
                    // repeated objects in full instead of as fastjson reference markers.
                    CookieInfo cookieInfo = JSON.parseObject(json, CookieInfo.class);
                    cookieInfo.getUserParent().setHeadImage(imgUrl);
                    json = JSON.toJSONString(cookieInfo, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
                    PreferenceUtil.setCookieInfoJson(json);
                    return true;
                }

                if (TextUtils.equals("modifyParentMsg", call)) { // 更新用户的cookie及缓存中的信息
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    // Follows the same flow as parentMessage, but for the nick name.
                    String nickName = data.optString("nickName");
                    PreferenceUtil.setUserNickName(nickName);
                    String json = PreferenceUtil.getCookieInfoJson();
                    if (TextUtils.isEmpty(json)) {
                        return true;
                    }
                    CookieInfo cookieInfo = JSON.parseObject(json, CookieInfo.class);
                    cookieInfo.getUserParent().setNickName(nickName);
                    json = JSON.toJSONString(cookieInfo, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
                    PreferenceUtil.setCookieInfoJson(json);
                    return true;
                }

                if (TextUtils.equals("showImages", call)) { // 展示全屏图片
                    // data is parsed from its string form, so an object value works here. A
                    // SubActivity shows the images, and other hosts drop them.
                    ShowImageEvent showImageEvent = JSON.parseObject(dataObj.optString(DATA), ShowImageEvent.class);
                    if (cordova.getActivity() instanceof SubActivity) {
                        ((SubActivity) cordova.getActivity()).showImages(showImageEvent);
                    }
                    return true;
                }

                if (TextUtils.equals("showAllImage", call)) { // 不需要处理
                    return true;
                }

                if (TextUtils.equals("viewShare", call)) { // 显示分享组件
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    String title = data.optString("text");
                    JSONArray imageUrl;
                    // A non-empty video cover takes priority over the imageUrl array and becomes
                    // its single element. Only the first image from either source is shared.
                    String videoCoverUrl = data.optString("videoCoverUrl"); // 视频封面图
                    if (TextUtils.isEmpty(videoCoverUrl)) {
                        imageUrl = data.optJSONArray("imageUrl");
                    } else {
                        imageUrl = new JSONArray();
                        imageUrl.put(videoCoverUrl);
                    }

                    String shareUrl = data.optString("url");
                    // If the payload has neither a video cover nor an imageUrl array, imageUrl is
                    // null here and the share falls back to the default image.
                    ShareDialog.getInstance(title, imageUrl == null ? null : imageUrl.optString(0), shareUrl).show(cordova.getActivity().getSupportFragmentManager(), null);
                    return true;
                }

                if (TextUtils.equals("AliPay", call)) { // 支付宝支付
                    // Payment runs only inside a SubActivity, and the pay string is handed over as
                    // received.
                    if (cordova.getActivity() instanceof SubActivity) {
                        JSONObject data = dataObj.optJSONObject(DATA);
                        if (data == null) {
                            return true;
                        }
                        ((SubActivity) cordova.getActivity()).aliPay(data.optString("pay"));
                    }
                    return true;
                }

                if (TextUtils.equals("WechatPay", call)) { // 微信支付
                    if (cordova.getActivity() instanceof SubActivity) {
                        JSONObject data = dataObj.optJSONObject(DATA);
                        if (data == null) {
                            return true;
                        }
                        // The pay field is itself a JSON string, which fastjson maps onto
                        // WechatPayEntity.
                        WechatPayEntity wechatPayEntity = JSON.parseObject(data.optString("pay"), WechatPayEntity.class);
                        ((SubActivity) cordova.getActivity()).openWxPay(wechatPayEntity);
                    }
                    return true;
                }

                if (TextUtils.equals("controlNavBtn", call)) { // 不需要处理
                    return true;
                }

                if (TextUtils.equals("reloadCommunity", call)) { // 刷新某一条数据（点赞）
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    // type and position default to 0 when absent.
                    EventBus.getDefault().post(new LikeEvent(data.optInt("type"), data.optInt("position")));
                    return true;
                }

                if (TextUtils.equals("changeLocalStorage", call)) { // 成长档案更改

                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    // A null or empty userChild ends the call with no changes.
                    if (data.isNull("userChild")) {
                        return true;
                    }
                    String userChildJson = data.optString("userChild");
                    if (TextUtils.isEmpty(userChildJson)) {
                        return true;
                    }
                    // Both the stored student list and the incoming student are parsed with
                    // fastjson. The list must be stored, because the loop below iterates it
                    // directly.
                    List<UserInfo.Student> studentList = JSON.parseArray(PreferenceUtil.getStudentsJsonStr(), UserInfo.Student.class);
                    UserInfo.Student newStudent = JSON.parseObject(userChildJson, UserInfo.Student.class);

                    boolean isChangePhoto = false;
                    // The entry with the matching id is updated field by field, so any field not
                    // copied here keeps its cached value. isChangePhoto is true when the cached
                    // entry had no photo before this update, whatever the new value is. If no id
                    // matches, the list is saved unchanged.
                    for (UserInfo.Student student : studentList) {
                        if (TextUtils.equals(student.getId(), newStudent.getId())) {
                            student.setAddress(newStudent.getAddress());
                            student.setAge(newStudent.getAge());
                            student.setBirthday(newStudent.getBirthday());
                            student.setEntranceDate(newStudent.getEntranceDate());
                            student.setSex(newStudent.getSex());
                            student.setName(newStudent.getName());
                            student.setIdentityCard(newStudent.getIdentityCard());
                            isChangePhoto = TextUtils.isEmpty(student.getPhotoUrl());
                            student.setPhotoUrl(newStudent.getPhotoUrl());
                            break;
                        }
                    }

                    // The list is written back before any event fires, so handlers that read the
                    // preference see the update.
                    PreferenceUtil.setStudentsJsonStr(JSON.toJSONString(studentList));

                    if (isChangePhoto) {
                        TaskCompleteEvent taskCompleteEvent = new TaskCompleteEvent();
                        taskCompleteEvent.setChildPhoto(true);
                        EventBus.getDefault().post(taskCompleteEvent);
                    }

                    boolean isCurrentStudent = false;
                    // Change events are broadcast and the current-child preferences refreshed only
                    // when the edited child is the currently selected one. A birthday event fires
                    // only when the birthday differs from the stored one.
                    if (TextUtils.equals(newStudent.getId(), PreferenceUtil.getCurrentStudentId())) {
                        isCurrentStudent = true;
                        EventBus.getDefault().post(new ChildChangeEvent(newStudent.getPhotoUrl(), newStudent.getAge(), newStudent.getSex()));
                        if (!TextUtils.equals(newStudent.getBirthday(), PreferenceUtil.getCurrentStudentBirth())) {
                            EventBus.getDefault().post(new BirthDayChangeEvent(newStudent.getBirthday()));
                            PreferenceUtil.setCurrentStudentBirth(newStudent.getBirthday());
                        }
                        PreferenceUtil.setCurrentStudentSex(newStudent.getSex());
                        PreferenceUtil.setCurrentStudentPhoto(newStudent.getPhotoUrl());
                        PreferenceUtil.setCurrentStudentAge(newStudent.getAge());
                        PreferenceUtil.setCurrentStudentName(newStudent.getName());
                    }

                    String json = PreferenceUtil.getCookieInfoJson();
                    if (TextUtils.isEmpty(json)) {
                        return true;
                    }
                    CookieInfo cookieInfo = JSON.parseObject(json, CookieInfo.class);
                    if (isCurrentStudent) {
                        // indexOf relies on UserInfo.Student equality to find newStudent in the
                        // list. The list entry, which now holds the merged fields, becomes the
                        // cookie's child.
                        cookieInfo.setUserChild(studentList.get(studentList.indexOf(newStudent)));
                    }
                    json = JSON.toJSONString(cookieInfo, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
                    PreferenceUtil.setCookieInfoJson(json);
                    return true;
                }

                if (TextUtils.equals("msgCenterShowNickName", call)) { // 更改二级页顶部用户信息
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    if (cordova.getActivity() instanceof SubActivity) {
                        ((SubActivity) cordova.getActivity()).updateTitle(data.optString("nickName"), data.optString("headPic"));
                    }
                    return true;
                }

                if (TextUtils.equals("shareOrSave", call)) {
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    // A type of -1 (the default when absent) or an empty img ends the call. The
                    // image is Base64-decoded once; then type 0 saves it, 3 shares it through
                    // FileUtils.qqImageShare, and any other type opens a OnekeyShare panel for a
                    // single platform.
                    int type = data.optInt("type", -1);
                    if (type == -1) {
                        return true;
                    }
                    String imageBase64Str = data.optString("img");
                    if (TextUtils.isEmpty(imageBase64Str)) {
                        return true;
                    }
                    byte[] bytes = Base64.decode(imageBase64Str, Base64.DEFAULT);
                    if (type == 0) {
                        FileUtils.byte2Image(bytes);
                    } else if (type == 3) {
                        FileUtils.qqImageShare(bytes, cordova.getActivity());
                    } else {
                        OnekeyShare oks = new OnekeyShare();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        oks.setImageData(bitmap);
                        String platform;
                        // Platform mapping: 2 is WechatMoments, 4 QZone, 5 SinaWeibo, and any
                        // other value, such as 1, Wechat.
                        if (type == 2) {
                            platform = WechatMoments.NAME; // 微信朋友圈
                        } else if (type == 4) {
                            platform = QZone.NAME; // QQ空间
                        } else if (type == 5) {
                            platform = SinaWeibo.NAME; // 微博
                        } else {
                            platform = Wechat.NAME; // 微信好友
                        }
                        oks.setPlatform(platform);
                        oks.show(cordova.getActivity());
                    }
                    return true;
                }

                if (TextUtils.equals("loadAiPlay", call)) {
                    JSONObject data = dataObj.optJSONObject(DATA);
                    if (data == null) {
                        return true;
                    }
                    // Stores true only for type 1; any other or missing type stores false.
                    PreferenceUtil.setJumpAIPhoto(data.optInt("type") == 1);
                    return true;
                }

                if (TextUtils.equals("signShowImages", call)) {
                    Intent intent = new Intent(cordova.getActivity(), CloudGalleryActivity.class);
                    // The raw data string goes to CloudGalleryActivity as the image_info extra
                    // without being parsed.
                    intent.putExtra("image_info", dataObj.optString(DATA));
                    cordova.getActivity().startActivity(intent);
                    return true;
                }

                if (TextUtils.equals("downLoad", call)) {
                    // fastjson parses data from its string form, and its imgs field, a JSON array
                    // of strings, becomes the list handed to saveBitmapFromWeb along with the
                    // application context.
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(dataObj.optString(DATA));
                    FileUtils.saveBitmapFromWeb(cordova.getActivity().getApplicationContext(), JSON.parseArray(data.getString("imgs"), String.class));
                    return true;
                }

                // 默认传Json到前端
                JSONObject data = dataObj.optJSONObject(DATA);
                if (data == null) {
                    return true;
                }
                postToWeb(call, data.toString());
                return true;
            } else {
                // 默认把call传到前端
                postToWeb(call, null);
                return true;
            }
        }

        return super.execute(action, args, callbackContext);
    }

    /**
     * Wraps the call name and an optional data string in a PostMessageEvent and posts it on the
     * default EventBus. data is null when the postMessage payload had no data key. What happens
     * next depends on the subscribers.
     */
    private void postToWeb(String call, String data) {
        PostMessageEvent postMessageEvent = new PostMessageEvent();
        postMessageEvent.setCall(call);
        postMessageEvent.setData(data);
        EventBus.getDefault().post(postMessageEvent);
    }

    /**
     * Connects the native date picker back to the page: once a date is set, it answers the stored
     * callback with a JSON object holding dateStr.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private CallbackContext callbackContext;

        public DateSetListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String date;
            // DatePicker months are zero-based, so one is added. Month and day are padded to two
            // digits: month 0 and day 7 give "-01-07" after the year.
            int newMonth = month + 1;
            String monthStr = newMonth < 10 ? "0" + newMonth : String.valueOf(newMonth);
            String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
            date = year + "-" + monthStr + "-" + dayStr;
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put declares JSONException; any failure is ignored and the callback goes
            // unanswered.
            try {
                jsonObject.put("dateStr", date);
                callbackContext.success(jsonObject);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Click handler for bottom-sheet rows, where the index acts as the result code. 10000 opens
     * the SubActivity gallery picker with tailorFlag and the callback, 100 reports an error with
     * value 1, and any other index is returned as a success value.
     */
    private class OnSheetClick implements View.OnClickListener {

        private int index;
        private BottomSheetDialog bottomSheetDialog;
        private CallbackContext callbackContext;
        /**
         * Set only by the four-argument constructor; otherwise it stays 0.
         */
        private int tailorFlag;

        public OnSheetClick(int index, CallbackContext callbackContext, BottomSheetDialog dialog) {
            this.index = index;
            this.callbackContext = callbackContext;
            this.bottomSheetDialog = dialog;
        }

        public OnSheetClick(int index, CallbackContext callbackContext, BottomSheetDialog dialog, int tailorFlag) {
            this.index = index;
            this.callbackContext = callbackContext;
            this.bottomSheetDialog = dialog;
            this.tailorFlag = tailorFlag;
        }

        @Override
        public void onClick(View v) {
            // Every row dismisses the sheet before acting.
            bottomSheetDialog.dismiss();
            if (index == 10000) {
                if (cordova.getActivity() instanceof SubActivity) {
                    ((SubActivity) cordova.getActivity()).openGallery(tailorFlag, callbackContext);
                }
            } else {
                if (index == 100) {
                    callbackContext.error(1);
                } else {
                    callbackContext.success(index);
                }
            }
        }
    }
}
