/*
 * Holds the route strings that activities open and a few static fields shared across the app.
 * Routes are fixed at class load. For example, String.format(CLASS_DYNAMIC, 3) gives
 * pages/index/index.html#/classDynamic?count=3. The mutable fields are plain statics, so each new
 * process starts them at their initial values, and they are read and written without locking.
 */
package com.dormenix.kgparent.utils;

/**
 * 全局常量：H5页面路由和运行期开关
 * 路由是相对路径，SubActivity（InitViewEvent.getUrl）在前面加 file:///android_asset/www/ ；
 * 带 %s/%d 的用 String.format 填参数；TASK_DETAIL、ORDER_SUBMISSION 由调用方拼 "?..." 查询串。
 */
public class Constants {

    /**
     * OBS桶名和访问前缀（"桶名.endPoint/"），获取OBS授权后由MainPresenter设置
     */
    public static String BUCKET;
    /**
     * Like BUCKET, this stays null until it is assigned. Concatenating it before then produces the
     * text "null" in the result.
     */
    public static String OBS_URL;

    /**
     * 反馈页是否查询通知开关（MainActivity打开，H5 closeNotify 关闭）
     */
    public static boolean SHOW_NOTI_SWITCH = true;
    /**
     * 非wifi播放提醒
     */
    public static boolean SHOW_4G_WARN = true;

    /**
     * Private, so routes can only be built here. Everything after "#/" is a URL fragment, so the
     * route name and any query string travel inside the fragment.
     */
    private static final String INDEX = "pages/index/index.html#/";

    // 首页
    public static final String BIRTHDAY_CARD = INDEX + "birthdayCardMaking";
    /**
     * Routes without a placeholder are used as they are. A route with %d must get an int, because
     * String.format throws IllegalFormatConversionException for a string there.
     */
    public static final String MSG_CENTER = INDEX + "msgCenter";
    public static final String MSG_SETTING = INDEX + "msgSetting";
    public static final String TASK_DETAIL = INDEX + "taskDetail";
    public static final String SCHOOL_ABOUT = INDEX + "schoolAbout";
    public static final String SCHOOL_NOTICE = INDEX + "schoolNotice";
    public static final String CLASS_NOTICE = INDEX + "classNotice";
    public static final String RECIPES = INDEX + "recipes";
    /** 班级动态，参数：新消息数 */
    public static final String CLASS_DYNAMIC = INDEX + "classDynamic?count=%d";
    public static final String CHILD_TASK = INDEX + "childTask";
    public static final String ATTENDANCE = INDEX + "attendance";
    public static final String RIDE_BUS = INDEX + "rideBus";
    public static final String RIDE_RECORD = INDEX + "rideRecord";
    public static final String AI_COMPUTED = INDEX + "AiComputed";
    public static final String AI_PLAY = INDEX + "AiPlay";
    public static final String PAY = INDEX + "pay";
    public static final String ORDER_SUBMISSION = INDEX + "orderSubmission";

    // 接送
    public static final String SHUTTLE = INDEX + "shuttle";
    public static final String CALLPICK = INDEX + "callPick";
    public static final String LEAVE = INDEX + "leave";
    public static final String FAMILY = INDEX + "family";
    public static final String FAMILY_CARD = INDEX + "familyCard";
    /** 家长信息完善，参数：userId、isMain、手机号 */
    public static final String FAMILYACTIVE = INDEX + "familyActive?userId=%s&isMain=%d&phone=%s";
    public static final String JS_FAMILY = INDEX + "jsFamily";

    // 成长
    public static final String CLASS_COLLECTION = INDEX + "classCollection";
    public static final String CHILDREN_FOLDER = INDEX + "childrenFolder";
    /**
     * Joined like the others, this gives pages/index/index.html#/add. The share address further
     * down is a full address instead and gets no asset prefix.
     */
    public static final String GROW_ADD = INDEX + "add";
    /** 成长分享链接，参数：groupId、拍摄日期 */
    public static final String GROW_SHARE_URL = "http://manager-api.kgparent.example/share/index.html?GroupId=%s&ShotDate=%s";

    // 秀秀
    public static final String ADDNOTES = INDEX + "addNotes";
    /** 帖子详情，参数：帖子id、列表位置 */
    public static final String NOTEACTIVE = INDEX + "noteActive?id=%s&position=%d";
    public static final String MYTOPICLIST = INDEX + "myTopicList";

    // 我的
    public static final String PARENT_MSG = INDEX + "parentMsg";
    public static final String MY_BABY = INDEX + "myBaby";
    /** 宝贝资料编辑，参数：studentId */
    public static final String MY_BABY_EDIT = INDEX + "myBabyEdit?studentId=%s";
    public static final String BABY_PARK = INDEX + "babyPark";
    public static final String MY_ORDER = INDEX + "myOrder";
    public static final String MY_COLLECTION = INDEX + "myCollection";
    public static final String FEEDBACK = INDEX + "feedback";
    public static final String FEEDBACK_LIST = INDEX + "feedbackList";
    public static final String HELP_CENTER = INDEX + "helpCenter";
    /**
     * All routes share one entry page, so renaming INDEX moves every route at once.
     */
    public static final String PROTOCOL = INDEX + "protocol";

    /** 音频举报，参数：音频id、类型 */
    public static final String MUISC_REPORT = INDEX + "musicReport?id=%s&type=%d";
}
