/*
 * Declares the backend as a Retrofit interface. Each method maps to one POST, takes a RequestBody
 * the caller has already built, and returns an RxJava Observable that the converter fills with the
 * named response class. Retrofit generates the implementation. Nothing is sent until the
 * Observable is subscribed, and each subscription sends a new request. Methods are listed
 * alphabetically by method name. Adding an endpoint needs only a method here with its path and
 * response class.
 */
package com.dormenix.kgparent.service;

import com.dormenix.kgparent.bean.AgentInfo;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.bean.AppScreenInfo;
import com.dormenix.kgparent.bean.AudioWrap;
import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.bean.BabyOnLineApplyInfo;
import com.dormenix.kgparent.bean.BabyViewTime;
import com.dormenix.kgparent.bean.CameraAuthWrapInfo;
import com.dormenix.kgparent.bean.CameraInfo;
import com.dormenix.kgparent.bean.CollectFolderInfo;
import com.dormenix.kgparent.bean.ConfigInfo;
import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.JSRecordInfo;
import com.dormenix.kgparent.bean.LoginInfo;
import com.dormenix.kgparent.bean.MaqueeInfo;
import com.dormenix.kgparent.bean.MsgCounterInfo;
import com.dormenix.kgparent.bean.NewCollectInfo;
import com.dormenix.kgparent.bean.ObsAuthInfo;
import com.dormenix.kgparent.bean.PosterReplyInfo;
import com.dormenix.kgparent.bean.ReplyResultInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.SchoolConfigInfo;
import com.dormenix.kgparent.bean.ServiceCheckResult;
import com.dormenix.kgparent.bean.TaskInfo;
import com.dormenix.kgparent.bean.TwoReplyWrap;
import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.bean.VideoUrlInfo;
import com.dormenix.kgparent.bean.VideoWrap;
import com.dormenix.kgparent.bean.XiuDetailInfo;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply;
import com.dormenix.kgparent.bean.XiuInfo;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app backend. Every call posts one JSON body to a path relative to the base URL
 * (RetrofitServiceManager) and answers with a ResBaseInfo envelope.
 */
