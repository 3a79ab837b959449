/*
 * Shows the about screen: a version label plus the agent's contact details fetched for the current
 * student. onCreate binds the views, attaches an AgentPresenter and asks it for agent info using
 * the student id kept in PreferenceUtil. The presenter answers through the AgentView callback
 * onSuccess, which reveals each detail row only when its field has text. onDestroy detaches the
 * presenter.
 */
package com.dormenix.kgparent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.AgentInfo;
import com.dormenix.kgparent.mvp.AgentPresenter;
import com.dormenix.kgparent.mvp.AgentView;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;

/**
 * 关于我们
 */
public class AboutActivity extends AppCompatActivity implements AgentView {

  private TextView mPhoneTV;
  private TextView mAgentNameTV;
  private TextView mUserNameTV;
  private TextView mAddressTV;

  private View mUserNameView;
  private View mAddressView;
  private View mPhoneView;
  private View mAgentNameView;

  private View mDivid1;
  private View mDivid2;
  private View mDivid3;

  private AgentPresenter agentPresenter;

  public static void startActivity(Context context) {
    Intent intent = new Intent(context, AboutActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    StatusBarUtils.setStatusBarTextDark(getWindow());
    findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    mPhoneTV = findViewById(R.id.phone_name_tv);
    mAgentNameTV = findViewById(R.id.agent_name_tv);
    mAddressTV = findViewById(R.id.address_name_tv);
    mUserNameTV = findViewById(R.id.user_name_tv);
    mUserNameView = findViewById(R.id.user_name);
    mPhoneView = findViewById(R.id.phone_name);
    mAddressView = findViewById(R.id.address_name);
    mAgentNameView = findViewById(R.id.agent_name);

    mDivid1 = findViewById(R.id.divide_view_1);
    mDivid2 = findViewById(R.id.divide_view_2);
    mDivid3 = findViewById(R.id.divide_view_3);

    TextView nameTV = findViewById(R.id.name_tv);
    // The version shown is a literal passed as the format argument of about_v, not read from the
    // installed package, so it changes only when this string is edited.
    nameTV.setText(getString(R.string.about_v, "2.8.2"));
    agentPresenter = new AgentPresenter();
    // The view is attached before the request and detached in onDestroy, so the presenter's
    // lifetime matches this screen.
    agentPresenter.attach(this);
    agentPresenter.getAgentInfo(PreferenceUtil.getCurrentStudentId());
  }

  @Override
  public void onSuccess(AgentInfo agentInfo) {
    // A null resData leaves every row as the layout set it; rows are only ever shown here, never
    // hidden, so a field that comes back empty keeps its row in its initial state.
    if (agentInfo.getResData() != null) {
      if (!TextUtils.isEmpty(agentInfo.getResData().getExternalContacts())) {
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameTV.setVisibility(View.VISIBLE);
        // Each row shows its own divider: contacts uses divider 2, phone divider 3 and name
        // divider 1, while the address row has none.
        mDivid2.setVisibility(View.VISIBLE);
        mUserNameTV.setText(agentInfo.getResData().getExternalContacts());
      }
      if (!TextUtils.isEmpty(agentInfo.getResData().getExternalAddress())) {
        mAddressView.setVisibility(View.VISIBLE);
        mAddressTV.setVisibility(View.VISIBLE);
        mAddressTV.setText(agentInfo.getResData().getExternalAddress());
      }
      if (!TextUtils.isEmpty(agentInfo.getResData().getExternalPhone())) {
        mPhoneView.setVisibility(View.VISIBLE);
        mPhoneTV.setVisibility(View.VISIBLE);
        mDivid3.setVisibility(View.VISIBLE);
        mPhoneTV.setText(agentInfo.getResData().getExternalPhone());
      }
      if (!TextUtils.isEmpty(agentInfo.getResData().getExternalName())) {
        mAgentNameView.setVisibility(View.VISIBLE);
        mAgentNameTV.setVisibility(View.VISIBLE);
        mDivid1.setVisibility(View.VISIBLE);
        mAgentNameTV.setText(agentInfo.getResData().getExternalName());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null check covers a screen destroyed before onCreate assigned the presenter.
    if (agentPresenter != null) agentPresenter.detach();
  }
}
