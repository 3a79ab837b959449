/*
 * Maps alarm type strings to Android string resource ids, in five category maps, and reports which
 * category a type belongs to. getInstance creates the single instance; its constructor is what
 * fills the static maps. Until then every static getter returns null. getAlarmTypeRes and
 * getAlarmGroupType probe the categories in the same order: status notifications, video quality
 * (intelligent), front-end business, front-end malfunction, and back-end intelligent. Both methods
 * read the same shared HashMaps, and the getters hand those maps out directly, so any change a
 * caller makes is seen by every later lookup.
 */
package com.belvilor.surveillance.helper;

import com.belvilor.surveillance.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @Description : 告警类型分类及告警资源描述
 */
public class AlarmHelper {
    /**
     * Instance field created empty in the constructor; no entries are added in this class, so
     * getNormalTypes returns an empty set.
     */
    private Map<String, Integer> normalTypeMaps;

    /**
     * Like the other static maps, this stays null until the constructor runs. Static getters such
     * as getStatusInformMaps return null if getInstance has not been called first.
     */
    private static Map<String, Integer> statusInformMaps;

    //智能告警
    private static Map<String, Integer> intelligentTypeMaps;

    //前端机业务故障
    private static Map<String, Integer> frontMalfunctionMaps;

    private static Map<String, Integer> frontBusinessMaps;

