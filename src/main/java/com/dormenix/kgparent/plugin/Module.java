/*
 * Holds the message names exchanged between H5 pages and native code, grouped by nested classes:
 * NATIVE for messages the native side handles, and TOSELF for ones kept inside an H5 component.
 * All values are compile-time constants, so they are read as Module.NATIVE.MESSAGE.X without
 * instances of the non-static nested classes. Callers get the values inlined, which means a
 * changed value needs those callers recompiled. The strings must match the H5 side exactly,
 * including case.
 */
package com.dormenix.kgparent.plugin;

public class Module {

    /**
     * h5与native约定的消息字段
     */
    public class NATIVE {
        public class MESSAGE {

            public static final String BURYINGPOINT = "buryingPoint";

            public static final String PROMPTWINDOW = "promptWindow";

            public static final String OPEN_VIDEO_LIST = "openVideoList";
            public static final String UPDATE_USER_PHOTO = "updateUserPhoto";
            public static final String PARENT_MESSAGE = "parentMessage";
            public static final String VIEW_SHARE = "viewShare";
            public static final String CONTROL_NAVBTN = "controlNavBtn";
            public static final String SHOW_IMAGES = "showImages";
            public static final String SIGNSHOWIMAGES = "signShowImages";
            public static final String SEND_SUCCESS = "sendSuccess";
            public static final String RELOAD_COMMUNITY = "reloadCommunity";
            public static final String OPEN_NOTIFY = "openNotify";
            public static final String CLOSE_NOTIFY = "closeNotify";
            public static final String GET_NOTIFY = "getNotify";
            public static final String MSGCENTER_SHOW_NICKNAME = "msgCenterShowNickName";
            public static final String COLLECT_SHOWSTATE_CANCEL = "collectShowStateCancel";
            public static final String RELEASE_SHOWSTATE_CANCEL = "releaseShowStateCancel";
            public static final String SHOW_ALL_IMAGE = "showAllImage";
            public static final String MODIFYPARENTMSG = "modifyParentMsg";
            public static final String CLEAR_MESSAGE_NUM = "clearMessageNum"; // 清除未读消息数量
            public static final String TASK_COMPLETE = "taskComplete";
            public static final String DOWNLOAD = "downLoad"; // 下载视频图片
            public static final String SHARE_OR_SAVE = "shareOrSave"; // 分享好友、保存相册
            /**
             * The constant name and its value differ; only the value "locationToChildBrowth" goes
             * over the bridge, so it must be kept as written.
             */
            public static final String TO_CHILDBROWTH = "locationToChildBrowth"; // 定位到成长
            public static final String TO_FAMILY = "toFamily";
            /**
             * Unlike the other names these two values begin with a capital letter, and that exact
             * case is what gets matched.
             */
            public static final String ALI_PAY = "AliPay";
            public static final String WECHAT_PAY = "WechatPay";
            public static final String CHANGE_LOCAL_STORGE = "changeLocalStorage"; //修改本地缓存
            public static final String LOADING_SHOW = "loadingShow"; // 增加LOGO动画打开
            public static final String LOADING_HIDE = "loadingHide"; // 关闭LOGO动画
            public static final String LOAD_AI_PLAY = "loadAiPlay"; // 加载音频播放器
            public static final String PLAY_NOW_SONG = "playNowSong"; // 当前播放歌曲
            public static final String GO_LOGIN = "goLogin"; // 跳转登录
        }

        /**
         * Start and end signals for a native pull-down, separate from TOSELF.PULL.PULL_DOWN, which
         * stays inside the H5 component.
         */
        public class PULL {
            public static final String START_PULL_DOWN = "startPullDown";
            public static final String END_PULL_DOWN = "endPullDown";
        }

        public class BACK {
            public static final String REGISTER_BACK = "registerBack";
            public static final String RELEASE_BACK = "releaseBack";
        }
    }

    /**
     * 为h5组件定制的，不可向native及其它组件发送
     */
    public class TOSELF {
        public class PULL {
            /**
             * 刷新当前公共组件h5页面当中的所有数据
             */
            public static final String PULL_DOWN = "pullDown";
        }

        public class BACK {
            /**
             * A field may share its enclosing class's name because Java keeps type and field names
             * apart; refer to it as Module.TOSELF.BACK.BACK.
             */
            public static final String BACK = "back";
        }
    }
}
