/*
 * Shows a countdown message that closes itself when the timer finishes or when the user taps
 * anywhere on its view. onDestroy cancels the timer so nothing fires after the fragment is gone.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormenix.kgparent.R;

/**
 * description: 支付成功倒计时
 * Tells the user the payment went through and closes itself after a short countdown (or on a tap).
 */
public class CountDownDialog extends BaseDialogFragment {

    /**
     * Both the first label and the timer length come from this value, so changing it keeps the two
     * in step.
     */
    private static final int SECONDS = 3;
    private CountDownTimer mTimer;
    private TextView mTimeTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_count_down, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimeTV = view.findViewById(R.id.time_tv);
        mTimeTV.setText(getString(R.string.count_down_close, SECONDS));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Ticks once a second over SECONDS * 1000 = 3000 ms. A tick with 1990 ms left shows (1990
        // + 999) / 1000 = 2.
        mTimer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Guards against a tick that arrives after onDestroy has cleared the label.
                if (mTimeTV != null) {
                    // Rounded up, so the text reads 3, 2, 1.
                    mTimeTV.setText(getString(R.string.count_down_close, (int) ((millisUntilFinished + 999) / 1000)));
                }
            }

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
            }
        };
        mTimer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Two thirds of the screen width, e.g. 720 pixels on a 1080-pixel display.
            dialog.getWindow().setLayout(dm.widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Stops pending ticks, and the final dismiss in onFinish, from running on a destroyed
            // fragment.
            mTimer.cancel();
            mTimer = null;
        }
        mTimeTV = null;
    }
}