    private static Map<String, Integer> backendIntelligentTypeMaps;

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first touched, which only
     * getInstance does, and JVM class initialisation runs the constructor exactly once even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        static final AlarmHelper INSTANCE = new AlarmHelper();
    }

    public static AlarmHelper getInstance() {
        return AlarmHelper.SingletonHolder.INSTANCE;
    }

    /**
     * The null checks keep each map from being rebuilt. Since the constructor is private and only
     * the holder calls it, each map is filled once.
     */
    private AlarmHelper() {
        if (null == normalTypeMaps) {
            normalTypeMaps = new HashMap<>();
        }

        if (null == statusInformMaps) {
            statusInformMaps = new HashMap<>();
            statusInformMaps.put("ALARM_PU_ONLINE", R.string.alarm_type_pu_online);
            statusInformMaps.put("ALARM_PU_OFFLINE", R.string.alarm_type_pu_offline);
        }


        if (null == frontMalfunctionMaps) {
            frontMalfunctionMaps = new HashMap<>();
            frontMalfunctionMaps.put("ALARM_DISK_FULL_ON", R.string.alarm_type_disk_full_on);
            frontMalfunctionMaps.put("ALARM_DISK_FULL_OFF", R.string.alarm_type_disk_full_off);
            frontMalfunctionMaps.put("ALARM_DISK_FAULT_ON", R.string.alarm_type_disk_fault_on);
            frontMalfunctionMaps.put("ALARM_DISK_FAULT_OFF", R.string.alarm_type_disk_fault_off);
            frontMalfunctionMaps.put("ALARM_IPC_SD_CARD_FAULT_ON",
                    R.string.alarm_type_ipc_sd_card_fault_on);
            frontMalfunctionMaps.put("ALARM_IPC_SD_CARD_FAULT_OFF",
                    R.string.alarm_type_ipc_sd_card_fault_off);
            frontMalfunctionMaps.put("ALARM_IPC_DISK_FULL_ON", R.string.alarm_type_ipc_dist_full_on);
            frontMalfunctionMaps.put("ALARM_IPC_DISK_FULL_OFF",
                    R.string.alarm_type_ipc_dist_full_off);

        }

        if (null == frontBusinessMaps) {
            frontBusinessMaps = new HashMap<>();
            frontBusinessMaps.put("ALARM_TYPE_DI", R.string.alarm_type_di);
            frontBusinessMaps.put("ALARM_NO_SIGNAL", R.string.alarm_type_no_signal);
            frontBusinessMaps.put("ALARM_TYPE_MOVE_DECTION", R.string.alarm_type_move_dection);
            frontBusinessMaps.put("ALARM_SHIELD", R.string.alarm_type_shield);
            frontBusinessMaps.put("ALARM_SD_CARD_FAULT", R.string.alarm_type_sd_card_fault);
            frontBusinessMaps.put("ALARM_OBJECT_ABANDONED", R.string.alarm_type_object_abandoned);
            frontBusinessMaps.put("ALARM_OBJECT_REMOVAL", R.string.alarm_type_object_removal);
            frontBusinessMaps.put("ALARM_OBJECT_WANDER", R.string.alarm_type_object_wander);
            frontBusinessMaps.put("ALARM_TRIP_LINE", R.string.alarm_type_line);

            frontBusinessMaps.put("ALARM_DIRECTIONAL_MOTION",
                    R.string.alarm_type_directional_motion);
            //超速事件
            frontBusinessMaps.put("ALARM_SPEED", R.string.alarm_type_speed);
            //逗留事件
            frontBusinessMaps.put("ALARM_PRESENCE", R.string.alarm_type_presence);
            //轨迹事件
            frontBusinessMaps.put("ALARM_PATH", R.string.alarm_type_path);


        }

        // Back-end (server-side analysis) alarm types. Every key starts with ALARM_AI_, which
        // keeps them distinct from the keys in the other four maps.
        if (null == backendIntelligentTypeMaps) {
            backendIntelligentTypeMaps = new HashMap<>();
            // 秸秆焚烧
            backendIntelligentTypeMaps.put("ALARM_AI_STRAW_BURNING", R.string.alarm_type_ai_burn);
            // 违法建筑
            backendIntelligentTypeMaps
                    .put("ALARM_AI_ILLEGAL_BUILDING", R.string.alarm_type_ai_illegal_building);
            // 排污
            backendIntelligentTypeMaps.put("ALARM_AI_SEWAGE", R.string.alarm_type_ai_sewage);
            // 聚众事件
            backendIntelligentTypeMaps
                    .put("ALARM_AI_CROWD_MASS", R.string.alarm_type_ai_crowd_mass);
            // 头盔未戴
            backendIntelligentTypeMaps
                    .put("ALARM_AI_HELMET_NOT_WEAR", R.string.alarm_type_ai_helmet_not_wear);
            // 吸烟
            backendIntelligentTypeMaps
                    .put("ALARM_AI_SMOKE_DETECTION", R.string.alarm_ai_smoke_detection);
            // 扬尘事件
            backendIntelligentTypeMaps
                    .put("ALARM_AI_RAISE_DUST", R.string.alarm_type_ai_raise_dust);
            // 固废堆放
            backendIntelligentTypeMaps
                    .put("ALARM_AI_SOLID_WASTE", R.string.alarm_type_ai_solid_waste);
            // 口罩未戴
            backendIntelligentTypeMaps
                    .put("ALARM_AI_MASK_NOT_WEAR", R.string.alarm_ai_mask_not_ware);
            // 工作帽未戴
            backendIntelligentTypeMaps
                    .put("ALARM_AI_CHEFHAT_NOT_WEAR", R.string.alarm_ai_chefhat_not_ware);
            // 衣着不整
            backendIntelligentTypeMaps
                    .put("ALARM_AI_CLOTHES_DISARRAY", R.string.alarm_ai_clothes_disarray);
            // 异物检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_FOREIGN_BODY_DETECTION",
                            R.string.alarm_ai_foreign_body_detection);
            // 陌生人检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_ILLEGAL_PERSONS_DETECTION",
                            R.string.alarm_ai_illegal_persons_detection);
            // 无工作证检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_NO_WORK_LICENSE_DETECTION",
                            R.string.alarm_ai_no_work_license_detection);
            // VIP无法识别
            backendIntelligentTypeMaps
                    .put("ALARM_AI_VIP_UNRECOGNIZABLE", R.string.alarm_ai_vip_unrecognizable);
            // 工程车辆检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_CONSTRUCTION_VEHICLE_DETECTION",
                            R.string.alarm_ai_construction_vehicle_detection);
            // 河面漂浮物检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_FLOTSAM_DETECTION", R.string.alarm_ai_flotsam_detection);
            // 水位识别检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_WATER_LEVEL_DETECTION", R.string.alarm_ai_water_level_detection);
            // 禁区静止物体检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_STATIC_OBJECT_DETECTION",
                            R.string.alarm_ai_static_object_detection);
            // 禁区人员检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_INTRUSION_DETECTION", R.string.alarm_ai_intrusion_detection);
            // 高危区域检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_HIGHRISK_AREA_DETECTION",
                            R.string.alarm_ai_high_risk_area_detection);
            // 人员跌倒告警
            backendIntelligentTypeMaps
                    .put("ALARM_AI_PERSONS_FALL_DETECTION", R.string.alarm_ai_person_fall_detection);
            // 厂区徘徊警告
            backendIntelligentTypeMaps
                    .put("ALARM_AI_RISK_AREA_LOITERING_DETECTION",
                            R.string.alarm_ai_risk_loitering_detection);
            // 睡岗离岗告警
            backendIntelligentTypeMaps
                    .put("ALARM_AI_SLEEP_LEAVE_ATWORK_DETECTION",
                            R.string.alarm_ai_sleep_leave_detection);
            // 攀爬检测
            backendIntelligentTypeMaps
                    .put("ALARM_AI_CLIMB_DETECTION", R.string.alarm_ai_climb_detect);
            // 明火告警
            backendIntelligentTypeMaps
                    .put("ALARM_AI_FIRE_DETECTION", R.string.alarm_ai_fire_detect);
        }

        // Video-quality alarm types; this is the category that getAlarmGroupType also reports for
        // unknown types.
        if (null == intelligentTypeMaps) {
            intelligentTypeMaps = new HashMap<>();
            intelligentTypeMaps.put("ALARM_MAU_VQD_BRIGHTNESS",
                    R.string.alarm_type_mau_vqd_brightness);
            intelligentTypeMaps.put("ALARM_MAU_VQD_DARKNESS",
                    R.string.alarm_type_mau_vqd_darkness);
            intelligentTypeMaps.put("ALARM_MAU_VQD_BLUR", R.string.alarm_type_mau_vqd_blur);
            intelligentTypeMaps.put("ALARM_MAU_VQD_SNOWNOISE",
                    R.string.alarm_type_mau_vqd_snownoise);
            intelligentTypeMaps.put("ALARM_MAU_VQD_COLORCAST",
                    R.string.alarm_type_mau_vqd_colorcast);
            intelligentTypeMaps.put("ALARM_MAU_VQD_STRIPENOISE",
                    R.string.alarm_type_mau_vqd_stripenoise);
            intelligentTypeMaps.put("ALARM_MAU_VQD_FRAMEFROZEN",
                    R.string.alarm_type_mau_vqd_framefrozen);
            intelligentTypeMaps.put("ALARM_MAU_VQD_SHAKE", R.string.alarm_type_mau_vqd_shake);
            intelligentTypeMaps.put("ALARM_MAU_VQD_CAMERACOVERD",
                    R.string.alarm_type_mau_vqd_cameracoverd);

            intelligentTypeMaps.put("ALARM_MAU_VIDEO_LOST",
                    R.string.alarm_type_mau_video_lost);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getNormalTypeMaps() {
        return normalTypeMaps;
    }

    /**
     * Returns the live map itself, or null before the singleton exists.
     */
    public static Map<String, Integer> getIntelligentTypeMaps() {
        return intelligentTypeMaps;
    }

    public static Map<String, Integer> getStatusInformMaps() {
        return statusInformMaps;
    }

    public static Map<String, Integer> getFrontBusinessMaps() {
        return frontBusinessMaps;
    }

    public static Map<String, Integer> getFrontMalfunctionMaps() {
        return frontMalfunctionMaps;
    }

    public static Map<String, Integer> getBackendIntelligentTypeMaps() {
        return backendIntelligentTypeMaps;
    }


    /**
     * Checks each category map in turn and returns the first resource id found, or 0. For example,
     * "ALARM_SPEED" misses the status and intelligent maps, is found in frontBusinessMaps, and
     * yields R.string.alarm_type_speed. A null or unknown type misses all five HashMaps, because
     * get(null) just returns null, and falls through to 0. The order only matters if a key is ever
     * put in two maps; today no key is shared.
     */
    public int getAlarmTypeRes(String alarmType) {
        if (null != statusInformMaps) {
            Integer recId = statusInformMaps.get(alarmType);
            if (null != recId) {
                return recId;
            }
        }

        if (null != intelligentTypeMaps) {
            Integer recId = intelligentTypeMaps.get(alarmType);
            if (null != recId) {
                return recId;
            }
        }

        if (null != frontBusinessMaps) {
            Integer recId = frontBusinessMaps.get(alarmType);
            if (null != recId) {
                return recId;
            }
        }

        if (null != frontMalfunctionMaps) {
            Integer recId = frontMalfunctionMaps.get(alarmType);
            if (null != recId) {
                return recId;
            }
        }

        if (null != backendIntelligentTypeMaps) {
            Integer recId = backendIntelligentTypeMaps.get(alarmType);
            if (null != recId) {
                return recId;
            }
        }

        // 0 is the "no resource" result; a caller has to check for it before using the value as a
        // string id.
        return 0;
    }

    /**
     * keySet is a view backed by the map, so it reflects later changes. HashMap gives no defined
     * iteration order.
     */
    public Set<String> getNormalTypes() {
        return normalTypeMaps.keySet();
    }

    /**
     * Throws NullPointerException if called through a path where the constructor has not filled
     * intelligentTypeMaps; the normal path through getInstance always fills it first.
     */
    public Set<String> getIntelligentTypes() {
        return intelligentTypeMaps.keySet();
    }

    /**
     * 获取告警类型的分组编号
     *
     * @param alarmType 告警类型
     * @return 分组编号
     */
    public static int getAlarmGroupType(String alarmType) {
        // 1: 状态通知, 2: 智能告警(默认), 3: 前端机业务, 4: 前端机故障, 5: 后端智能告警
        if (getStatusInformMaps().keySet().contains(alarmType)) {
            // The checks run in the same order as in getAlarmTypeRes, so the group number agrees
            // with the map that supplied the resource id. The static getters require getInstance
            // to have run; otherwise they return null and keySet() throws NullPointerException.
            return 1;
        } else if (getIntelligentTypeMaps().keySet().contains(alarmType)) {
            return 2;
        } else if (getFrontBusinessMaps().keySet().contains(alarmType)) {
            return 3;
        } else if (getFrontMalfunctionMaps().keySet().contains(alarmType)) {
            return 4;
        } else if (getBackendIntelligentTypeMaps().keySet().contains(alarmType)) {
            //智能告警
            return 5;
        }
        // Unknown or null types fall back to group 2, the same group as the video-quality types.
        // For example, "ALARM_AI_FIRE_DETECTION" misses the first four maps and returns 5, while
        // an unlisted string returns 2.
        return 2;
    }
}
