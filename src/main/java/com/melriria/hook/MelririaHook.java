package com.melriria.hook;

import com.melriria.hook.constants.Constants;
import com.melriria.hook.exception.HookInitException;
import com.melriria.hook.info.SDKInfo;
import com.melriria.hook.util.StringUtils;
import com.melriria.hook.util.ToolUtil;

import java.util.Date;
import java.util.Map;

/**
 * Static entry point. All state lives in SDKInfo statics, so there is one SDK session per class
 * loader.
 */
public class MelririaHook {

	/**
	 * 初始化方法
	 * @param imei 手机唯一标识
	 * @param userId 该项目的用户编号
	 * @param app_id 该项目的APPID，不能为空
	 * @param app_version APPVERSION
	 * @param phone_type 手机类型
	 * @param os_type 手机系统类型
	 */
	public static void Init(String imei,String userId,String app_id,String app_version,String phone_type,String os_type) throws HookInitException{
		// Optional fields are stored, and the init-data thread is started, before app_id is
		// checked. A blank app_id still throws after both have happened.
		MelririaHook.setInitMapInfo(imei,userId, app_version, phone_type, os_type);
		if (StringUtils.isNotBlank(app_id)) {
			SDKInfo.app_id = app_id;
			SDKInfo.map.put("APP_ID", SDKInfo.app_id);
		}else {
			throw new HookInitException("appid Can not be empty!");
		}
		// Copies the entries present at this moment. Later LAST_/THIS_ keys written into map do
		// not reach initInfo.
		SDKInfo.initInfo.putAll(SDKInfo.map);
		// A repeated Init keeps the sender loop that the first one started.
		boolean senderStarted = SDKInfo.initStatus;
		// setData ignores every call until this flag is set.
		SDKInfo.initStatus = true;
		// makeInsertDataForStart overwrites this value on the next line.
		SDKInfo.biz_uuid = Constants.START;
		// The start record is queued before the sender thread exists, so it is in the first batch.
		SDKInfo.data.add(makeInsertDataForStart(Constants.START));
		// The first Init starts the one sender loop, which never ends.
		if (!senderStarted) {
			new Thread(new SendData()).start();
		}
	}

	/**
	* 设置初始化参数并启动初始化数据发送
	* @param imei imei
	* @param userId userId
	* @param app_version app_version
	* @param phone_type phone_type
	* @param os_type os_type
	*/
	private static void setInitMapInfo(String imei,String userId,String app_version,String phone_type,String os_type) {
		// Blank arguments are skipped, so the earlier value (or the "" default in SDKInfo) stays
		// in place.
		if(StringUtils.isNotBlank(imei)) {
			SDKInfo.imei = imei;
			SDKInfo.map.put("IMEI", SDKInfo.imei);
		}
		if(StringUtils.isNotBlank(userId)) {
			SDKInfo.userId = userId;
			SDKInfo.map.put("USER_ID", SDKInfo.userId);
		}
		if(StringUtils.isNotBlank(app_version)) {
			SDKInfo.app_version = app_version;
			SDKInfo.map.put("APP_VERSION",SDKInfo.app_version);
		}
		// phone_type and os_type are stored but never put into map, so records built from map do
		// not carry them.
		if(StringUtils.isNotBlank(phone_type)) {
			SDKInfo.phone_type = phone_type;
		}
		if(StringUtils.isNotBlank(os_type)) {
			SDKInfo.os_type = os_type;
		}
		// This thread starts before APP_ID has been put into map.
		new Thread(new SendInitData()).start();
	}

	/**
	 * 加入日志方法，初始化之后才生效
	 * @param content 业务编号
	 */
	public static void setData(String content) {
		// Records given before a successful Init are dropped, not buffered.
		if(SDKInfo.initStatus){
			SDKInfo.data.add(makeInsertData(content));
		}
	}

	/**
	 * 打包日志数据
	 * @param biz_id 业务编号
	 * @return JSON 字符串
	 */
	private static String makeInsertData(String biz_id) {
		// This is the shared SDKInfo.map, not a copy. Every record carries the init fields, and
		// each call overwrites the previous record's keys in place.
		Map<String, String> map = SDKInfo.map;
		// Chains records by shifting THIS values into LAST. After the start record and
		// setData("a"), LAST_BIZ_ID is "start" and THIS_BIZ_ID is "a".
		map.put("LAST_BIZ_UUID",SDKInfo.biz_uuid);
		SDKInfo.biz_uuid = ToolUtil.getUUIDAndTime();
		map.put("THIS_BIZ_UUID", SDKInfo.biz_uuid);
		map.put("LAST_BIZ_ID", SDKInfo.biz_id);
		SDKInfo.biz_id = biz_id;
		map.put("THIS_BIZ_ID",SDKInfo.biz_id);
		map.put("LAST_TIMESTAMP", String.valueOf(SDKInfo.timestamp));
		// SendData also reads this timestamp to decide on a timed send.
		SDKInfo.timestamp = new Date().getTime();
		map.put("THIS_TIMESTAMP", String.valueOf(SDKInfo.timestamp));
		return ToolUtil.toJsonString(map);
	}

	/**
	 * First link of the chain. The LAST_ fields are "" because there is no earlier record.
	 */
	private static String makeInsertDataForStart(String biz_id) {
		Map<String, String> map = SDKInfo.map;
		map.put("LAST_BIZ_UUID", "");
		SDKInfo.biz_uuid = ToolUtil.getUUIDAndTime();
		map.put("THIS_BIZ_UUID", SDKInfo.biz_uuid);
		map.put("LAST_BIZ_ID", "");
		SDKInfo.biz_id = biz_id;
		map.put("THIS_BIZ_ID",SDKInfo.biz_id);
		map.put("LAST_TIMESTAMP", "");
		SDKInfo.timestamp = new Date().getTime();
		map.put("THIS_TIMESTAMP", String.valueOf(SDKInfo.timestamp));
		return ToolUtil.toJsonString(map);
	}

	/**
	 * main 函数测试
	 * @param args
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException{
		try{
			MelririaHook.Init("imei","userid", "appid", "appversion", "phonetype", "ostype");
		}catch(HookInitException e){
			e.printStackTrace();
		}
		while(true){
			MelririaHook.setData("diyige");
			MelririaHook.setData("dierge");
			MelririaHook.setData("disange");
			MelririaHook.setData("disige");
			Thread.sleep(1000);
		}
	}
}
