/*
 * Builds the recording-list query from three optional parts: the camera list, the search
 * conditions and the paging. toJson turns the cameras into an array through the inherited
 * getJSONArrayFrom, and nests the search and page objects through their own toJson.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.surveillance.base.PageInfo;
import com.belvilor.surveillance.protocol.dev.CameraInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像列表查询请求
 */
public class RecordListRequest extends BaseRequest {

    /** 摄像机列表 **/
    private List<CameraInfo> cameraList;

    /** 检索条件 **/
    private SearchInfo searchInfo;

    /** 分页参数 **/
    private PageInfo pageInfo;

    public RecordListRequest(String action) {
        super(action);
    }

    /**
     * Each camera is written through its own toJson; unset parts are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // cameraList is passed straight through, with no lazy empty list in its getter.
            // Whether the key appears when the list is null therefore depends on what
            // getJSONArrayFrom returns.
            json.putOpt("cameraList", getJSONArrayFrom(cameraList));
            // These null checks are needed because toJson is called on the objects themselves;
            // putOpt alone could not prevent that call.
            if (searchInfo != null) {
                json.putOpt("searchInfo", searchInfo.toJson());
            }
            if (pageInfo != null) {
                json.putOpt("pageInfo", pageInfo.toJson());
            }
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    public List<CameraInfo> getCameraList() {
        return cameraList;
    }

    public void setCameraList(List<CameraInfo> cameraList) {
        this.cameraList = cameraList;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public void setSearchInfo(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
