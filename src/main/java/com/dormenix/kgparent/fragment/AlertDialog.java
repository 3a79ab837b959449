/*
 * Two-button confirm dialog fragment whose texts come from the arguments bundle built by the
 * getInstance factories. onViewCreated binds the views, fills an empty title or button text with a
 * string resource and, when a photo URL is given, swaps the head view for a round-loaded image;
 * onStart then sizes the window to two thirds of the screen width. A click dismisses the dialog
 * and reports the choice to a Cordova CallbackContext or, for OK only, to an OKClickListener, both
 * read at click time. onDestroy drops the view references.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import org.apache.cordova.CallbackContext;

/**
 * description: 弹窗通用
 */

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleTV;
    private TextView msgTV;
    private TextView okTV;
    private TextView cancelTV;
    private CallbackContext callbackContext;
    private Bundle bundle;
    private OKClickListener okClickListener;
    private View mHeadView;
    private ImageView imageView;

    /**
     * Fallback for the OK button, used only when no CallbackContext is set; cancel never reaches
     * it.
     */
    public interface OKClickListener {
        void okClick();
    }

    /**
     * Texts go in through setArguments so Android restores them if the fragment is recreated; an
     * empty title, ok or cancel is replaced by a default string at view time.
     */
    public static AlertDialog getInstance(String title, String msg, String ok, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("ok", ok);
        bundle.putString("cancel", cancel);
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    /**
     * Same as the four-argument factory plus photo_url, which switches the header from head_iv to
     * a round image in head_iv_1.
     */
    public static AlertDialog getInstance(String title, String msg, String ok, String cancel, String photoUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("ok", ok);
        bundle.putString("cancel", cancel);
        bundle.putString("photo_url", photoUrl);
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless with the updateDialog theme; the window size itself is set later in onStart.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTV = view.findViewById(R.id.title_tv);
        msgTV = view.findViewById(R.id.message_tv);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);

        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);

        // Kept in a field until onDestroy; without arguments the views keep their layout texts.
        bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String title = bundle.getString("title");
        // isEmpty covers both a missing key and an empty string, so getInstance("", ...) shows the
        // R.string.tip title.
        if (TextUtils.isEmpty(title)) {
            titleTV.setText(getString(R.string.tip));
        } else {
            titleTV.setText(title);
        }
        // The message has no fallback: a null msg leaves the text view empty.
        msgTV.setText(bundle.getString("msg"));
        String ok = bundle.getString("ok");
        if (TextUtils.isEmpty(ok)) {
            okTV.setText(getString(R.string.ok));
        } else {
            okTV.setText(ok);
        }
        String cancel = bundle.getString("cancel");
        if (TextUtils.isEmpty(cancel)) {
            cancelTV.setText(getString(R.string.cancel));
        } else {
            cancelTV.setText(cancel);
        }
        String head_photo_url = bundle.getString("photo_url");
        // Only a non-empty URL hides head_iv and shows head_iv_1; without one both keep the
        // visibility they were inflated with.
        if (!TextUtils.isEmpty(head_photo_url)) {
            mHeadView = view.findViewById(R.id.head_iv);
            mHeadView.setVisibility(View.GONE);
            imageView = view.findViewById(R.id.head_iv_1);
            imageView.setVisibility(View.VISIBLE);
            ImageLoadUtil.displayRound(getContext(), imageView, head_photo_url, R.drawable.default_user_head);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and sizing is then
        // skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dialog.getWindow() != null) {
                // Multiplying before dividing keeps integer precision: on a 1080 px display 1080 *
                // 2 / 3 = 720 px wide, while the height wraps the content.
                dialog.getWindow().setLayout(dm.widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // Dismisses before reporting; allowing state loss keeps a click after the state is
                // saved from throwing, and the callback still runs.
                dismissAllowingStateLoss();
                // CallbackContext takes precedence: with both set, only callbackContext.success()
                // runs and the listener is skipped.
                if (callbackContext != null) {
                    callbackContext.success();
                } else if (okClickListener != null) {
                    okClickListener.okClick();
                }
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                if (callbackContext != null) {
                    // Cancel reports error code 1 to the Cordova caller; without a callback
                    // context cancel only dismisses, since no listener covers it.
                    callbackContext.error(1);
                }
                break;
        }
    }

    public void setCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void setOkClickListener(OKClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases view references so the destroyed fragment holds no views; callbackContext and
        // okClickListener remain set.
        mHeadView = null;
        imageView = null;

        titleTV = null;
        msgTV = null;
        okTV = null;
        cancelTV = null;

        // The same object as the fragment's arguments, which a recreated dialog reads again, so it
        // is dropped, not cleared.
        bundle = null;
    }
}
