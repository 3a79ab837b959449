/*
 * Shows the current student's record list, fetched by JSPresenter, under a header with the
 * student's name, class and photo taken from PreferenceUtil, plus four entry points that open
 * SubActivity screens. Loading is lazy: onViewCreated binds views, attaches a fresh presenter and
 * sets mPrepared, and the first visible hint then sets the images and requests the records once,
 * guarded by mLoaded. After that, reloads come from swipe-to-refresh, JSNotiEvent and
 * LoginSuccessEvent, delivered on the main thread through EventBus between onCreate and onDestroy.
 * Results return through the JSView callbacks, which stop the refresh spinner and either fill the
 * adapter or show the empty-state group.
 */
package com.dormenix.kgparent.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.video.common.utils.ToastUtils;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.adapter.JSRecordAdapter;
import com.dormenix.kgparent.bean.JSRecordInfo;
import com.dormenix.kgparent.event.ChildChangeEvent;
import com.dormenix.kgparent.event.ClassNameChangeEvent;
import com.dormenix.kgparent.event.JSNotiEvent;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.mvp.JSPresenter;
import com.dormenix.kgparent.mvp.JSView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JSFragment extends Fragment implements JSView, View.OnClickListener {

    /**
     * Created and attached in onViewCreated, then detached and nulled in onDestroy, so the refresh
     * and event handlers check it for null before use.
     */
    private JSPresenter mPresenter;
    private RecyclerView mRV;
    private SwipeRefreshLayout mSRL;
    private ImageView mNoDataIV, mBgIV;
    /**
     * Holds the empty-state views, shown in place of mRV whenever there is nothing to list.
     */
    private Group mGroup;
    private ImageView mRecordIV, mDaijieIV, mQingjiaIV, mJswriteIV, mHeadIV;
    private JSRecordAdapter mAdapter;
    /**
     * mPrepared turns true once the views and presenter exist; mLoaded marks that the first
     * visible load ran, and jsNotiEvent reloads only after that.
     */
    private boolean mPrepared, mLoaded;
    private TextView mRecordTV, mDaijieTV, mQingjiaTV, mJswriteTV, mNameTV, mClassNameTV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister at the start of onDestroy, so the subscriber methods below
        // receive events on the main thread for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_jiesong, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSRL = view.findViewById(R.id.srl);
        mRV = view.findViewById(R.id.rv);
        mGroup = view.findViewById(R.id.group_view);
        mNoDataIV = view.findViewById(R.id.no_data_iv);
        mBgIV = view.findViewById(R.id.bg_view);
        mRecordIV = view.findViewById(R.id.record_iv);
        mDaijieIV = view.findViewById(R.id.daijie_iv);
        mQingjiaIV = view.findViewById(R.id.qingjia_iv);
        mJswriteIV = view.findViewById(R.id.js_write_iv);
        mHeadIV = view.findViewById(R.id.head_iv);

        mNameTV = view.findViewById(R.id.name_tv);
        mNameTV.setText(PreferenceUtil.getCurrentStudentName());

        mClassNameTV = view.findViewById(R.id.class_name_tv);
        mClassNameTV.setText(PreferenceUtil.getCurrentClassName());

        mRecordIV.setOnClickListener(this);
        mRecordTV = view.findViewById(R.id.record_tv);
        mRecordTV.setOnClickListener(this);

        mDaijieIV.setOnClickListener(this);
        mDaijieTV = view.findViewById(R.id.daijie_tv);
        mDaijieTV.setOnClickListener(this);

        mQingjiaIV.setOnClickListener(this);
        mQingjiaTV = view.findViewById(R.id.qingjia_tv);
        mQingjiaTV.setOnClickListener(this);

        mJswriteIV.setOnClickListener(this);
        mJswriteTV = view.findViewById(R.id.js_write_tv);
        mJswriteTV.setOnClickListener(this);

        // The adapter gets this fragment as well as the context; onSuccess later hands it a list
        // that mixes record, sender and receiver objects.
        mAdapter = new JSRecordAdapter(getContext(), this);
        mRV.setAdapter(mAdapter);

        // A pull reloads records for whichever student id is stored in preferences at that moment;
        // onSuccess or onFail turns the spinner off again.
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null)
                    mPresenter.getJsRecordInfo(PreferenceUtil.getCurrentStudentId());
            }
        });

        // A view made again while the fragment lives replaces the presenter, so the old one is
        // detached first.
        if (mPresenter != null) {
            mPresenter.detach();
        }
        mPresenter = new JSPresenter();
        mPresenter.attach(this);
        // The spinner stays on until onSuccess or onFail turns it off.
        mSRL.setRefreshing(true);
        mPrepared = true;
        // Resetting mLoaded lets a recreated view load again on its next visible hint.
        mLoaded = false;

        // Card config is requested only when a student id is stored; an empty id skips the call.
        if (!TextUtils.isEmpty(PreferenceUtil.getCurrentStudentId()))
            mPresenter.getCardConfig(PreferenceUtil.getCurrentStudentId());
        // A hint that came before the views existed is applied now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * setUserVisibleHint can be called before the views exist, so mPrepared guards this block and
     * onViewCreated applies such a hint. mLoaded makes the load happen once: later visibility
     * changes do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mPrepared && !mLoaded) {
            // An empty photo URL shows the default head drawable; otherwise the photo loads
            // rounded with that drawable as the fallback.
            String photoUrl = PreferenceUtil.getCurrentStudentPhoto();
            if (TextUtils.isEmpty(photoUrl)) {
                mHeadIV.setImageResource(R.drawable.default_child_head);
            } else {
                ImageLoadUtil.displayRound(JSFragment.this, mHeadIV, photoUrl, R.drawable.default_child_head);
            }

            // These drawables are set only here, so they appear the first time the page becomes
            // visible rather than when the view is built.
            mBgIV.setImageResource(R.drawable.mine_bg);
            mRecordIV.setImageResource(R.drawable.baby_icon1);
            mDaijieIV.setImageResource(R.drawable.baby_icon2);
            mQingjiaIV.setImageResource(R.drawable.baby_icon3);
            mJswriteIV.setImageResource(R.drawable.baby_icon4);
            mPresenter.getJsRecordInfo(PreferenceUtil.getCurrentStudentId());
            // Set after the request, so every later visible hint skips this whole block until
            // onViewCreated resets it.
            mLoaded = true;
        }
    }

    /**
     * Login refreshes the header from the event rather than from preferences and reloads both
     * requests for the event's student id; the requests run only when a presenter exists and that
     * id is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        if (TextUtils.isEmpty(event.getStudentPhoto())) {
            mHeadIV.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(JSFragment.this, mHeadIV, event.getStudentPhoto(), R.drawable.default_child_head);
        }
        mNameTV.setText(event.getStudentName());
        mClassNameTV.setText(event.getClassName());
        mSRL.setRefreshing(true);
        if (mPresenter != null && !TextUtils.isEmpty(event.getStudentId())) {
            mPresenter.getJsRecordInfo(event.getStudentId());
            
            mPresenter.getCardConfig(event.getStudentId());
        }
    }

    /**
     * Only the head photo changes here; the name and the record list stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildChangeEvent(ChildChangeEvent event) {
        if (TextUtils.isEmpty(event.getPhotoUrl())) {
            mHeadIV.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(JSFragment.this, mHeadIV, event.getPhotoUrl(), R.drawable.default_child_head);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassNameChangeEvent(ClassNameChangeEvent event) {
        // An empty class name is ignored, so the label is never blanked by this event.
        if (TextUtils.isEmpty(event.getClassName()))
            return;
        mClassNameTV.setText(event.getClassName());
    }

    /**
     * Each result is reduced by which sides have a non-empty time: both sides keep the whole item,
     * only the sender keeps the sender object, only the receiver keeps the receiver object, and
     * neither drops it. For example, an item with both times, one with just a sender time and one
     * with no times give a two-element list of the item and the sender.
     */
    @Override
    public void onSuccess(JSRecordInfo info) {
        mSRL.setRefreshing(false);
        List<JSRecordInfo.ResData.RecordResult> result = info.getResData().getResultList();
        if (result != null && result.size() > 0) {
            List<Object> list = new ArrayList<>();
            for (JSRecordInfo.ResData.RecordResult item : result) {
                if (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getTime()) && item.getReciever() != null && !TextUtils.isEmpty(item.getReciever().getTime())) {
                    list.add(item);
                } else if (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getTime())) {
                    list.add(item.getSender());
                } else if (item.getReciever() != null && !TextUtils.isEmpty(item.getReciever().getTime())) {
                    list.add(item.getReciever());
                }
            }

            // If every item was dropped, the same empty state is shown as for a null or empty
            // result list.
            if (list.isEmpty()) {
                mRV.setVisibility(View.GONE);
                mGroup.setVisibility(View.VISIBLE);
                mNoDataIV.setImageResource(R.drawable.no_data);
            } else {
                mRV.setVisibility(View.VISIBLE);
                mGroup.setVisibility(View.GONE);
                if (mAdapter != null)
                    mAdapter.setModuleList(list);
            }

        } else {
            mRV.setVisibility(View.GONE);
            mGroup.setVisibility(View.VISIBLE);
            mNoDataIV.setImageResource(R.drawable.no_data);
        }
    }

    /**
     * Reloads only after the first load, so a notice that arrives before the page has been seen
     * triggers no fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jsNotiEvent(JSNotiEvent event) {
        if (mLoaded && mPresenter != null)
            mPresenter.getJsRecordInfo(PreferenceUtil.getCurrentStudentId());
    }

    /**
     * Work is posted to the UI thread through the activity and skipped when the fragment has no
     * activity or it is finishing; an empty or null message falls back to the generic network
     * error text.
     */
    @Override
    public void onFail(final String msg) {
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSRL.setRefreshing(false);
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.show(getContext(), R.string.net_err);
                    } else {
                        ToastUtils.show(getContext(), msg);
                    }
                }
            });
    }

    /**
     * Shows the re-login prompt and then opens LoginActivity from this fragment's context.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivity(getContext());
    }

    /**
     * Unregistering comes first so no event handler runs on views nulled below; the presenter is
     * detached and dropped, and the adapter is removed from the RecyclerView before the references
     * are cleared.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mSRL = null;
        mGroup = null;
        mNoDataIV = null;
        mBgIV = null;
        mRecordIV = null;
        mDaijieIV = null;
        mQingjiaIV = null;
        mJswriteIV = null;
        mHeadIV = null;
        mNameTV = null;
        mJswriteTV = null;
        mQingjiaTV = null;
        mRecordTV = null;
        mDaijieTV = null;
    }

    @Override
    public void onClick(View v) {
        // Each icon and its label share one action. Each case also records its own MelririaHook tag
        // after starting the screen.
        switch (v.getId()) {
            case R.id.record_iv:
            case R.id.record_tv:
                SubActivity.startActivity(getContext(), Constants.SHUTTLE, getString(R.string.record_jiesong), true, false);
                MelririaHook.setData("JS_20000_001");//接送记录埋点
                break;
            case R.id.daijie_iv:
            case R.id.daijie_tv:
                SubActivity.startActivity(getContext(), Constants.CALLPICK, getString(R.string.daijie_request), true, "callPickAdd", null, 1, false);
                MelririaHook.setData("JS_20000_002");//代接申请埋点
                break;
            case R.id.qingjia_iv:
            case R.id.qingjia_tv:
                SubActivity.startActivity(getContext(), Constants.LEAVE, getString(R.string.qingjia_request), true, "callPickAdd", null, 1, false);
                MelririaHook.setData("JS_20000_003");//请假申请埋点
                break;
            case R.id.js_write_iv:
            case R.id.js_write_tv:
                // The stored isJumpCard flag picks between the card screen, opened with a title
                // only, and the family screen, opened with the longer argument set used by the
                // other entries.
                if (PreferenceUtil.isJumpCard()) {
                    SubActivity.startActivity(getContext(), Constants.FAMILY_CARD, getString(R.string.jiesong_write));
                } else {
                    SubActivity.startActivity(getContext(), Constants.FAMILY, getString(R.string.jiesong_write), true, "callPickAdd", null, 1, false);
                }
                MelririaHook.setData("JS_20000_004");//接送登记埋点
                break;
        }
    }
}
