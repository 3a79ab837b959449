/*
 * Application subclass that runs once per process: onCreate stores the instance for static access,
 * then sets up the downloader, the push service and the surveillance SDK in that order. It also
 * holds two shared references that other code fills in later: a location client on the instance
 * and a static ObsClient. Both stay null until their setters are called.
 */
package com.dormenix.kgparent.app;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.location.AMapLocationClient;
import com.belvilor.surveillance.BelvilorSdk;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.obs.services.ObsClient;

/**
 * 应用入口：持有全局实例、定位客户端和OBS客户端，并初始化各页面用到的SDK
 */
public class KinderGartenApplication extends Application {

    /**
     * Null until onCreate has run, so getInstance returns null if it is called before then.
     */
    private static KinderGartenApplication instance;

    /**
     * MainPresenter在子线程里设置，上传时在其他线程读取
     */
    private static volatile ObsClient obsClient;

    private AMapLocationClient mLocationClient;

    public static KinderGartenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 下载（升级包、视频）
        FileDownloader.setup(this);
        // 推送：登录时绑定、退出时解绑的deviceId由它给出，消息交给MyMessageIntentService
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, null);
        // 摄像头SDK：BabyOnLineActivity在自己init之前就会调用updateAppAuth
        String belviLorBaseUrl = PreferenceUtil.getBelviLorBaseUrl();
        // With no stored base URL, the SDK is started through its default init overload rather
        // than with an explicit address.
        if (belviLorBaseUrl != null) {
            BelvilorSdk.getInstance().init(this, belviLorBaseUrl);
        } else {
            BelvilorSdk.getInstance().init(this);
        }
    }

    public AMapLocationClient getmLocationClient() {
        return mLocationClient;
    }

    public void setmLocationClient(AMapLocationClient mLocationClient) {
        this.mLocationClient = mLocationClient;
    }

    public static ObsClient getObsClient() {
        return obsClient;
    }

    public static void setObsClient(ObsClient client) {
        obsClient = client;
    }
}
