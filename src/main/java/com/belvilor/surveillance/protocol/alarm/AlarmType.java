package com.belvilor.surveillance.protocol.alarm;

/**
 * 告警类型定义
 */

public interface AlarmType {

	/**
	 * 无信号<br>
	 * 视频信道的原始视频采集数据出现异常
	 */
	String ALARM_NO_SIGNAL = "ALARM_NO_SIGNAL";

	/**
	 * 画面遮挡<br>
	 * 视频画面遭遮挡，全部或大部分画面脱离了监视区域
	 */
	String ALARM_SHIELD = "ALARM_SHIELD";

	/**
	 * 位移触发<br>
	 * 视频画面位置或角度发生轻微移动
	 */
	String ALARM_PRESENCE = "ALARM_PRESENCE";

	/**
	 * 无参考图像<br>
	 * 无法应用于精细检测的参考图像
	 */
	String ALARM_NO_REFERENCE = "ALARM_NO_REFERENCE";

	/**
	 * 视频丢失
	 */
	String ALARM_MAU_VIDEO_LOST = "ALARM_MAU_VIDEO_LOST";

	/**
	 * 视频质量诊断--模糊
	 */
	String ALARM_MAU_VQD_BLUR = "ALARM_MAU_VQD_BLUR";

	/**
	 * 视频质量诊断--亮度
	 */
	String ALARM_MAU_VQD_BRIGHTNESS = "ALARM_MAU_VQD_BRIGHTNESS";

	/**
	 * 视频质量诊断--摄像头遭遮挡
	 */
	String ALARM_MAU_VQD_CAMERACOVERD = "ALARM_MAU_VQD_CAMERACOVERD";

	/**
	 * 视频质量诊断--偏色
	 */
	String ALARM_MAU_VQD_COLORCAST = "ALARM_MAU_VQD_COLORCAST";

	/**
	 * 视频质量诊断--黑夜
	 */
	String ALARM_MAU_VQD_DARKNESS = "ALARM_MAU_VQD_DARKNESS";

	/**
	 * 视频质量诊断--画面冻结
	 */
	String ALARM_MAU_VQD_FRAMEFROZEN = "ALARM_MAU_VQD_FRAMEFROZEN";

	/**
	 * 视频质量诊断--画面抖动
	 */
	String ALARM_MAU_VQD_SHAKE = "ALARM_MAU_VQD_SHAKE";

	/**
	 * 视频质量诊断--雪花噪音
	 */
	String ALARM_MAU_VQD_SNOWNOISE = "ALARM_MAU_VQD_SNOWNOISE";

	/**
	 * 视频质量诊断--条纹噪音
	 */
	String ALARM_MAU_VQD_STRIPENOISE = "ALARM_MAU_VQD_STRIPENOISE";

	/**
	 * 客户端动态本地录像告警--DI
	 */
	String ALARM_TYPE_DI = "ALARM_TYPE_DI";

	/***
	 * 客户端动态本地录像告警--移动侦测
	 */
	String ALARM_TYPE_MOVE_DECTION = "ALARM_TYPE_MOVE_DECTION";

	/**
	 * 电视墙UI轮询告警
	 */
	String ALARM_TV_SHOW = "ALARM_TV_SHOW";

	/**
	 * 全部告警
	 */
	String ALARM_ALL = "ALARM_ALL";

	/** PU在线告警 */
	String ALARM_PU_ONLINE = "ALARM_PU_ONLINE";

	/** PU下线告警 */
	String ALARM_PU_OFFLINE = "ALARM_PU_OFFLINE";

	/** 磁盘满告警 */
	String ALARM_DISK_FULL_ON = "ALARM_DISK_FULL_ON";

	/** 磁盘满恢复告警 */
	String ALARM_DISK_FULL_OFF = "ALARM_DISK_FULL_OFF";

	/** 出现IP冲突时上报 */
	String ALARM_IP_ADDRESS_CONFLICT = "ALARM_IP_ADDRESS_CONFLICT";

	/** 硬盘损坏时上报 */
	String ALARM_DISK_FAULT_ON = "ALARM_DISK_FAULT_ON";

	/** 硬盘损坏恢复时上报 */
	String ALARM_DISK_FAULT_OFF = "ALARM_DISK_FAULT_OFF";

	/**
	 * 摄像头告警上线
	 */
	String ALARM_CAMERA_ONLINE = "ALARM_CAMERA_ONLINE";

	/**
	 * 摄像头告警下线
	 */
	String ALARM_CAMERA_OFFLINE = "ALARM_CAMERA_OFFLINE";

