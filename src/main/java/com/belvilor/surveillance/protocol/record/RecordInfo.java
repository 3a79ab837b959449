/*
 * Holds the details needed to play back one recording and converts them to and from JSON, on top
 * of the fields JsonBean handles itself. parseFrom reads the wire keys, where the ID arrives as
 * contentId, and falls back to ID_DEFAULT when no ID came in. toJson turns that placeholder back
 * into an empty contentId, so an empty or missing ID goes back out as an empty string. The begin
 * and end time getters clean up ISO-style timestamps in place each time they are read.
 */
package com.belvilor.surveillance.protocol.record;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.resource.UniqueInfo;
import com.belvilor.base.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 录像信息，保存回放录像所需的基本信息；
 * <p/>
 */
public class RecordInfo extends JsonBean implements UniqueInfo {

    /** 录像从VCU监控点下载 **/
    public static final int TYPE_VCU = 1;

    /** 录像从平台中心下载 **/
    public static final int TYPE_PLAT = 0;

    /** 默认录像ID **/
    public static final String ID_DEFAULT = "rec_id_def";

    /**
     * Never empty after parseFrom: an empty or missing contentId is replaced with ID_DEFAULT.
     */
    private String id;

    /**
     * 关联资源标识
     **/
    private String cameraId;

    /** 录像所属事件ID **/
    private String event;

    /** 录像开始时间 **/
    private String beginTime;

    /** 录像结束时间 **/
    private String endTime;

    /** 录像下载位置，0-平台 1-VCU **/
    private int location;

    /** 文件大小 **/
    private String contentSize;

    /** 录像关联NVR设备编码 **/
    private String nvrCode;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            String id = getId();
            // 默认ID不回传
            json.putOpt("contentId", RecordInfo.ID_DEFAULT.equals(id) ? "" : id);
            json.putOpt("cameraId", getCameraId());
            json.putOpt("event", getEvent());
            // The time getters never return null, so beginTime and endTime are always written, as
            // empty strings when unset.
            json.putOpt("beginTime", getBeginTime());
            json.putOpt("endTime", getEndTime());
            // put rather than putOpt: an int is always present, so location is sent even when it
            // is 0 (TYPE_PLAT).
            json.put("location", getLocation());
            json.putOpt("contentSize", getContentSize());
            json.putOpt("nvrCode", getNvrCode());

        } catch (JSONException e) {
            LogN.x(e);
        }

        return json;
    }

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        if (json != null) {
            setId(json.optString("contentId"));
            setCameraId(json.optString("cameraId"));
            setEvent(json.optString("event"));
            setBeginTime(json.optString("beginTime"));
            setEndTime(json.optString("endTime"));
            // optInt yields 0 when the key is missing or not numeric, which reads as TYPE_PLAT.
            setLocation(json.optInt("location"));
            setContentSize(json.optString("contentSize"));
            setNvrCode(json.optString("nvrCode"));
        }

        // Runs even when json is null, so a record that had no ID still ends up with ID_DEFAULT.
        if(StringUtil.isEmpty(getId())) {
            setId(RecordInfo.ID_DEFAULT);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }


    public String getBeginTime() {
        if(null != beginTime) {
            // replaceAll takes regular expressions, so this drops every Z, turns every T into a
            // space and removes any character followed by sss, since the dot matches anything. For
            // example, <date>T<time>Z becomes <date> <time>. The field itself is overwritten, so
            // later reads and toJson see the cleaned text.
            beginTime = beginTime.replaceAll("Z","" ).replaceAll("T"," ").replaceAll(".sss","");
            return beginTime;
        }
        return "";
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        if(null != endTime) {
            // Same in-place cleanup as getBeginTime; a null field returns an empty string and
            // stays null.
            endTime = endTime.replaceAll("Z","" ).replaceAll("T"," ").replaceAll(".sss","");
            return endTime;
        }

        return "";
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getContentSize() {
        return contentSize;
    }

    public void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    public String getNvrCode() {
        return nvrCode;
    }

    public void setNvrCode(String nvrCode) {
        this.nvrCode = nvrCode;
    }


}
