/*
 * Loads a post with a page of its replies, posts top-level replies and replies to replies, deletes
 * a reply and fetches second-level replies, reporting results to an attached WebDialogView. Each
 * method builds a fastjson body, sends it on the io scheduler and checks the reply on the main
 * thread, where each callback first returns if the view has been detached. Only getDetailInfo
 * reports failures through onFail. postBlog, replyBlog and getSecondReply call the view only on
 * success, or on first message code "10006" after clearing the stored access token.
 * deletePostReply calls the view only in that token case. All four ignore other failures and
 * network errors.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.ReplyResultInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.TwoReplyWrap;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WebDialogPresenter {
    /**
     * Cleared by detach; replies to earlier requests still arrive and then return early.
     */
    private WebDialogView mView;

    public void attach(WebDialogView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * pageNum is passed through as given, and the page size is fixed at 10, so only pageNum varies
     * between calls.
     */
    public void getDetailInfo(String id, int pageNum) {
        JSONObject jo = new JSONObject();
        jo.put("communityId", id);
        jo.put("pageNum", pageNum);
        jo.put("pageSize", 10);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getBlogDetailWithReply(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XiuDetailInfoWithReply>() {
                    @Override
                    public void accept(XiuDetailInfoWithReply info) throws Exception {
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            mView.onSuccess(info);
                        } else {
                            // Missing messages give onFail(null). Code "10006" clears the token
                            // before onTokenInvalid, and any other code passes the first message
                            // text.
                            if (null == info.getResMsg() || info.getResMsg().size() <= 0)
                                mView.onFail(null);
                            else {
                                if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
                                } else
                                    mView.onFail(info.getResMsg().get(0).getMsgText());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != mView) mView.onFail(null);
                    }
                });
    }

    /**
     * Posts a reply directly on the post: parentId is the literal "-1" and no receiver fields are
     * sent, unlike replyBlog, which fills them from its arguments. Both methods use the same
     * replyBlog endpoint and send subjectType 10.
     */
    public void postBlog(String subjectId, String content, String creatorID
            , String creatorName, String headImage) {
        JSONObject jo = new JSONObject();
        jo.put("subjectType", 10);
        jo.put("subjectId", subjectId);
        jo.put("replyContent", content);
        jo.put("creatorId", creatorID);
        jo.put("headImageUrl", headImage);
        jo.put("replyShowName", creatorName);
        jo.put("parentId", "-1");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toJSONString());
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .replyBlog(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReplyResultInfo>() {
                    @Override
                    public void accept(ReplyResultInfo resultInfo) throws Exception {
                        // Non-1 codes reach the view only for code "10006". Any other failure,
                        // including an empty message list, produces no callback, so the view gets
                        // no onFail here.
                        if (null == mView || null == resultInfo) return;
                        if (resultInfo.getResCode() == 1) {
                            mView.onReplySuccess(resultInfo);
                        } else {
                            if (null != resultInfo.getResMsg() && resultInfo.getResMsg().size() > 0) {
                                if (TextUtils.equals("10006", resultInfo.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network errors are swallowed and the view is not told.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Sends a reply to an existing reply. senderID is sent as creatorId, receiverID as toPersonId,
     * toReplyID as toReplyId and blogOwnerID as subjectCreatorId, with parentID passed through
     * unchanged.
     */
    public void replyBlog(String subjectId, String content, String senderID
            , String senderName, String senderHeadImage, String toReplyID
            , String receiverID, String receiverName, String blogOwnerID, String parentID) {
        JSONObject jo = new JSONObject();
        jo.put("subjectType", 10);
        jo.put("subjectId", subjectId);
        jo.put("replyContent", content);
        jo.put("creatorId", senderID);
        jo.put("toPersonId", receiverID);
        jo.put("toReplyName", receiverName);
        jo.put("headImageUrl", senderHeadImage);
        jo.put("toReplyId", toReplyID);
        jo.put("replyShowName", senderName);
        jo.put("subjectCreatorId", blogOwnerID);
        jo.put("parentId", parentID);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toJSONString());
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .replyBlog(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReplyResultInfo>() {
                    @Override
                    public void accept(ReplyResultInfo resultInfo) throws Exception {
                        if (null == mView || null == resultInfo) return;
                        if (resultInfo.getResCode() == 1) {
                            // Success goes to the same onReplySuccess as postBlog, so the view
                            // cannot tell from the callback which method sent the reply.
                            mView.onReplySuccess(resultInfo);
                        } else {
                            if (null != resultInfo.getResMsg() && resultInfo.getResMsg().size() > 0) {
                                if (TextUtils.equals("10006", resultInfo.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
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
     * Deletes the reply with the given id. Success triggers no callback; the view is called only
     * when the delete fails with code "10006".
     */
    public void deletePostReply(String id) {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .deleteBlogReply(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        // resCode is checked before the message list, so a successful reply never
                        // reads resMsg.
                        if (info.getResCode() != 1 && null != info.getResMsg() && info.getResMsg().size() > 0) {
                            if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                PreferenceUtil.setAccessToken(null);
                                mView.onTokenInvalid();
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
     * Asks for second-level replies under item. The post id comes from item.getSubjectId() and the
     * parent from item.getId(). idList goes into the body as replyIdList, which fastjson writes as
     * a JSON array.
     */
    public void getSecondReply(XiuDetailInfoWithReply.ResData.ReplyInfo item, List<String> idList) {
        JSONObject jo = new JSONObject();
        jo.put("communityId", item.getSubjectId());
        jo.put("parentId", item.getId());
        jo.put("replyIdList", idList);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jo.toJSONString());
        RetrofitServiceManager
                .getInstance()
                .create(ApiService.class)
                .getSecondReply(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TwoReplyWrap>() {
                    @Override
                    public void accept(TwoReplyWrap resWrap) throws Exception {
                        if (null == mView || null == resWrap) return;
                        if (resWrap.getResCode() == 1) {
                            // item is handed back with the result so the view can attach the
                            // replies to the reply they were requested for.
                            mView.onSecondSuccess(resWrap, item);
                        } else {
                            if (null != resWrap.getResMsg() && resWrap.getResMsg().size() > 0) {
                                if (TextUtils.equals("10006", resWrap.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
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

}