	/**
	 * 缺少视频文件
	 */
	String ALARM_MISSING_MSF_FILE = "ALARM_MISSING_MSF_FILE";

	/**
	 * 视频文件大小错误
	 */
	String ALARM_MSF_SIZE_ERROR = "ALARM_MSF_SIZE_ERROR";

	/**
	 * IPC盘满
	 */
	String ALARM_IPC_DISK_FULL_ON = "ALARM_IPC_DISK_FULL_ON";

	/**
	 * IPC盘满恢复
	 */
	String ALARM_IPC_DISK_FULL_OFF = "ALARM_IPC_DISK_FULL_OFF";

	/**
	 * IPC SD卡故障
	 */
	String ALARM_IPC_SD_CARD_FAULT_ON = "ALARM_IPC_SD_CARD_FAULT_ON";

	/**
	 * IPC SD卡故障恢复
	 */
	String ALARM_IPC_SD_CARD_FAULT_OFF = "ALARM_IPC_SD_CARD_FAULT_OFF";

	/**
	 * SD 卡故障
	 */
	String ALARM_SD_CARD_FAULT = "ALARM_SD_CARD_FAULT";

	/**
	 * 断网告警
	 */
	String ALARM_NETWORK_INTERRUPT = "ALARM_NETWORK_INTERRUPT";

	/**
	 * 物体留置报警<br>
	 * 监视区域内有不明物体放置
	 */
	String ALARM_OBJECT_STARTED = "ALARM_OBJECT_STARTED";

	/**
	 * 物体移除报警<br>
	 * 监视区域内有物体移除
	 */
	String ALARM_OBJECT_REMOVAL = "ALARM_OBJECT_REMOVAL";

	/**
	 * 物体遗留告警<br>
	 * 监视区域内物体遗留
	 */
	String ALARM_OBJECT_ABANDONED = "ALARM_OBJECT_ABANDONED";

	/**
	 * 物体游荡告警<br>
	 * 游荡物体
	 */
	String ALARM_OBJECT_WANDER = "ALARM_OBJECT_WANDER";

	/**
	 * 过线截图告警<br>
	 * 过线截图
	 */
	String ALARM_TRIP_LINE = "ALARM_TRIP_LINE";

	/** 入侵告警 */
	String ALARM_INTRUSION = "ALARM_INTRUSION";

	/** 静态目标告警 */
	String ALARM_STATIC_OBJECT = "ALARM_STATIC_OBJECT";

	/** 静态车辆目标告警 */
	String ALARM_STATIC_OBJECT_VEHICLE = "ALARM_STATIC_OBJECT_VEHICLE";

	/** 静态人员目标告警 */
	String ALARM_STATIC_OBJECT_HUMAN = "ALARM_STATIC_OBJECT_HUMAN";

	/** 静态其它目标告警 */
	String ALARM_STATIC_OBJECT_OTHER = "ALARM_STATIC_OBJECT_OTHER";

	/** 动态目标告警 */
	String ALARM_MOTION = "ALARM_MOTION";

	/** 动态车辆目标告警 */
	String ALARM_MOTION_VEHICLE = "ALARM_MOTION_VEHICLE";

	/** 动态人员目标告警 */
	String ALARM_MOTION_HUMAN = "ALARM_MOTION_HUMAN";

	/** 动态动物目标告警 */
	String ALARM_MOTION_ANIMAL = "ALARM_MOTION_ANIMAL";

	/** 动态其它目标告警 */
	String ALARM_MOTION_OTHER = "ALARM_MOTION_OTHER";

	/** 手遮、挪位、变焦告警 */
	String ALARM_MOTION_ACTIVITY = "ALARM_MOTION_ACTIVITY";

	/** 路径目标告警 */
	String ALARM_PATH = "ALARM_PATH";

	/** 路径车辆目标告警 */
	String ALARM_PATH_VEHICLE = "ALARM_PATH_VEHICLE";

	/** 路径人员目标告警 */
	String ALARM_PATH_HUMAN = "ALARM_PATH_HUMAN";

	/** 路径其它目标告警 */
	String ALARM_PATH_OTHER = "ALARM_PATH_OTHER";

	/** 速度告警 */
	String ALARM_SPEED = "ALARM_SPEED";

	/** 方向告警 */
	String ALARM_DIRECTIONAL_MOTION = "ALARM_DIRECTIONAL_MOTION";