public interface ApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves each one relative to the base URL, keeping
     * the base's own path segments.
     */
    @POST("addCollection")
    Observable<ResBaseInfo> addCollection(@Body RequestBody body);

    @POST("agentInfo")
    Observable<AgentInfo> agentInfo(@Body RequestBody body);

    @POST("agreeAgreement")
    Observable<ResBaseInfo> agreeAgreement(@Body RequestBody body);

    @POST("babyOnLineApply")
    Observable<ResBaseInfo> babyOnLineApply(@Body RequestBody body);

    @POST("bindDevice")
    Observable<ResBaseInfo> bindDevice(@Body RequestBody body);

    @POST("changePhone")
    Observable<ResBaseInfo> changePhone(@Body RequestBody body);

    /**
     * Answers with ServiceCheckResult, so callers read the outcome from that class rather than
     * from the plain envelope type.
     */
    @POST("checkService")
    Observable<ServiceCheckResult> checkService(@Body RequestBody body);

    @POST("clearMsg")
    Observable<ResBaseInfo> clearMsg(@Body RequestBody body);

    /**
     * collect, collectCancel, addCollection and newCollect all share the same request style. Only
     * newCollect decodes into its own result class, NewCollectInfo.
     */
    @POST("collect")
    Observable<ResBaseInfo> collect(@Body RequestBody body);

    @POST("collectCancel")
    Observable<ResBaseInfo> collectCancel(@Body RequestBody body);

    @POST("deleteBlogReply")
    Observable<ResBaseInfo> deleteBlogReply(@Body RequestBody body);

    @POST("deleteGroup")
    Observable<ResBaseInfo> deleteGroup(@Body RequestBody body);

    @POST("deleteReply")
    Observable<ResBaseInfo> deleteReply(@Body RequestBody body);

    @POST("deviceInfoReport")
    Observable<ResBaseInfo> deviceInfoReport(@Body RequestBody body);

    @POST("getAudioList")
    Observable<AudioWrap> getAudioList(@Body RequestBody body);

    @POST("getBlogDetail")
    Observable<XiuDetailInfo> getBlogDetail(@Body RequestBody body);

    @POST("getBlogDetailWithReply")
    Observable<XiuDetailInfoWithReply> getBlogDetailWithReply(@Body RequestBody body);

    /**
     * The three camera calls decode into three different classes. getCameraStatus answers with
     * BabyViewTime, so the response class, not the path name, decides which fields are read.
     */
    @POST("getCameraID")
    Observable<CameraAuthWrapInfo> getCameraID(@Body RequestBody body);

    @POST("getCameraInfo")
    Observable<CameraInfo> getCameraInfo(@Body RequestBody body);

    @POST("getCameraStatus")
    Observable<BabyViewTime> getCameraStatus(@Body RequestBody body);

    @POST("getGrowAxis")
    Observable<BabyGrowAxis> getGrowAxis(@Body RequestBody body);

    @POST("getGrowInfo")
    Observable<BabyGrowInfo> getGrowInfo(@Body RequestBody body);

    @POST("getHomeInfo")
    Observable<HomeInfo> getHomeInfo(@Body RequestBody body);

    @POST("getJSRecordInfo")
    Observable<JSRecordInfo> getJSRecordInfo(@Body RequestBody body);

    @POST("getLatestTasks")
    Observable<TaskInfo> getLatestTasks(@Body RequestBody body);

    @POST("getMaqueeInfo")
    Observable<MaqueeInfo> getMaqueeInfo(@Body RequestBody body);

    @POST("getObsAuthInfo")
    Observable<ObsAuthInfo> getObsAuthInfo(@Body RequestBody body);

    @POST("getSecondReply")
    Observable<TwoReplyWrap> getSecondReply(@Body RequestBody body);

    @POST("getUserInfo")
    Observable<UserInfo> getUserInfo(@Body RequestBody body);

    @POST("getVideoList")
    Observable<VideoWrap> getVideoList(@Body RequestBody body);

    @POST("getVideoUrl")
    Observable<VideoUrlInfo> getVideoUrl(@Body RequestBody body);

    /**
     * The only path with extra segments. It is still appended under the base URL like the others,
     * so the base URL must end with a slash.
     */
    @POST("client/poster/likeClassBlog")
    Observable<ResBaseInfo> likeClassBlog(@Body RequestBody body);

    @POST("likeXiu")
    Observable<ResBaseInfo> likeXiu(@Body RequestBody body);

    @POST("loginOut")
    Observable<ResBaseInfo> loginOut(@Body RequestBody body);

    /**
     * loginWithSms is the one login call that decodes into LoginInfo. sendSms and loginOut only
     * report the envelope.
     */
    @POST("loginWithSms")
    Observable<LoginInfo> loginWithSms(@Body RequestBody body);

    @POST("msgQueryCount")
    Observable<MsgCounterInfo> msgQueryCount(@Body RequestBody body);

    @POST("newCollect")
    Observable<NewCollectInfo> newCollect(@Body RequestBody body);

    @POST("posterReply")
    Observable<PosterReplyInfo> posterReply(@Body RequestBody body);

    /**
     * queryAgreement and queryAgreementUnLogin share AgreementInfo as their response class, so one
     * parser serves both.
     */
    @POST("queryAgreement")
    Observable<AgreementInfo> queryAgreement(@Body RequestBody body);

    @POST("queryAgreementUnLogin")
    Observable<AgreementInfo> queryAgreementUnLogin(@Body RequestBody body);

    @POST("queryAppScreen")
    Observable<AppScreenInfo> queryAppScreen(@Body RequestBody body);

    @POST("queryBabyOnLineApply")
    Observable<BabyOnLineApplyInfo> queryBabyOnLineApply(@Body RequestBody body);

    @POST("queryCollectFold")
    Observable<CollectFolderInfo> queryCollectFold(@Body RequestBody body);

    @POST("querySchoolConfig")
    Observable<SchoolConfigInfo> querySchoolConfig(@Body RequestBody body);

    @POST("queryStudentParentConfig")
    Observable<ConfigInfo> queryStudentParentConfig(@Body RequestBody body);

    @POST("queryUserConfig")
    Observable<UserConfigInfo> queryUserConfig(@Body RequestBody body);

    @POST("queryXiuInfo")
    Observable<XiuInfo> queryXiuInfo(@Body RequestBody body);

    /**
     * replyBlog answers with ReplyResultInfo, while posterReply answers with PosterReplyInfo, even
     * though both post a reply body.
     */
    @POST("replyBlog")
    Observable<ReplyResultInfo> replyBlog(@Body RequestBody body);

    @POST("sendSms")
    Observable<ResBaseInfo> sendSms(@Body RequestBody body);

    @POST("tryPlay")
    Observable<ResBaseInfo> tryPlay(@Body RequestBody body);

    @POST("unBindDevice")
    Observable<ResBaseInfo> unBindDevice(@Body RequestBody body);

    @POST("validatePhone")
    Observable<ResBaseInfo> validatePhone(@Body RequestBody body);
}
