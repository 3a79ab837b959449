/*
 * Sheet anchored to the bottom of the screen that lists the user's collection folders and reports
 * the choice through an OnCollectFolderClickListener the host sets. When the view is created, it
 * attaches a CollectFolderPresenter with itself as the CollectFolderView and asks for the folders
 * of the stored user id. The presenter answers through onSuccess, onFail or onTokenInvalid, which
 * fill the adapter, show an error toast or send the user to log in. Picks arrive from
 * CollectFoldAdapter through folderClick. onDestroy detaches the presenter and drops the listener,
 * so a new instance needs its listener set again.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.adapter.CollectFoldAdapter;
import com.dormenix.kgparent.bean.CollectFolderInfo;
import com.dormenix.kgparent.mvp.CollectFolderPresenter;
import com.dormenix.kgparent.mvp.CollectFolderView;
import com.dormenix.kgparent.utils.OnCollectFolderClickListener;
import com.dormenix.kgparent.utils.PreferenceUtil;

/**
 * description: 选择收藏夹
 * The user's collection folders, loaded from the server. Picking one reports (name, id, cover);
 * "new folder" asks for a name and reports (name, null, null), so the caller creates the folder.
 */
public class CollectListDialog extends BaseDialogFragment implements CollectFolderView, CollectFoldAdapter.FolderClick {

    /**
     * Set by the host through setItemClick; when it is null, a picked folder only closes the
     * sheet.
     */
    private OnCollectFolderClickListener mItemClick;
    private CollectFolderPresenter mPresenter;
    private CollectFoldAdapter mAdapter;
    /**
     * Shown until the presenter first answers; onSuccess and onFail hide it, while onTokenInvalid
     * leaves it as it is because the sheet is closing.
     */
    private ProgressBar mLoadingPB;

    public void setItemClick(OnCollectFolderClickListener itemClick) {
        this.mItemClick = itemClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the bottom gravity set in onCreateDialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_collect_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume to the width ScreenUtils.getWidth reports; the height follows
        // the content.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingPB = view.findViewById(R.id.loading_pb);
        RecyclerView rv = view.findViewById(R.id.rv);
        // The adapter starts empty until onSuccess fills it, and it reports taps back to this
        // dialog's folderClick.
        mAdapter = new CollectFoldAdapter(getContext(), this);
        rv.setAdapter(mAdapter);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.new_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name dialog answers the same listener, with no folder id.
                CollectNewDialog.getInstance(null, mItemClick).show(getParentFragmentManager(), null);
                // The name dialog was shown through the manager that holds this sheet, so it stays
                // up when this sheet is dismissed here.
                dismissAllowingStateLoss();
            }
        });
        // The presenter is attached before the query is sent, so it already has this view when an
        // answer arrives.
        mPresenter = new CollectFolderPresenter();
        mPresenter.attach(this);
        // Folders are requested for the user id stored in preferences.
        mPresenter.queryCollectFolder(PreferenceUtil.getUserId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void folderClick(String name, String id, String image) {
        // The sheet closes first, and then the listener receives the name, id and image exactly as
        // the adapter passed them.
        dismissAllowingStateLoss();
        if (mItemClick != null) {
            mItemClick.onItemClick(name, id, image);
        }
    }

    @Override
    public void onSuccess(CollectFolderInfo collectFolderInfo) {
        mLoadingPB.setVisibility(View.GONE);
        // Hands the response's resData list to the adapter.
        mAdapter.setData(collectFolderInfo.getResData());
    }

    @Override
    public void onFail(String msg) {
        // An answer that arrives after the fragment has detached finds no context; returning early
        // avoids showing a toast without one.
        if (getContext() == null) {
            return;
        }
        mLoadingPB.setVisibility(View.GONE);
        // An empty or null message falls back to the generic net_err text; otherwise the message
        // is shown as given.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(getContext(), R.string.net_err);
        } else {
            ToastUtils.show(getContext(), msg);
        }
    }

    @Override
    public void onTokenInvalid() {
        // Same early return as in onFail for an answer that arrives after detaching.
        if (getContext() == null) {
            return;
        }
        ToastUtils.show(getContext(), R.string.login_again);
        // The login page is started while the context is still available, and only then is the
        // sheet dismissed.
        LoginActivity.startActivity(getContext());
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // mPresenter is null only if the view was never created, because onViewCreated is
            // where it is set.
            mPresenter.detach();
        }
        // Cleared so the host's listener is not held after destruction.
        mItemClick = null;
    }
}
