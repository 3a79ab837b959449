package com.dormenix.update.model;

import java.util.List;

/**
 * 检查升级接口返回
 */
public class CheckResult {

    private int resCode;
    private DataInfo resData;
    private List<ResMsgInfo> resMsg;

    public int getResCode() {
        return resCode;
    }

    public DataInfo getResData() {
        return resData;
    }

    public List<ResMsgInfo> getResMsg() {
        return resMsg;
    }

    public static class DataInfo {
        /**
         * 1 强制升级
         */
        private int type;
        private List<VersionInfo> list;

        public int getType() {
            return type;
        }

        public List<VersionInfo> getList() {
            return list;
        }

        public static class VersionInfo {
            private String url;
            private String version;
            private int versionCode;
            private String versionDesc;
            private String taskId;

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public int getVersionCode() {
                return versionCode;
            }

            public String getVersionDesc() {
                return versionDesc;
            }

            public String getTaskId() {
                return taskId;
            }
        }
    }

    public static class ResMsgInfo {
        private String msgCode;

        public String getMsgCode() {
            return msgCode;
        }
    }
}
