/*
 * Asks the user to accept one or two agreements, each shown as a clickable name, and reports taps
 * through a ButtonClickListener supplied by the caller. getInstance stores the names and their
 * URLs as fragment arguments. onViewCreated reads them to fill the views and tags each name with
 * its URL. OK and cancel close the dialog and then notify the listener, while tapping a name
 * notifies it without closing.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;

public class ProtocolDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView protocolTV1;
    private TextView protocolTV2;
    private TextView andTV;
    private TextView okTV;
    private TextView cancelTV;
    private Bundle bundle;
    /**
     * Kept only in a field, not in the arguments, so a dialog recreated by the system has no
     * listener until setCallback runs again. While it is null, OK and cancel only close the
     * dialog, and name taps do nothing.
     */
    private ButtonClickListener listener;

    /**
     * The second name and URL may be empty, and then only the first agreement is shown.
     */
    public static ProtocolDialog getInstance(String protocol1, String protocol2, String url1,
                                             String url2) {
        Bundle bundle = new Bundle();
        bundle.putString("protocol1", protocol1);
        bundle.putString("protocol2", protocol2);
        bundle.putString("url1", url1);
        bundle.putString("url2", url2);
        ProtocolDialog fragment = new ProtocolDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.protocal_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        protocolTV1 = view.findViewById(R.id.protocol_tv_1);
        protocolTV2 = view.findViewById(R.id.protocol_tv_2);
        andTV = view.findViewById(R.id.and_tv);
        okTV = view.findViewById(R.id.ok_tv);
        cancelTV = view.findViewById(R.id.cancel_tv);
        okTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);

        bundle = getArguments();
        // Without arguments, the labels keep their layout text and the name views get no click
        // listener.
        if (bundle == null) return;
        String protocol1 = bundle.getString("protocol1");
        protocolTV1.setText(protocol1);
        // The tag joins the URL and the name with a comma: URL "a" and name "B" give "a,B". A null
        // URL appears as the text "null". The listener receives this string unchanged.
        protocolTV1.setTag(bundle.getString("url1") + "," + protocol1);
        String protocol2 = bundle.getString("protocol2");
        // An empty or null second name hides both its view and the connecting word between the two
        // names.
        if (TextUtils.isEmpty(protocol2)) {
            protocolTV2.setVisibility(View.GONE);
            andTV.setVisibility(View.GONE);
        } else {
            protocolTV2.setText(protocol2);
            protocolTV2.setTag(bundle.getString("url2") + "," + protocol2);
        }
        protocolTV2.setOnClickListener(this);
        protocolTV1.setOnClickListener(this);
        TextView message = view.findViewById(R.id.message_tv);
        // Lets a long message scroll inside its view.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) return;
        // The width is 4/5 of the screen width that ScreenUtils reports, and the height follows
        // the content.
        dialog.getWindow().setLayout(ScreenUtils.getWidth(getContext()) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The dismiss comes before the callback, so the listener runs with the dialog
                // already closing.
                dismissAllowingStateLoss();
                if (listener != null) listener.onOkClick();
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                if (listener != null) listener.onCancelClick();
                break;
            case R.id.protocol_tv_1:
            case R.id.protocol_tv_2:
                // Passes on the "url,name" tag built in onViewCreated.
                if (listener != null) listener.onProtocolClick(v.getTag().toString());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        protocolTV1 = null;
        protocolTV2 = null;
        andTV = null;
        okTV = null;
        bundle = null;
        cancelTV = null;
    }

    public void setCallback(ButtonClickListener callback) {
        this.listener = callback;
    }

    /**
     * Receives the taps. onProtocolClick gets the "url,name" tag of the agreement that was tapped.
     */
    public interface ButtonClickListener{
        void onProtocolClick(String tag);

        void onOkClick();

        void onCancelClick();
    }
}