	/** AI 入侵检测 */
	String ALARM_AI_INTRUSION_DETECTION = "ALARM_AI_INTRUSION_DETECTION";

	/** AI 攀高检测 */
	String ALARM_AI_CLIMB_DETECTION = "ALARM_AI_CLIMB_DETECTION";

	/** AI 水位检测 */
	String ALARM_AI_WATER_LEVEL_DETECTION = "ALARM_AI_WATER_LEVEL_DETECTION";

	/** AI 安全帽佩戴检测 */
	String ALARM_AI_HELMET_NOT_WEAR = "ALARM_AI_HELMET_NOT_WEAR";

	/** AI 厨师帽佩戴检测 */
	String ALARM_AI_CHEFHAT_NOT_WEAR = "ALARM_AI_CHEFHAT_NOT_WEAR";

	/** AI 施工车辆检测 */
	String ALARM_AI_CONSTRUCTION_VEHICLE_DETECTION = "ALARM_AI_CONSTRUCTION_VEHICLE_DETECTION";

	/** AI 禁区检测 */
	String ALARM_AI_HIGHRISK_AREA_DETECTION = "ALARM_AI_HIGHRISK_AREA_DETECTION";

	/** AI 口罩佩戴检测 */
	String ALARM_AI_MASK_NOT_WEAR = "ALARM_AI_MASK_NOT_WEAR";

	/** AI 异物检测 */
	String ALARM_AI_FOREIGN_BODY_DETECTION = "ALARM_AI_FOREIGN_BODY_DETECTION";

	/** AI 漂浮物检测 */
	String ALARM_AI_FLOTSAM_DETECTION = "ALARM_AI_FLOTSAM_DETECTION";

	/** AI 违章建筑检测 */
	String ALARM_AI_ILLEGAL_BUILDING = "ALARM_AI_ILLEGAL_BUILDING";

	/** AI 固体废物 */
	String ALARM_AI_SOLID_WASTE = "ALARM_AI_SOLID_WASTE";

	/** AI 非法排污 */
	String ALARM_AI_SEWAGE = "ALARM_AI_SEWAGE";

	/** AI 扬尘检测 */
	String ALARM_AI_RAISE_DUST = "ALARM_AI_RAISE_DUST";

	/** AI 废气检测 */
	String ALARM_AI_WASTE_GAS = "ALARM_AI_WASTE_GAS";

	/** AI 秸秆燃烧 */
	String ALARM_AI_STRAW_BURNING = "ALARM_AI_STRAW_BURNING";

	/** 人员聚集告警 */
	String ALARM_PEOPLE_GATHERING = "ALARM_PEOPLE_GATHERING";

	/** AI 人群聚集检测 */
	String ALARM_AI_CROWD_MASS = "ALARM_AI_CROWD_MASS";

	/** AI 吸烟检测 */
	String ALARM_AI_SMOKE_DETECTION = "ALARM_AI_SMOKE_DETECTION";

	/** AI 睡岗离岗检测 */
	String ALARM_AI_SLEEP_LEAVE_ATWORK_DETECTION = "ALARM_AI_SLEEP_LEAVE_ATWORK_DETECTION";

	/** AI 无证上岗检测 */
	String ALARM_AI_NO_WORK_LICENSE_DETECTION = "ALARM_AI_NO_WORK_LICENSE_DETECTION";

	/** AI 衣冠不整检测 */
	String ALARM_AI_CLOTHES_DISARRAY = "ALARM_AI_CLOTHES_DISARRAY";

	/** AI 人员倒地检测 */
	String ALARM_AI_PERSONS_FALL_DETECTION = "ALARM_AI_PERSONS_FALL_DETECTION";

	/** AI 重点VIP不识别告警 */
	String ALARM_AI_VIP_UNRECOGNIZABLE = "ALARM_AI_VIP_UNRECOGNIZABLE";

	/** AI 非法人员检测 */
	String ALARM_AI_ILLEGAL_PERSONS_DETECTION = "ALARM_AI_ILLEGAL_PERSONS_DETECTION";

	/** AI 危险区域门口徘徊检测 */
	String ALARM_AI_RISK_AREA_LOITERING_DETECTION = "ALARM_AI_RISK_AREA_LOITERING_DETECTION";

	/** AI 静态物体检测 */
	String ALARM_AI_STATIC_OBJECT_DETECTION = "ALARM_AI_STATIC_OBJECT_DETECTION";

	/** AI 火焰检测 */
	String ALARM_AI_FIRE_DETECTION = "ALARM_AI_FIRE_DETECTION";

}
