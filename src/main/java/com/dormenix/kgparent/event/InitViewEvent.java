/*
 * Serializable settings bean holding a title, head picture, student, page url, pull-down flag and
 * a nested toolbar description. Two getters rewrite values on read: getTitle turns an empty title
 * into null, and getUrl resolves the raw url to a loadable address, so stored and returned values
 * can differ. ToolsBean holds a list of ToolswayBean entries, each with icon, text, type and func,
 * and the icon getter prefixes an asset path.
 */
package com.dormenix.kgparent.event;

import android.text.TextUtils;

import com.dormenix.kgparent.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * description: 初始化
 */

public class InitViewEvent implements Serializable {
    /**
     * Type codes 1 and 2 for ToolswayBean.type; its setter accepts any int.
     */
    public final static int TOOL_IMAGE = 1;
    public final static int TOOL_TEXT = 2;

    private String title;
    private String headPic;
    private UserInfo.Student student;

    private String url;

    private boolean pullDown;

    private ToolsBean tools;

    public String getTitle() {
        // TextUtils.isEmpty is true for null and "", so callers get null in either case, never an
        // empty string.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public UserInfo.Student getStudent() {
        return student;
    }

    public void setStudent(UserInfo.Student student) {
        this.student = student;
    }

    public String getUrl() {
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            } else if (url.startsWith("www")) {
                return "http://" + url;
            } else {
                return "file:///android_asset/www/" + url;
            }
        }
        return "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPullDown() {
        return pullDown;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public ToolsBean getTools() {
        return tools;
    }

    public void setTools(ToolsBean tools) {
        this.tools = tools;
    }

    public static class ToolsBean implements Serializable {
        private List<ToolswayBean> toolsway;

        public List<ToolswayBean> getToolsway() {
            return toolsway;
        }

        public void setToolsway(List<ToolswayBean> toolsway) {
            this.toolsway = toolsway;
        }

        public static class ToolswayBean implements Serializable {
            private String icon;
            private String text;
            private int type;
            private String func;

            public String getIcon() {
                return "file:///android_asset/"+icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getFunc() {
                return func;
            }

            public void setFunc(String func) {
                this.func = func;
            }
        }
    }
}
