/*
 * Dialog that offers an app update. getInstance stores the version, the description and the force
 * flag as arguments, and the view reads them back. When the update is forced, the later button is
 * hidden. Tapping update now hides the buttons, shows progress at 0, and hands control to the
 * caller's listener. Progress reaches the dialog through a static listener on ApkUpdateManager.
 * That listener is set before the download is triggered and cleared in onDestroyView.
 */
package com.dormenix.update.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dormenix.kgparent.R;
import com.dormenix.update.ApkUpdateManager;

/**
 * 升级弹窗：版本、更新说明、立即更新（下载进度），非强制升级时可以“以后再说”
 */
public class UpdateDialog extends DialogFragment {

    private static final String VERSION = "version";
    private static final String VERSION_DESC = "version_desc";
    private static final String IS_FORCE = "is_force";

    private DownLoadClickListener mListener;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;

    public static UpdateDialog getInstance(String version, String versionDesc, boolean isForce, DownLoadClickListener listener) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString(VERSION, version);
        args.putString(VERSION_DESC, versionDesc);
        args.putBoolean(IS_FORCE, isForce);
        dialog.setArguments(args);
        // The listener is kept as a field outside the Bundle, so only an instance built here has
        // it.
        dialog.mListener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        Bundle args = getArguments();
        // This assumes getArguments is non-null, which holds for dialogs created through
        // getInstance.
        boolean isForce = args.getBoolean(IS_FORCE);
        ((TextView) view.findViewById(R.id.update_version_tv)).setText(getString(R.string.update_version, args.getString(VERSION)));
        ((TextView) view.findViewById(R.id.update_desc_tv)).setText(args.getString(VERSION_DESC));
        mProgressBar = view.findViewById(R.id.update_progress_pb);
        mProgressTv = view.findViewById(R.id.update_progress_tv);
        final View buttons = view.findViewById(R.id.update_buttons_ll);
        Button laterBtn = view.findViewById(R.id.update_later_btn);
        // When isForce is true the later button is gone, leaving update now as the only way
        // forward.
        laterBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.update_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden and the progress row is shown at 0 before any download
                // progress arrives.
                buttons.setVisibility(View.GONE);
                showProgress(0);
                // 先设置进度回调，下载开始时才会回调进度
                ApkUpdateManager.setDownLoadProgressListener(new ApkUpdateManager.DownLoadProgress() {
                    @Override
                    public void showProgress(int progress) {
                        // Qualified with UpdateDialog.this so the call reaches the dialog's
                        // private showProgress rather than recursing into this method.
                        UpdateDialog.this.showProgress(progress);
                    }
                });
                // With a null listener no download is triggered and the dialog stays at 0.
                if (mListener != null) {
                    mListener.onDownLoadClick();
                }
            }
        });
        return view;
    }

    private void showProgress(int progress) {
        // Null after onDestroyView, so progress that arrives late is ignored.
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        // The progress value fills the format argument of the update_downloading string.
        mProgressTv.setText(getString(R.string.update_downloading, progress));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressBar = null;
        mProgressTv = null;
        // Clearing the static listener means the manager stops holding a callback into this dialog
        // once its views are gone.
        ApkUpdateManager.setDownLoadProgressListener(null);
    }

    public interface DownLoadClickListener {
        void onDownLoadClick();
    }
}
