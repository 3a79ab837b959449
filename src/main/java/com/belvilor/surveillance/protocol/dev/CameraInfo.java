/*
 * Holds one camera's fields and converts them to and from JSON through the parseFrom and toJson
 * overrides of JsonBean. parseFrom fills the fields from a server object, and toJson writes them
 * back under mostly the same keys. The type and status codes are plain ints checked against the
 * constants below, and compareTo orders cameras by id. devId has a getter and setter but is
 * neither read by parseFrom nor written by toJson.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.resource.UniqueInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头信息
 *
 */

public class CameraInfo extends JsonBean implements UniqueInfo, Comparable<CameraInfo> {

    /** 固定枪机标识 */
    public static final int PTZ_GUN_MOVING = 1;

    /** 云台枪机标识 */
    public static final int PTZ_GUN_PTZ = 2;

    /** 球机标识 */
    public static final int PTZ_BALL = 3;

    /** 上线状态 */
    public static final int STATUS_ONLINE = 1;

    /** 已收藏标记 */
    public static final int COLLECT_YES = 0;

    /** 未收藏标记 */
    public static final int COLLECT_NO = 1;

    /** 摄像头ID */
    private String id;

    /** 摄像头名称 */
    private String name;

    /** 摄像头类型标记 */
    private int ptzType;

    /** 摄像头状态，{@link #STATUS_ONLINE} */
    private int status;

    /** 摄像头收藏标记，{@link #COLLECT_YES} */
    private int collectStatus;

    /** 摄像头所属设备分组ID */
    private String groupId;

    /** 摄像头所属设备ID */
    private String devId;

    /** 摄像头经度 */
    private double longitude;

    /** 摄像头纬度 */
    private double latitude;

    /** 摄像头方位角 */
    private double azimuth;

    /** 是否为共享摄像头，0：否，非0：是 */
    private int isShared;

    @Override
    public int compareTo(CameraInfo another) {
        // Uses String order on the ids, so both cameras must have a non-null id. For example,
        // "c10" sorts before "c2".
        return getId().compareTo(another.getId());
    }

    @Override
    public void parseFrom(JSONObject json) {
        super.parseFrom(json);

        // "cameraId" wins when both keys exist. When neither exists, the id keeps its previous
        // value.
        if (json.has("cameraId")) {
            setId(json.optString("cameraId"));
        } else if (json.has("id")) {
            setId(json.optString("id"));
        }

        // optString gives an empty string for a missing key. optInt gives 0 for one.
        setName(json.optString("cameraName"));
        setGroupId(json.optString("groupId"));
        // COLLECT_NO is the default because COLLECT_YES is 0. With optInt's usual fallback of 0, a
        // camera with no "collectStatus" would count as collected.
        setCollectStatus(json.optInt("collectStatus", COLLECT_NO));
        setStatus(json.optInt("status"));
        setPtzType(json.optInt("ptzType"));
        // A missing or non-numeric coordinate becomes NaN. toJson tests for NaN further down.
        setLongitude(json.optDouble("longitude"));
        setLatitude(json.optDouble("latitude"));
        setAzimuth(json.optDouble("azimuth"));
        setIsShared(json.optInt("isShared"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // putOpt skips null values, so an unset id or name leaves its key out. It does not
            // write a JSON null.
            json.putOpt("cameraId", getId());
            json.putOpt("cameraName", getName());
            json.putOpt("groupId", getGroupId());
            json.put("collectStatus", getCollectStatus());
            json.put("status", getStatus());
            json.put("ptzType", getPtzType());

            // Skips the key when the value is NaN, which is what parseFrom stores for an absent
            // coordinate. An absent coordinate therefore stays absent, and org.json does not
            // accept NaN as a number.
            if (!Double.isNaN(getLongitude())) {
                json.putOpt("longitude", getLongitude());
            }

            if (!Double.isNaN(getLatitude())) {
                json.putOpt("latitude", getLatitude());
            }

            if (!Double.isNaN(getAzimuth())) {
                json.putOpt("azimuth", getAzimuth());
            }

            // Writes the boolean from isShared(), true for any non-zero stored int, rather than
            // the stored int.
            json.put("isShared", isShared());
        } catch (JSONException e) {
            // On failure the exception is logged, and the keys already put are still returned.
            LogN.x(e);
        }
        return json;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPtzType() {
        return ptzType;
    }

    public void setPtzType(int ptzType) {
        this.ptzType = ptzType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isOnline() {
        // Only the value 1 counts as online. Every other status, including the 0 that parseFrom
        // stores when "status" is missing, reads as offline.
        return status == STATUS_ONLINE;
    }

    public boolean isCollected() {
        return collectStatus == COLLECT_YES;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public boolean isShared() {
        return isShared != 0;
    }

    public void setIsShared(int shared) {
        isShared = shared;
    }
}
