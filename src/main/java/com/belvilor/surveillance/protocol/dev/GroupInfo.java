/*
 * Holds a device group with its id, name, type and parent id, and converts those four fields to
 * and from JSON. The camera list is not part of the JSON. It is filled only through addCamera or
 * setCameraList. isRoot decides rootness from the parent id alone, so groups can be linked into a
 * tree by their parentId values.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.resource.UniqueInfo;
import com.belvilor.base.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备分组信息
 *
 */

public class GroupInfo extends JsonBean implements UniqueInfo {

    /** 根分组ID */
    public static final String ROOT_ID = "group_root_id";

    /** 分组ID */
    private String id;

    /** 分组名称 */
    private String name;

    /** 分组类型 */
    private String groupType;

    /** 上级分组ID */
    private String parentId;

    /** 分组下的摄像头 */
    private ArrayList<CameraInfo> cameraList;


    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // optString gives an empty string for a missing key. A group parsed without "parentId"
        // therefore reports isRoot() true.
        setId(json.optString("groupId"));
        setName(json.optString("groupName"));
        setGroupType(json.optString("groupType"));
        setParentId(json.optString("parentId"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // Only the four scalar fields are written. The camera list never appears in the
            // output.
            json.putOpt("groupId", getId());
            json.putOpt("groupName", getName());
            json.putOpt("groupType", getGroupType());
            json.putOpt("parentId", getParentId());
        } catch (JSONException e) {
            LogN.x(e);
        }
        return json;
    }

    /**
     * 是否为根分组
     *
     * @return true-是，false-否
     */
    public boolean isRoot() {
        // Goes by parentId alone: null or empty means root. The value of ROOT_ID plays no part.
        return StringUtil.isEmpty(getParentId());
    }

    /**
     * 向分组中增加摄像头
     *
     * @param cameraInfo 摄像头对象
     */
    public void addCamera(CameraInfo cameraInfo) {
        // A null camera is ignored. The same camera can be added twice, since there is no check
        // for duplicates.
        if (cameraInfo == null) {
            return;
        }

        if (cameraList == null) {
            cameraList = new ArrayList<>();
        }
        cameraList.add(cameraInfo);
    }

    /**
     * @see UniqueInfo#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * @see #getId()
     */
    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<CameraInfo> getCameraList() {
        // Created on first access so the result is never null. It is the same list that addCamera
        // appends to.
        if (cameraList == null) {
            cameraList = new ArrayList<>();
        }
        return cameraList;
    }

    public void setCameraList(ArrayList<CameraInfo> cameraList) {
        this.cameraList = cameraList;
    }
}
