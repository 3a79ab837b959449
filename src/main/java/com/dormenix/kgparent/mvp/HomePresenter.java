/*
 * Drives the home screen. Each public method sends one JSON request through ApiService on an I/O
 * thread and hands the parsed reply to the attached HomeView on the Android main thread. Most
 * handlers share one rule: resCode 1 means success, and otherwise the first resMsg entry decides.
 * Code "10006" clears the stored access token and calls onTokenInvalid, and any other code passes
 * its text to onFail. Liking, deleting, counters, marquee and school config report failure
 * silently or not at all. queryMsgCount also writes counters to PreferenceUtil, posts an EventBus
 * event and then reloads the home info.
 */
package com.dormenix.kgparent.mvp;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.MaqueeInfo;
import com.dormenix.kgparent.bean.MsgCounterInfo;
import com.dormenix.kgparent.bean.PosterReplyInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.SchoolConfigInfo;
import com.dormenix.kgparent.bean.TaskInfo;
import com.dormenix.kgparent.event.ClassDymicCounterChangeEvent;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter {
    /**
     * Written by attach and detach and read in every response handler. No Disposable is kept, so
     * requests outlive detach and their results are dropped while this is null.
     */
    private HomeView mHomeView;

    public void attach(HomeView view) {
        mHomeView = view;
    }

    public void detach() {
        mHomeView = null;
    }

    /**
     * Requests home data for one student, parent and class, with the three ids concatenated into
     * the body unchanged, and passes a successful reply to onSuccess.
     */
    @SuppressLint("CheckResult")
    public void getHomeInfo(String studentId, String parentId, String classId) {

        String body = "{\"studentId\":\"" + studentId +
                "\",\"parentId\":\"" + parentId +
                "\",\"classId\":\"" + classId + "\"}";
        // Each call creates an ApiService from the shared RetrofitServiceManager. The
        // subscribeOn/observeOn pair moves the network work to Schedulers.io and the callbacks to
        // the main thread, so the view is only touched on the UI thread.
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .getHomeInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HomeInfo>() {
                    @Override
                    public void accept(HomeInfo info) throws Exception {
                        // A null reply or a detached view ends handling without any callback.
                        if (mHomeView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mHomeView.onSuccess(info);
                            } else {
                                // The first resMsg entry alone decides the failure path, and an
                                // empty or missing list yields onFail(null).
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    // TextUtils.equals also copes with a null msgCode without
                                    // throwing.
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mHomeView.onTokenInvalid();
                                    } else {
                                        mHomeView.onFail(info.getResMsg().get(0).getMsgText());
                                    }
                                } else {
                                    mHomeView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport and parsing errors carry no text, so the view gets
                        // onFail(null), just as for an empty message list.
                        if (mHomeView != null) {
                            mHomeView.onFail(null);
                        }
                    }
                });
    }

    /**
     * Asks for pageNum 1 with pageSize 3, so at most the first three tasks come back and go to
     * onTaskGetSuccess. Failures follow the same path as getHomeInfo.
     */
    @SuppressLint("CheckResult")
    public void getLatestTasks(String studentId, String parentId, String classId) {
        String body = "{\"classId\":" +
                "\"" + classId +
                "\",\"studentId\":\"" + studentId +
                "\",\"parentId\":\"" + parentId +
                "\",\"pageNum\":1,\"pageSize\":3}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .getLatestTasks(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo info) throws Exception {
                        if (mHomeView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mHomeView.onTaskGetSuccess(info);
                            } else {
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mHomeView.onTokenInvalid();
                                    } else {
                                        mHomeView.onFail(info.getResMsg().get(0).getMsgText());
                                    }
                                } else {
                                    mHomeView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mHomeView != null) {
                            mHomeView.onFail(null);
                        }
                    }
                });
    }

    /**
     * Sends a like flag for a blog entry, with like written as a bare JSON number, for example 1
     * gives "liked":1. Both the reply and any error are discarded, so the view is never told the
     * outcome.
     */
    @SuppressLint("CheckResult")
    public void likeClassBlog(String studentId, String parentId, String blogId, int like) {

        String body = "{\"studentId\":\"" + studentId +
                "\",\"parentId\":\"" + parentId +
                "\",\"blogId\":\"" + blogId +
                "\",\"liked\":" + like +
                "}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .likeClassBlog(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Posts a new reply to a subject of type 1. The body is built with fastjson's JSONObject and
     * serialized by toJSONString, and success goes to onPostSuccess.
     */
    @SuppressLint("CheckResult")
    public void postSubject(String content, String subjectId, String creatorName, String creatorId, String subjectCreatorId, String studentId) {
        JSONObject object = new JSONObject();
        // subjectType is sent as the number 1 here, whereas queryMsgCount sends it as the string
        // "1".
        object.put("subjectType", 1);
        object.put("subjectId", subjectId);
        object.put("subjectCreatorId", subjectCreatorId);
        object.put("studentId", studentId);
        object.put("replyContent", content);
        object.put("creatorId", creatorId);
        object.put("replyShowName", creatorName);
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .posterReply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toJSONString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PosterReplyInfo>() {
                    @Override
                    public void accept(PosterReplyInfo info) throws Exception {
                        // Same failure rule as getHomeInfo: "10006" clears the token, and other
                        // codes pass their text to onFail.
                        if (mHomeView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mHomeView.onPostSuccess(info);
                            } else {
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mHomeView.onTokenInvalid();
                                    } else {
                                        mHomeView.onFail(info.getResMsg().get(0).getMsgText());
                                    }
                                } else {
                                    mHomeView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mHomeView != null) {
                            mHomeView.onFail(null);
                        }
                    }
                });
    }

    /**
     * Uses the same posterReply endpoint as postSubject but adds the target reply, student and
     * person fields. toPersonName is sent under toReplyName and creatorName under replyShowName.
     * Success is routed to onReplySuccess instead of onPostSuccess, which is how the view tells
     * the two apart.
     */
    @SuppressLint("CheckResult")
    public void replySubject(String content, String subjectId, String subjectCreatorId, String studentId, String toReplyId, String toStudentId, String toPersonId, String toPersonName, String creatorId, String creatorName) {
        JSONObject object = new JSONObject();
        object.put("subjectType", 1);
        object.put("subjectId", subjectId);
        object.put("subjectCreatorId", subjectCreatorId);
        object.put("studentId", studentId);
        object.put("replyContent", content);
        object.put("toReplyId", toReplyId);
        object.put("toStudentId", toStudentId);
        object.put("toPersonId", toPersonId);
        object.put("toReplyName", toPersonName);
        object.put("creatorId", creatorId);
        object.put("replyShowName", creatorName);
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .posterReply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toJSONString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PosterReplyInfo>() {
                    @Override
                    public void accept(PosterReplyInfo info) throws Exception {
                        if (mHomeView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mHomeView.onReplySuccess(info);
                            } else {
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mHomeView.onTokenInvalid();
                                    } else {
                                        mHomeView.onFail(info.getResMsg().get(0).getMsgText());
                                    }
                                } else {
                                    mHomeView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mHomeView != null) {
                            mHomeView.onFail(null);
                        }
                    }
                });
    }

    /**
     * Deletes one reply by its id. Only an expired token is reported; success, other server errors
     * and network failures produce no callback.
     */
    @SuppressLint("CheckResult")
    public void deletePostReply(String commentId) {
        String body = "{\"id\":\"" + commentId + "\"}";

        RetrofitServiceManager.getInstance().create(ApiService.class)
                .deleteReply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (mHomeView != null && info != null) {
                            // Success needs no callback here, so only the failure branch is
                            // examined.
                            if (info.getResCode() != 1) {
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mHomeView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Refreshes the counters for subject type 1, stores them, broadcasts the new count and then
     * reloads the home info. Only a resCode 1 reply does any of this.
     */
    @SuppressLint("CheckResult")
    public void queryMsgCount(String studentId) {
        String body = "{\"subjectType\":\"1\",\"studentId\":\"" + studentId + "\"}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .msgQueryCount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgCounterInfo>() {
                    @Override
                    public void accept(MsgCounterInfo info) throws Exception {
                        if (mHomeView != null && info != null) {
                            if (info.getResCode() == 1) {
                                // Worked example: counters (1, reply, 3), (1, another type, 5) and
                                // (2, reply, 7) give msgCount 3 and show true, and the type 2
                                // entry is skipped. A later type 1 reply entry overwrites msgCount
                                // rather than adding to it.
                                int msgCount = 0;
                                boolean show = false;
                                // A resCode 1 reply is assumed to carry a non-null resData list,
                                // since it is iterated without a check.
                                for (MsgCounterInfo.MessageCounter counter : info.getResData()) {
                                    // Only subject type 1 counts. Within it, a "reply" entry
                                    // supplies the number and any other message type just switches
                                    // the notice flag on.
                                    if (TextUtils.equals("1", counter.getSubjectType())) {
                                        if (TextUtils.equals("reply", counter.getMessageType())) {
                                            msgCount = counter.getMessageCount();
                                        } else {
                                            show = true;
                                        }
                                    }
                                }
                                // Both values are persisted before the event is posted and before
                                // the reload starts.
                                PreferenceUtil.setClassDymicCount(msgCount);
                                PreferenceUtil.setClassDymicNoti(show);
                                EventBus.getDefault().post(new ClassDymicCounterChangeEvent(msgCount));
                                // Starts a second request whose result reaches the view through
                                // onSuccess. The parent and class ids come from PreferenceUtil,
                                // not from the caller.
                                getHomeInfo(studentId, PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are discarded, so neither the preferences nor the home info change.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Gathers red-point counters in two chained requests and hands their union to onRedPointSucc.
     * The first asks for subject types 1, 2 and 3 for this student. Only if it succeeds is the
     * second sent, for types 8, 10, 11 and 13, without a studentId.
     */
    @SuppressLint("CheckResult")
    public void queryRedCount(String studentId) {
        String body = "{\"subjectTypeList\":[\"1\",\"2\",\"3\"], \"studentId\":\"" + studentId + "\"}";

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        // Holds the first reply's counter list until the second reply arrives. Both the flatMap
        // and the final consumer use it, so it is declared final and captured by both.
        final MsgCounterInfo firstCounterInfo = new MsgCounterInfo();
        apiService.msgQueryCount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<MsgCounterInfo, ObservableSource<MsgCounterInfo>>() {
                    @Override
                    public ObservableSource<MsgCounterInfo> apply(MsgCounterInfo msgCounterInfo) throws Exception {
                        if (null != msgCounterInfo && msgCounterInfo.getResCode() == 1) {
                            firstCounterInfo.setResData(msgCounterInfo.getResData());
                            String body2 = "{\"subjectTypeList\":[\"8\",\"10\",\"11\",\"13\"]}";
                            return apiService.msgQueryCount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body2));
                        } else {
                            // A failed or null first reply becomes an error, which the empty error
                            // consumer swallows, so the view gets no callback.
                            return Observable.error(new Throwable());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgCounterInfo>() {
                    @Override
                    public void accept(MsgCounterInfo msgCounterInfo) throws Exception {
                        // Runs on the main thread after the second reply, and the view null check
                        // covers a detach during either request.
                        if (mHomeView != null && msgCounterInfo != null) {
                            if (msgCounterInfo.getResCode() == 1) {
                                // The first list is appended to the second reply's list. For
                                // example, second [C] and first [A, B] reach the view as [C, A,
                                // B]. A second reply with resCode other than 1 is dropped.
                                msgCounterInfo.getResData().addAll(firstCounterInfo.getResData());
                                mHomeView.onRedPointSucc(msgCounterInfo);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Fetches marquee content with an empty JSON object as the body. Only a resCode 1 reply
     * reaches returnMaquee, and everything else is silent.
     */
    @SuppressLint("CheckResult")
    public void getMaqueeInfo() {
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .getMaqueeInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MaqueeInfo>() {
                    @Override
                    public void accept(MaqueeInfo maqueeInfo) throws Exception {
                        if (mHomeView != null && maqueeInfo != null) {
                            if (maqueeInfo.getResCode() == 1) {
                                mHomeView.returnMaquee(maqueeInfo);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Asks for the single setting babyOnlineSwitch for the given orgId. returnSchoolConfig is
     * called only on resCode 1, and failures are silent.
     */
    @SuppressLint("CheckResult")
    public void getSchoolConfig(String orgId) {
        String body = "{\"orgId\":\"" + orgId + "\",\"configNameList\":[\"babyOnlineSwitch\"]}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .querySchoolConfig(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SchoolConfigInfo>() {
                    @Override
                    public void accept(SchoolConfigInfo schoolConfigInfo) throws Exception {
                        if (mHomeView != null && schoolConfigInfo != null) {
                            if (schoolConfigInfo.getResCode() == 1) {
                                mHomeView.returnSchoolConfig(schoolConfigInfo);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public void queryAIPhoto(String studentId) {
    }

}
