/*
 * Full-width sheet anchored to the bottom of the screen that lists the children stored in
 * preferences and switches the current one. The list is parsed from the stored JSON each time the
 * view is created. It is handed to BabyManagerAdapter together with this dialog, which serves as
 * both the edit listener and the head listener. A head tap copies the chosen student's fields into
 * the current-student preferences first and posts the event only afterwards, so a subscriber that
 * reads preferences on receipt already sees the new child. Every path closes the sheet with
 * dismissAllowingStateLoss.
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

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.adapter.BabyManagerAdapter;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 切换孩子
 * The parent's children (the stored students list) side by side. Tapping a child makes it the
 * current one: the current-student preferences are rewritten and a LoginSuccessEvent for that
 * child is posted, on which every tab and open web page reloads. Edit opens the child's page.
 */
public class BabyManagerDialog extends BaseDialogFragment implements BabyManagerAdapter.EditClickListener,
        BabyManagerAdapter.HeadClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied with no frame; the bottom gravity itself is set in onCreateDialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_baby_manager, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: the width is what ScreenUtils.getWidth reports for this
        // context, and the height follows the content.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rv);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Stays null when nothing is stored, so the adapter receives null rather than an empty
        // list.
        List<UserInfo.Student> students = null;
        String json = PreferenceUtil.getStudentsJsonStr();
        if (!TextUtils.isEmpty(json)) {
            // fastjson maps each JSON object to a UserInfo.Student; a malformed string makes
            // parseArray throw.
            students = JSON.parseArray(json, UserInfo.Student.class);
        }
        // This dialog is passed twice, once as the EditClickListener and once as the
        // HeadClickListener.
        rv.setAdapter(new BabyManagerAdapter(getContext(), this, this, students));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window to the bottom edge; onWindowAttributesChanged is called so that the
        // changed parameters take effect.
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        // A tap outside the sheet cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void editClick() {
        // This method only closes the sheet; whatever the edit button opens is not started here.
        dismissAllowingStateLoss();
    }

    @Override
    public void headClick(UserInfo.Student student) {
        // Dismissed first, so the sheet closes even when the tap turns out to be on the current
        // child.
        dismissAllowingStateLoss();
        // The current child again changes nothing.
        if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), student.getId())) {
            return;
        }
        // Twelve current-student values are rewritten one call at a time. The event is posted only
        // after the last of them, so subscribers never see a mix of the old and new child.
        PreferenceUtil.setCurrentStudentId(student.getId());
        PreferenceUtil.setCurrentClassId(student.getClassId());
        PreferenceUtil.setCurrentClassName(student.getClassName());
        PreferenceUtil.setCurrentStudentName(student.getName());
        PreferenceUtil.setCurrentStudentAge(student.getAge());
        PreferenceUtil.setCurrentStudentSex(student.getSex());
        PreferenceUtil.setCurrentStudentPhoto(student.getPhotoUrl());
        PreferenceUtil.setCurrentSchoolName(student.getSchoolName());
        PreferenceUtil.setCurrentSchoolID(student.getSchoolId());
        PreferenceUtil.setCurrentStudentRelation(student.getRelationType());
        PreferenceUtil.setCurrentStudentBirth(student.getBirthday());
        // The relation and main-child flag are stored here but are not copied into the event
        // below.
        PreferenceUtil.setCurrentStudentIsMain(student.getIsMain());
        // The saved cookie carries the old child; pages opened from now on rebuild it.
        PreferenceUtil.setCookieInfoJson(null);

        // Filled from the same student fields as the preferences above. The user's head image,
        // user id and child count do not change with the child, so they are read from preferences.
        LoginSuccessEvent event = new LoginSuccessEvent();
        event.setClassId(student.getClassId());
        event.setClassName(student.getClassName());
        event.setSchoolName(student.getSchoolName());
        event.setStudentId(student.getId());
        event.setStudentName(student.getName());
        event.setStudentPhoto(student.getPhotoUrl());
        event.setUserHeadImg(PreferenceUtil.getUserHeadImg());
        event.setUserId(PreferenceUtil.getUserId());
        event.setStudentSex(student.getSex());
        event.setStudentAge(student.getAge());
        event.setChildCount(PreferenceUtil.getChildCount());
        event.setStudentBirth(student.getBirthday());
        // Posted on the default EventBus with checkXiuSwitch left at its initial true; each
        // subscriber runs according to its own thread mode.
        EventBus.getDefault().post(event);
    }
}
