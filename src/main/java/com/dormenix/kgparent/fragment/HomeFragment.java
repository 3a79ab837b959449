/*
 * Builds and maintains a home feed for the current student's class. On view creation it asks a
 * HomePresenter for home data, red-dot counts, a marquee notice and school settings, and the
 * presenter answers through the HomeView callbacks. onSuccess caches the HomeInfo, and setAdapter
 * flattens it into one list of row objects for HomeAdapter: header rows, to-do tasks, then class
 * blog posts with their extra pictures, likes and replies. EventBus events are registered in
 * onCreate and unregistered in onDestroy; they trigger re-queries or targeted adapter edits.
 * Likes, posts, replies and deletes first change the cached HomeInfo and rebuild the list, and
 * only then send the presenter request, so the feed changes without waiting for the server.
 */
package com.dormenix.kgparent.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.adapter.HomeAdapter;
import com.dormenix.kgparent.bean.DymicAdmirListModule;
import com.dormenix.kgparent.bean.DymicAdmirModule;
import com.dormenix.kgparent.bean.DymicEmptyModule;
import com.dormenix.kgparent.bean.DymicPicModule;
import com.dormenix.kgparent.bean.FeatureModule;
import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.MaqueeInfo;
import com.dormenix.kgparent.bean.MsgCounterInfo;
import com.dormenix.kgparent.bean.PosterReplyInfo;
import com.dormenix.kgparent.bean.SchoolConfigInfo;
import com.dormenix.kgparent.bean.SpaceLineModule;
import com.dormenix.kgparent.bean.SpaceModule;
import com.dormenix.kgparent.bean.SpaceWhiteModule;
import com.dormenix.kgparent.bean.TaskInfo;
import com.dormenix.kgparent.bean.TitleModule;
import com.dormenix.kgparent.bean.TitleNoBGModule;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.event.BirthDayChangeEvent;
import com.dormenix.kgparent.event.ClassNameChangeEvent;
import com.dormenix.kgparent.event.ClearClassDymicNum;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.event.ReceivePushEvent;
import com.dormenix.kgparent.event.TaskCompleteEvent;
import com.dormenix.kgparent.mvp.HomePresenter;
import com.dormenix.kgparent.mvp.HomeView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.DateUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays three roles: the presenter's view, the adapter's like/post/reply click listener, and the
 * send listener of the reply EditDialog.
 */
public class HomeFragment extends Fragment implements HomeView, HomeAdapter.AdmirClickListener, EditDialog.OnSendClickListener {

    /**
     * Push topics compared with ReceivePushEvent.getMsgTopic() in onReceivePush; the two
     * class-blog topics take a different path from the task topic.
     */
    private static final String ADD_CLASS_BLOG = "/edus/client/poster/addClassBlog";
    private static final String LIKE_CLASS_BLOG = "/edus/client/poster/likeClassBlog";
    private static final String TASK_MSG = "/edus/client/poster/taskMsg";
    private RecyclerView mRV;
    private SwipeRefreshLayout mSRL;
    private TextView mTitleTV;
    private HomePresenter mPresenter;
    private HomeAdapter mAdapter;
    private HomeInfo mHomeInfo;
    private ImageView mCakeIV, mMsgIV;
    /**
     * mShowDymicNoti is set by a class-blog push and cleared in onSuccess, which then reapplies
     * the saved class-dynamic counts. mNeedRefreshRed is set when the message center opens, so
     * onResume re-queries the red count once on return.
     */
    private boolean mShowDymicNoti, mNeedRefreshRed;
    private View mRedPointView, mViewStubView;
    /**
     * mOldTaskListSize is the number of task rows the adapter shows now; the adapter gets it so it
     * can replace or shrink that section. mChildPhotoTaskSize is the number of children without a
     * photo found by the last addUserTask.
     */
    private int mOldTaskListSize, mChildPhotoTaskSize;
    private ViewStub mViewStub;
    /**
     * The reply row last tapped; the delete sheet and the reply branch of onSendClick both read
     * it.
     */
    private HomeInfo.ResData.Blog.ReplyInfo mReplyInfo;
    /**
     * Adapter position saved by replyClick and used in onReplySuccess.
     */
    private int mReplyEndPosition;
    /**
     * True after posterClick (new comment on a blog), false after replyClick (answer to a
     * comment); onSendClick branches on it.
     */
    private boolean mPost;
    private String mSubjectCreatorId;
    private String mSubjectId;
    /**
     * Position and reply count from posterClick; onPostSuccess uses their sum as the adapter
     * position of the new comment.
     */
    private int mPosition, mReplyCount;
    private BottomSheetDialog mBottomSheetDialog;
    private int mPosition4Delete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; every @Subscribe handler below runs on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_home, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRV = view.findViewById(R.id.rv);
        mSRL = view.findViewById(R.id.srl);
        mTitleTV = view.findViewById(R.id.title_tv);
        mCakeIV = view.findViewById(R.id.cake_iv);
        mMsgIV = view.findViewById(R.id.msg_iv);
        mRedPointView = view.findViewById(R.id.red_point_view);
        mViewStub = view.findViewById(R.id.view_stub);

        mCakeIV.setOnClickListener(new View.OnClickListener() { // 生日贺卡
            @Override
            public void onClick(View v) {
                SubActivity.startActivity(getContext(), Constants.BIRTHDAY_CARD, getString(R.string.birth_card));
            }
        });

        mMsgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets onResume refresh the red point after the user returns from the message
                // center.
                mNeedRefreshRed = true;
                SubActivity.startActivity(getContext(), Constants.MSG_CENTER, getString(R.string.msg_center),
                        false, "msgSetting", null, 1, false);
            }
        });

        mAdapter = new HomeAdapter(getContext(), this, this);
        mRV.setAdapter(mAdapter);

        mPresenter = new HomePresenter();
        // Attached before any request is made here and detached in onDestroy.
        mPresenter.attach(this);

        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ids are read from preferences on each pull, so a student or class switch saved
                // there is picked up.
                getHomeInfo(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
            }
        });

        // A programmatic load does not fire onRefresh, so the spinner is started by hand;
        // onSuccess, onFail or getHomeInfo without a token stops it.
        mSRL.setRefreshing(true);
        getHomeInfo(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
        checkBirthDay(PreferenceUtil.getCurrentStudentBirth()); // 检查生日
        // These requests are independent of the home data; their results come back through the
        // matching HomeView callbacks.
        mPresenter.queryRedCount(PreferenceUtil.getCurrentStudentId());
        mPresenter.queryAIPhoto(PreferenceUtil.getCurrentStudentId());
        mPresenter.getMaqueeInfo();
        mPresenter.getSchoolConfig(PreferenceUtil.getCurrentSchoolID());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefreshRed && mPresenter != null) {
            mNeedRefreshRed = false;
            mPresenter.queryRedCount(PreferenceUtil.getCurrentStudentId());
        }
    }

    /**
     * Shows the cake icon when the stored birth string ends with today's month and day as
     * formatted by DateUtils, so any year in the birth string does not matter. An empty birth
     * string leaves the icon as it is.
     */
    private void checkBirthDay(String birth) {
        if (TextUtils.isEmpty(birth)) {
            return;
        }

        if (birth.endsWith(DateUtils.formatTimeMMdd(System.currentTimeMillis()))) { // 生日
            mCakeIV.setVisibility(View.VISIBLE);

            // 每天只弹一次生日提醒
            int day = PreferenceUtil.getCardOpendDay();
            // Only the day-of-year number is stored and compared, not the year.
            int currendDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (day != currendDay) {
                PreferenceUtil.setCardOpendDay(currendDay);
                BirthAlertDialog.getInstance(getFragmentManager());
            }
        } else {
            mCakeIV.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // The title and the ids come from the event rather than from preferences.
        mTitleTV.setText(event.getClassName());
        mSRL.setRefreshing(true);
        getHomeInfo(event.getStudentId(), event.getUserId(), event.getClassId());
        checkBirthDay(event.getStudentBirth()); // 检查生日
        if (mPresenter != null) {
            mPresenter.queryRedCount(event.getStudentId());
            mPresenter.queryAIPhoto(event.getStudentId());
        }
    }

    private void getHomeInfo(String id, String userId, String classId) {
        String accessToken = PreferenceUtil.getAccessToken();
        // Without an access token no request is made, so the spinner is stopped here.
        if (accessToken == null) {
            mSRL.setRefreshing(false);
            return;
        }

        if (mPresenter != null) {
            mPresenter.getHomeInfo(id, userId, classId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePush(ReceivePushEvent event) {
        // A push is ignored only when it names a different student; an empty student id passes as
        // meant for everyone. For example, with current student "A", a push for "B" returns here,
        // and a push with "" goes on.
        if (!TextUtils.equals(PreferenceUtil.getCurrentStudentId(), event.getMsgBody().getStudentId())) {
            if (!TextUtils.isEmpty(event.getMsgBody().getStudentId())) {
                return;
            }
        }
        // Class-blog pushes only refresh the message count and return early, so they skip the
        // red-count and task refresh below.
        if (TextUtils.equals(ADD_CLASS_BLOG, event.getMsgTopic())
                || TextUtils.equals(LIKE_CLASS_BLOG, event.getMsgTopic())) { // 班级动态推送
            if (mPresenter != null) {
                mShowDymicNoti = true;
                mPresenter.queryMsgCount(PreferenceUtil.getCurrentStudentId());
            }
            return;
        }

        // Every other topic refreshes the red count, and the task topic also reloads the task
        // list.
        if (mPresenter != null) {
            mPresenter.queryRedCount(PreferenceUtil.getCurrentStudentId());
        }

        if (TextUtils.equals(TASK_MSG, event.getMsgTopic())) { // 任务推送
            if (mPresenter != null) {
                mPresenter.getLatestTasks(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskComplete(TaskCompleteEvent event) {
        // mOldTaskListSize == 1 means the finished task was the last one, so the whole task
        // section is removed and the count drops to 0. Otherwise the count is lowered first and
        // the new count is passed to the adapter.
        if (event.isUserPhoto()) { // 完成上传头像
            if (mOldTaskListSize == 1) {
                mAdapter.removeChildTask();
                mOldTaskListSize = 0;
            } else {
                mOldTaskListSize--;
                mAdapter.removeUserPhotoTask(mOldTaskListSize);
            }
        } else if (event.isChildPhoto()) { // 完成上传孩子头像
            if (mChildPhotoTaskSize == 1) {
                if (mOldTaskListSize == 1) {
                    mAdapter.removeChildTask();
                    mOldTaskListSize = 0;
                } else {
                    mOldTaskListSize--;
                    mAdapter.removeChildPhotoTask(mOldTaskListSize);
                }
                PreferenceUtil.setChildPhotoEmpty(false);
            } else {
                if (mPresenter != null) {
                    mPresenter.getLatestTasks(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
                }
            }
        } else {
            if (mPresenter != null) {
                mPresenter.getLatestTasks(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), PreferenceUtil.getCurrentClassId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearDymicNum(ClearClassDymicNum event) {
        if (mAdapter != null) {
            mAdapter.clearClassDymicCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBirthDayChange(BirthDayChangeEvent event) {
        checkBirthDay(event.getBirthDay());
    }

    @Override
    public void onFail(String msg) {
        // Returns when the activity is gone or finishing, so no toast is shown for a screen being
        // closed.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // runOnUiThread moves the toast and the spinner update onto the main thread, whichever
        // thread the callback arrives on. An empty message falls back to the generic network error
        // string.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(getContext(), R.string.net_err);
                } else {
                    ToastUtils.show(getContext(), msg);
                }
                mSRL.setRefreshing(false);
            }
        });
    }

    @Override
    public void onTokenInvalid() {
        // Tells the user to sign in again and opens the login screen; the feed is left as it was.
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivity(getContext());
    }

    @Override
    public void onSuccess(HomeInfo homeInfo) {
        mSRL.setRefreshing(false);
        String className = homeInfo.getResData().getClassInfo().getClassName();
        mTitleTV.setText(className);
        // The class name is broadcast and saved only when it differs from the stored one, so
        // repeated refreshes with the same class post no event.
        if (!TextUtils.equals(className, PreferenceUtil.getCurrentClassName())) {
            EventBus.getDefault().post(new ClassNameChangeEvent(className));
            PreferenceUtil.setCurrentClassName(className);
        }

        // Kept because likes, posts, replies and deletes rebuild the list from this cached object
        // rather than refetching.
        this.mHomeInfo = homeInfo;

        setAdapter(homeInfo, null, false);
        if (mShowDymicNoti) {
            mShowDymicNoti = false;
            // setItems replaced every row, so the saved class-dynamic counts are applied again to
            // the new list.
            mAdapter.showClassDymicNoti(PreferenceUtil.getClassDymicCount(), PreferenceUtil.isClassDymicNoti());
        }
    }

    /**
     * Builds the full row list in display order. When info is not null, it first adds info to, or
     * removes it from, the reply list of the blog whose id equals info.getSubjectId(); that change
     * is made in the cached HomeInfo itself, so later rebuilds keep it.
     */
    private void setAdapter(HomeInfo homeInfo, HomeInfo.ResData.Blog.ReplyInfo info, boolean remove) {
        List<Object> itemModule = new ArrayList<>();
        // The banner, feature and space rows always come first, whatever the data holds.
        itemModule.add(new HomeInfo.ResData.Banner());
        itemModule.add(new FeatureModule());
        itemModule.add(new SpaceModule());

        List<HomeInfo.ResData.Task> taskList = new ArrayList<>();
        // Local photo tasks go before the server's class tasks; the count of both makes up the
        // title. For example, 1 local and 3 class tasks give a title count of 4.
        addUserTask(taskList);

        List<HomeInfo.ResData.Task> classTasks = homeInfo.getResData().getClassTasks();
        // 任务
        if (classTasks != null && classTasks.size() > 0) {
            taskList.addAll(classTasks);
        }
        // Saved so onTaskComplete and onTaskGetSuccess know how many task rows are on screen.
        mOldTaskListSize = taskList.size();
        if (mOldTaskListSize > 0) {
            TitleNoBGModule titleModule = new TitleNoBGModule();
            titleModule.setTitle(getString(R.string.count_todo, mOldTaskListSize));
            itemModule.add(titleModule);
            itemModule.addAll(taskList);
            itemModule.add(new SpaceModule());
        }

        // 班级动态
        TitleModule titleModule = new TitleModule();
        titleModule.setImgRes(R.drawable.dongtai);
        titleModule.setTitle(getString(R.string.class_dymic));
        itemModule.add(titleModule);

        List<HomeInfo.ResData.Blog> blogs = homeInfo.getResData().getClassBlogs();
        if (blogs != null && blogs.size() > 0) {
            for (HomeInfo.ResData.Blog blog : blogs) {
                itemModule.add(blog);

                // The first image's URL goes to the like row; it stays null for a blog with no
                // images.
                String imgUrl = null;
                List<HomeInfo.ResData.Blog.PosterImage> posterImages = blog.getPosterImages();
                if (posterImages != null) {
                    int size = posterImages.size();
                    if (size > 0) {
                        imgUrl = posterImages.get(0).getImageUrl();

                        // Extra picture rows are added for more than 3 and more than 6 images,
                        // each holding the full image list and an index. For example, 7 images
                        // give rows with index 1 and 2, 4 images only index 1, and 1 to 3 images
                        // none.
                        if (size > 3) {
                            DymicPicModule picModule = new DymicPicModule();
                            picModule.setContent(blog.getContent());
                            picModule.setIndex(1);
                            picModule.setAllImages(posterImages);
                            itemModule.add(picModule);

                            if (size > 6) {
                                DymicPicModule picModule1 = new DymicPicModule();
                                picModule1.setContent(blog.getContent());
                                picModule1.setIndex(2);
                                picModule1.setAllImages(posterImages);
                                itemModule.add(picModule1);
                            }
                        }
                    }
                }

                DymicAdmirModule admirModule = new DymicAdmirModule();
                admirModule.setBlog(blog);
                admirModule.setImgUrl(imgUrl);
                itemModule.add(admirModule);

                boolean showAdmir = false;
                if (blog.getAdmirePersonList() != null && blog.getAdmirePersonList().size() > 0) {
                    showAdmir = true;

                    // 自己是否点赞
                    boolean isAdmired = false;
                    for (HomeInfo.ResData.Blog.AdmirePerson admirePerson : blog.getAdmirePersonList()) {
                        if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), admirePerson.getStudentId())) {
                            isAdmired = true;
                            break;
                        }
                    }
                    // Set only when the like list is non-empty; otherwise the module keeps its
                    // default.
                    admirModule.setAdmired(isAdmired);

                    itemModule.add(new DymicAdmirListModule(blog.getAdmirePersonList()));
                }

                List<HomeInfo.ResData.Blog.ReplyInfo> replyInfos = blog.getReplyList();
                if (replyInfos != null) {
                    if (info != null) {
                        // The blog is matched by subject id. A removal uses the index that
                        // addReplyInfo stamped on the reply, and an addition appends at the end.
                        if (TextUtils.equals(info.getSubjectId(), blog.getId())) {
                            if (remove) {
                                replyInfos.remove(info.getIndex());
                            } else {
                                replyInfos.add(info);
                            }
                        }
                    }

                } else {
                    if (info != null) {
                        if (TextUtils.equals(info.getSubjectId(), blog.getId())) {
                            if (!remove) {
                                replyInfos = new ArrayList<>();
                                blog.setReplyList(replyInfos);
                                replyInfos.add(info);
                            }
                        }
                    }
                }

                int replySize = 0;
                if (replyInfos != null) {
                    replySize = replyInfos.size();
                }
                // A divider line separates likes from replies, and white space follows a like list
                // with no replies; a reply block gets its own white space in addReplyInfo.
                if (replySize > 0) {
                    if (showAdmir) {
                        itemModule.add(new SpaceLineModule());
                        // For the blog being commented on, mPosition is raised by two when the
                        // blog has both likes and replies. This happens on each rebuild that meets
                        // these conditions.
                        if (TextUtils.equals(mSubjectId, blog.getId())) {
                            mPosition++;
                            mPosition++;
                        }
                    }

                    addReplyInfo(blog, replyInfos, itemModule, replySize);
                } else {
                    if (showAdmir) {
                        itemModule.add(new SpaceWhiteModule());
                    }
                }
            }
        } else {
            // A placeholder row is shown instead of posts when there are no blogs.
            itemModule.add(new DymicEmptyModule());
        }

        // mAdapter is null after onDestroy, so a late rebuild does nothing.
        if (mAdapter != null) {
            mAdapter.setItems(itemModule);
        }
    }

    /**
     * Stamps each reply with the blog's creator id, the total count and its index in the list,
     * then adds the replies and one white space row. For example, 3 replies get indexes 0, 1 and 2
     * with allSize 3; the delete path later removes by that index.
     */
    private void addReplyInfo(HomeInfo.ResData.Blog blog, List<HomeInfo.ResData.Blog.ReplyInfo> replyInfos, List<Object> itemModule, int size) {
        int index = 0;
        for (HomeInfo.ResData.Blog.ReplyInfo replyInfo : replyInfos) {
            replyInfo.setSubjectCreatorId(blog.getCreatorId());
            replyInfo.setAllSize(size);
            replyInfo.setIndex(index);
            index++;
        }
        itemModule.addAll(replyInfos);
        itemModule.add(new SpaceWhiteModule());
    }

    /**
     * Rebuilds only the task section: local photo tasks first, then the fetched ones. The old size
     * lets the adapter replace the rows already shown, and an empty result removes the section if
     * one is shown.
     */
    @Override
    public void onTaskGetSuccess(TaskInfo taskInfo) {
        if (taskInfo.getResData() != null) {
            List<HomeInfo.ResData.Task> taskList = new ArrayList<>();
            addUserTask(taskList);

            List<HomeInfo.ResData.Task> resultList = taskInfo.getResData().getResultList();
            if (resultList != null && resultList.size() > 0) {
                taskList.addAll(resultList);
            }

            int size = taskList.size();
            if (size > 0) {
                // The adapter receives the previous count so it can replace the rows already
                // shown.
                mAdapter.addChildTasks(taskList, mOldTaskListSize);
            } else if (mOldTaskListSize > 0) {
                mAdapter.removeChildTask();
            }

            // Recorded even when it is 0, so a later non-empty result is treated as a new section.
            mOldTaskListSize = size;
        }
    }

    // 加上用户\孩子任务
    private void addUserTask(List<HomeInfo.ResData.Task> taskList) {
        // 上传头像
        if (TextUtils.isEmpty(PreferenceUtil.getUserPhoto())) {
            // Type 1 marks the user's own photo task and type 2 a child photo task; onTaskComplete
            // handles the two separately.
            HomeInfo.ResData.Task task = new HomeInfo.ResData.Task();
            task.setType(1);
            task.setTitle(getString(R.string.user_head_empty, Utils.getRelation(String.valueOf(PreferenceUtil.getCurrentStudentRelation()))));
            taskList.add(task);
        }

        // 上传孩子头像
        if (PreferenceUtil.isChildPhotoEmpty()) {
            // The student list is parsed with fastjson from the JSON string stored in preferences;
            // each student with an empty photo URL gets one task.
            String studentStr = PreferenceUtil.getStudentsJsonStr();
            if (!TextUtils.isEmpty(studentStr)) {
                int childTaskCount = 0;
                List<UserInfo.Student> students = JSON.parseArray(studentStr, UserInfo.Student.class);
                for (UserInfo.Student s : students) {
                    if (TextUtils.isEmpty(s.getPhotoUrl())) {
                        HomeInfo.ResData.Task task = new HomeInfo.ResData.Task();
                        task.setType(2);
                        task.setStudent(s);
                        task.setTitle(getString(R.string.child_complete, s.getName()));
                        taskList.add(task);

                        childTaskCount++;
                    }
                }
                // Updated only when the stored JSON is non-empty; otherwise the previous value
                // stays.
                mChildPhotoTaskSize = childTaskCount;
            }
            // With no child missing a photo, the flag is cleared so later calls skip this block.
            if (mChildPhotoTaskSize == 0) {
                PreferenceUtil.setChildPhotoEmpty(false);
            }
        }
    }

    @Override
    public void onReplySuccess(PosterReplyInfo posterReplyInfo) {
        // Passes the server id of the new reply with the position saved in replyClick.
        mAdapter.setPostReplyInfo(posterReplyInfo.getResData().getId(), mReplyEndPosition);
    }

    @Override
    public void onPostSuccess(PosterReplyInfo posterReplyInfo) {
        // Passes the server id of the new comment with mPosition plus mReplyCount from
        // posterClick.
        mAdapter.setPostReplyInfo(posterReplyInfo.getResData().getId(), mPosition + mReplyCount);
    }

    @Override
    public void onRedPointSucc(MsgCounterInfo msgCounterInfo) {
        // red starts as the number of counter entries and drops by one for each subject type "1"
        // entry, so class-dynamic counters do not light the red point. Among those, a "reply"
        // entry gives the count and any other type sets the flag. For example, entries of type 1
        // reply with count 3, type 1 like and type 2 give red 1, count 3 and flag true.
        int red = 0;

        int dymicCount = 0;
        boolean classDymicNoti = false;

        List<MsgCounterInfo.MessageCounter> counters = msgCounterInfo.getResData();
        if (counters != null) {
            red = counters.size();
            if (red > 0) {
                for (MsgCounterInfo.MessageCounter counter : counters) {
                    if (TextUtils.equals("1", counter.getSubjectType())) {
                        red--;

                        if (TextUtils.equals("reply", counter.getMessageType())) {
                            dymicCount = counter.getMessageCount();
                        } else {
                            classDymicNoti = true;
                        }
                    }
                }
            }
        }

        // Saved so onSuccess can apply them again after a full rebuild.
        PreferenceUtil.setClassDymicCount(dymicCount);
        PreferenceUtil.setClassDymicNoti(classDymicNoti);

        mRedPointView.setVisibility(red > 0 ? View.VISIBLE : View.GONE);
        if (mAdapter != null) {
            mAdapter.showClassDymicNoti(dymicCount, classDymicNoti);
        }
    }

    @Override
    public void returnMaquee(MaqueeInfo info) {
        // mViewStubView guards the inflate, because a ViewStub can be inflated only once; later
        // notices are ignored once the bar exists.
        if (info.getResData() != null && !TextUtils.isEmpty(info.getResData().getContent()) && mViewStubView == null) {
            mViewStubView = mViewStub.inflate();
            TextView textView = mViewStubView.findViewById(R.id.text_tv);
            textView.setText(info.getResData().getContent());
            // Selects the TextView, which a marquee-ellipsized TextView needs before it scrolls.
            textView.setSelected(true);
            mViewStubView.findViewById(R.id.delete_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is only hidden, and since mViewStubView stays set, later notices do
                    // not show it again.
                    mViewStubView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void returnSchoolConfig(SchoolConfigInfo info) {
        // Any switch value other than 1 hides the entry; missing data leaves it shown.
        if (info.getResData() != null && info.getResData().getBabyOnlineSwitch() != 1) {
            if (mAdapter != null) {
                mAdapter.hideBabyOnline();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event handler runs against the views nulled below.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        mBottomSheetDialog = null;

        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }

        // Clearing the adapter releases its link to the RecyclerView before the references are
        // dropped.
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mHomeInfo = null;
        mTitleTV = null;
        mCakeIV = null;
        mMsgIV = null;
        mSRL = null;
        mViewStubView = null;
        mViewStub = null;
    }

    @Override
    public void likeClick(int type, HomeInfo.ResData.Blog blog) {
        if (blog.getAdmirePersonList() == null) {
            List<HomeInfo.ResData.Blog.AdmirePerson> list = new ArrayList<>();

            HomeInfo.ResData.Blog.AdmirePerson admirePerson = new HomeInfo.ResData.Blog.AdmirePerson();
            admirePerson.setRelationType(PreferenceUtil.getCurrentStudentRelation());
            admirePerson.setStudentId(PreferenceUtil.getCurrentStudentId());
            admirePerson.setStudentName(PreferenceUtil.getCurrentStudentName());
            list.add(admirePerson);

            blog.setAdmirePersonList(list);
        } else {
            List<HomeInfo.ResData.Blog.AdmirePerson> admirePersonList = blog.getAdmirePersonList();
            if (type != 1) { // 取消点赞
                // Only the first matching entry is removed; the break also ends the for-each loop
                // straight after the removal, so iteration does not go on over the changed list.
                for (HomeInfo.ResData.Blog.AdmirePerson admirePerson : admirePersonList) {
                    if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), admirePerson.getStudentId())) {
                        admirePersonList.remove(admirePerson);
                        break;
                    }
                }
            } else { // 点赞
                HomeInfo.ResData.Blog.AdmirePerson admirePerson = new HomeInfo.ResData.Blog.AdmirePerson();
                admirePerson.setRelationType(PreferenceUtil.getCurrentStudentRelation());
                admirePerson.setStudentId(PreferenceUtil.getCurrentStudentId());
                admirePerson.setStudentName(PreferenceUtil.getCurrentStudentName());
                // Inserted at index 0, so the current student appears first among the likers.
                admirePersonList.add(0, admirePerson);
            }
        }

        // The rebuild shows the change at once; the server request follows.
        setAdapter(mHomeInfo, null, false);

        if (mPresenter != null) {
            mPresenter.likeClassBlog(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId(), blog.getId(), type);
        }
    }

    @Override
    public void posterClick(String reply, String id, String creatorId, int position, int replyCount) {
        // Saves the target blog for onSendClick and marks the next send as a new comment.
        mPost = true;
        mSubjectId = id;
        mSubjectCreatorId = creatorId;
        mPosition = position;
        this.mReplyCount = replyCount;
        showReply(reply);
    }

    @Override
    public void replyClick(String reply, HomeInfo.ResData.Blog.ReplyInfo info, int position4Delete, int endPosition) {
        mReplyInfo = info;
        mPosition4Delete = position4Delete;

        // A reply with an empty creator id, or one written by the current user, opens the delete
        // sheet instead of the reply dialog. Replies added locally in onSendClick carry no creator
        // id, so they take this path too.
        if (TextUtils.isEmpty(info.getCreatorId()) || TextUtils.equals(PreferenceUtil.getUserId(), info.getCreatorId())) {
            showDeleteAlert();
            return;
        }

        mPost = false;
        mReplyEndPosition = endPosition;
        showReply(reply);
    }

    private void showDeleteAlert() {
        // The sheet is built once and reused; its listeners read mPosition4Delete and mReplyInfo
        // at click time, so each later tap acts on the latest selection.
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            mBottomSheetDialog.setContentView(R.layout.dialog_action_delete);
            mBottomSheetDialog.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    // The row is removed from the adapter, and the cached reply list is updated
                    // too, so later rebuilds agree.
                    mAdapter.removePosterReplyInfo(mPosition4Delete);

                    setAdapter(mHomeInfo, mReplyInfo, true);

                    // The server is asked to delete only when the reply has an id; a reply added
                    // locally has none.
                    if (!TextUtils.isEmpty(mReplyInfo.getId()) && mPresenter != null) {
                        mPresenter.deletePostReply(mReplyInfo.getId());
                    }
                }
            });
            mBottomSheetDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
        }

        // The standard Material bottom-sheet container is made transparent on each show, so the
        // layout's own background shows through.
        View bottomSheet = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
    }

    private void showReply(String hint) {
        // A new dialog is created on each call with the given hint; its send button returns
        // through onSendClick.
        EditDialog instance = EditDialog.getInstance(hint);
        instance.setSendClick(this);
        instance.show(getFragmentManager(), null);
    }

    @Override
    public void onSendClick(String content) {
        if (mPresenter != null) {
            // The new reply is added to the cached blog and shown before the request is sent. Type
            // 1 is a comment on the blog and type 2 an answer to a comment.
            if (mPost) { // 发表
                HomeInfo.ResData.Blog.ReplyInfo replyInfo = new HomeInfo.ResData.Blog.ReplyInfo();
                replyInfo.setReplyContent(content);
                replyInfo.setReplyType(1); // 回复班级动态
                replyInfo.setReplyShowName(getString(R.string.relation1, PreferenceUtil.getCurrentStudentName(),
                        Utils.getRelation(String.valueOf(PreferenceUtil.getCurrentStudentRelation()))));
                replyInfo.setSubjectId(mSubjectId);

                setAdapter(mHomeInfo, replyInfo, false);

                mPresenter.postSubject(content, mSubjectId, getString(R.string.relation1,
                        PreferenceUtil.getCurrentStudentName(),
                        Utils.getRelation(String.valueOf(PreferenceUtil.getCurrentStudentRelation()))),
                        PreferenceUtil.getUserId(), mSubjectCreatorId, PreferenceUtil.getCurrentStudentId());
            } else { // 回复
                // Without a tapped reply there is no target, so nothing is sent.
                if (mReplyInfo == null) {
                    return;
                }
                HomeInfo.ResData.Blog.ReplyInfo replyInfo = new HomeInfo.ResData.Blog.ReplyInfo();
                replyInfo.setReplyContent(content);
                replyInfo.setReplyType(2); // 回复评论
                replyInfo.setReplyShowName(getString(R.string.relation1, PreferenceUtil.getCurrentStudentName(),
                        Utils.getRelation(String.valueOf(PreferenceUtil.getCurrentStudentRelation()))));
                // The answer names the reply it answers and reuses that reply's subject id, so
                // setAdapter places it under the same blog.
                replyInfo.setToReplyName(mReplyInfo.getReplyShowName());
                replyInfo.setSubjectId(mReplyInfo.getSubjectId());

                setAdapter(mHomeInfo, replyInfo, false);

                mPresenter.replySubject(content, mReplyInfo.getSubjectId(), mReplyInfo.getSubjectCreatorId(),
                        PreferenceUtil.getCurrentStudentId(), mReplyInfo.getId(), mReplyInfo.getStudentId(),
                        mReplyInfo.getCreatorId(), mReplyInfo.getReplyShowName(), PreferenceUtil.getUserId(),
                        getString(R.string.relation1, PreferenceUtil.getCurrentStudentName(),
                                Utils.getRelation(String.valueOf(PreferenceUtil.getCurrentStudentRelation()))));
            }
        }
    }
}
