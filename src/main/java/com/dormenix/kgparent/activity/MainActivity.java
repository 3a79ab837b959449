/*
 * Runs the app's main tabbed screen, where a bottom navigation bar drives a view pager whose
 * adapter holds four or five fragment pages. A stored switch picks the layout at creation, and the
 * presenter can change it later through setXiuxiuSwitch. On creation the screen either opens login
 * when no access token is stored, or asks the presenter to check service status, query agreements,
 * fetch Obs auth info and user info, and send device and daily reports. The presenter answers
 * through the MainView methods, while EventBus events from elsewhere trigger login follow-up,
 * finishing and toasts.
 */
package com.dormenix.kgparent.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aliyun.common.utils.DeviceUtils;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.liulishuo.filedownloader.FileDownloader;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.event.FinishEvent;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.event.SaveOkEvent;
import com.dormenix.kgparent.event.XiuxiuSwitchChangeEvent;
import com.dormenix.kgparent.fragment.AlertDialog4Service;
import com.dormenix.kgparent.fragment.BabyGrowFragment;
import com.dormenix.kgparent.fragment.HomeFragment;
import com.dormenix.kgparent.fragment.JSFragment;
import com.dormenix.kgparent.fragment.MineFragment;
import com.dormenix.kgparent.fragment.ProtocolDialog;
import com.dormenix.kgparent.fragment.XiuFragment;
import com.dormenix.kgparent.mvp.MainPresenter;
import com.dormenix.kgparent.mvp.MainView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;
import com.dormenix.kgparent.widget.MyViewpager;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.UpdateEvent;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the tab listener for mBNB and the view the presenter reports to; it registers
 * with EventBus in onCreate and unregisters in onDestroy, so the subscriber methods only run
 * between those two calls.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener, MainView {

    /**
     * Window in milliseconds for the double back press: a second press within 2000 ms of exitTime
     * closes the screen.
     */
    private static final int EXIT_TIME_LIMIT = 2000;
    private BottomNavigationBar mBNB;
    private MyViewpager mViewpager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private MainPresenter mPresenter;
    /**
     * Time of the last back press that showed the exit tip; it starts at 0, so the first press is
     * always more than 2000 ms later and only shows the tip.
     */
    private long exitTime;
    private boolean mHookInited;
    /**
     * Number of tabs currently built, 4 or 5; setXiuxiuSwitch compares it with the requested state
     * to skip rebuilding when nothing changes.
     */
    private int mCount;

    //首次打开第二栏时显示的引导遮罩
    private ViewStub mStub;

    /**
     * Launches with a plain intent carrying no extras, so if it reaches onNewIntent the missing
     * index extra selects tab 0.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarTextDark(getWindow());
        EventBus.getDefault().register(this);
        mViewpager = findViewById(R.id.view_pager);
        mStub = findViewById(R.id.mask_stub);
        mBNB = findViewById(R.id.tab_layout);
        mBNB.setMode(BottomNavigationBar.MODE_FIXED);
        // The stored switch picks the layout: on gives five tabs with the extra page at position 3
        // and the last tab at 4, off gives four tabs. The order of items added here must match the
        // adapter's getItem order, since tab positions map directly to pager pages.
        if (PreferenceUtil.getXiuxiuSwitch()) {
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
            mViewpager.setAdapter(mPagerAdapter);
            mBNB.addItem(new BottomNavigationItem(R.drawable.one_on, R.string.one_text).setInactiveIconResource(R.drawable.one_off))
                    .addItem(new BottomNavigationItem(R.drawable.two_on, R.string.two_text).setInactiveIconResource(R.drawable.two_off))
                    .addItem(new BottomNavigationItem(R.drawable.three_on, R.string.three_text).setInactiveIconResource(R.drawable.three_off))
                    .addItem(new BottomNavigationItem(R.drawable.icon_xiu_select, R.string.five_text).setInactiveIconResource(R.drawable.icon_xiu_normal))
                    .addItem(new BottomNavigationItem(R.drawable.four_on, R.string.four_text).setInactiveIconResource(R.drawable.four_off))
                    .initialise();
            mCount = 5;
            // The offscreen limit equals the tab count, so every page stays alive once created
            // instead of being rebuilt when the user swipes away.
            mViewpager.setOffscreenPageLimit(5);
        } else {
            mPagerAdapter = new PagerAdapter4(getSupportFragmentManager());
            mViewpager.setAdapter(mPagerAdapter);
            mBNB.addItem(new BottomNavigationItem(R.drawable.one_on, R.string.one_text).setInactiveIconResource(R.drawable.one_off))
                    .addItem(new BottomNavigationItem(R.drawable.two_on, R.string.two_text).setInactiveIconResource(R.drawable.two_off))
                    .addItem(new BottomNavigationItem(R.drawable.three_on, R.string.three_text).setInactiveIconResource(R.drawable.three_off))
                    .addItem(new BottomNavigationItem(R.drawable.four_on, R.string.four_text).setInactiveIconResource(R.drawable.four_off))
                    .initialise();
            mCount = 4;
            mViewpager.setOffscreenPageLimit(4);
        }

        mBNB.setTabSelectedListener(this);
        // The flag makes MelririaHook.Init run at most once per activity instance, whether it is
        // reached from onCreate or from onLoginSuccess.
        mHookInited = false;
        // The presenter is attached before any request below so that its callbacks can reach this
        // view.
        mPresenter = new MainPresenter();
        mPresenter.attach(this);
        MobSDK.submitPolicyGrantResult(true,null);
        // A missing token means the user is not logged in: only the login screen opens and no
        // presenter requests are made, and part of this work is repeated later in onLoginSuccess.
        if (PreferenceUtil.getAccessToken() == null) {
            LoginActivity.startActivity(this);
        } else {
            mPresenter.checkService();
            //查询协议
            mPresenter.queryAgreement();
            mPresenter.getObsAuthInfo();
            String userId = PreferenceUtil.getUserId();
            String userName = PreferenceUtil.getUserName();
            if (PreferenceUtil.needReport()) {
                reportDeviceInfo(userId, userName);
            }
            //日报
            if (PreferenceUtil.getReportDay() != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                dayReport(userId, userName);
            }
            boolean need = PreferenceUtil.needUpdateLatestInfo();
            if (need) {
                mPresenter.getUserInfo(userId);
            }
            miniHookInit(userId);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ApkUpdateManager.checkUpdate4App(this, "YOUR_UPDATE_APP_KEY", "2.8.2", DeviceUtils.getUDID(this), "parents", false);
    }


    /**
     * The flag is set before Init is called, so if Init throws, the exception is swallowed and
     * Init is never retried for this activity.
     */
    private void miniHookInit(String userId) {
        if (!mHookInited) {
            mHookInited = true;
            try {
                MelririaHook.Init("", userId, "AFX_YEY_ANDROID_ALYAPP_JZ", "2.8.2", Build.MODEL, "android " + Build.VERSION.SDK_INT);
            } catch (Exception e) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // The null checks cover calls that arrive after onDestroy has detached and cleared the
        // presenter.
        if (mPresenter != null) {
            mPresenter.getObsAuthInfo();
        }
        // Only events flagged to check the switch initialise the hook with the event's user id and
        // ask the presenter to check the switch.
        if (event.isCheckXiuSwitch()) {
            miniHookInit(event.getUserId());
            if (mPresenter != null) {
                mPresenter.checkXiuxiuSwitch();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Callers choose a tab through an int extra named index; without that extra, tab 0 is
        // selected.
        int index = intent.getIntExtra("index", 0);
        if (mBNB != null) {
            mBNB.selectTab(index);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last tip, shows the exit tip
        // and records the time, while a press inside the window falls through to the default back
        // handling. Example: a press at t=10000 records the time, a press at 11500 exits, and a
        // press at 12500 would show the tip again.
        if (System.currentTimeMillis() - exitTime > EXIT_TIME_LIMIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.show(MainActivity.this, R.string.exit_tip);
                    } catch (Exception e) {

                    }
                    // Set even when the toast throws, so the exit window still opens.
                    exitTime = System.currentTimeMillis();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // Events meant only for sub activities leave this screen open; any other FinishEvent
        // closes it.
        if (event.isFinishSubActivity()) {
            return;
        }
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasNewVersion(UpdateEvent event) {
        PreferenceUtil.setHasNewVersion(event.isHasNewVersion());
    }


    @Override
    public void onDestroy() {
        // The presenter is detached and cleared first, so the null checks elsewhere skip presenter
        // calls from here on.
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter =null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FileDownloader.getImpl().unBindServiceIfIdle();
        // The shared location client held by the application is stopped, destroyed and cleared
        // here, which ties its life to this screen.
        if (KinderGartenApplication.getInstance().getmLocationClient() != null) {
            KinderGartenApplication.getInstance().getmLocationClient().stopLocation();
            KinderGartenApplication.getInstance().getmLocationClient().onDestroy();
            KinderGartenApplication.getInstance().setmLocationClient(null);
        }
        // Both static flags are reset to true for the next launch.
        Constants.SHOW_NOTI_SWITCH = true;
        Constants.SHOW_4G_WARN = true;
        // The pager, adapter and tab bar are torn down and cleared, so nothing in this activity
        // may touch mViewpager or mBNB after this point.
        mViewpager.setOffscreenPageLimit(1);
        mViewpager.clearOnPageChangeListeners();
        mViewpager.setAdapter(null);
        mPagerAdapter = null;
        mViewpager = null;
        mBNB.setTabSelectedListener(null);
        mBNB.clearAll();
        mBNB = null;
        KinderGartenApplication.setObsClient(null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveOK(SaveOkEvent event) {
        ToastUtils.show(this, R.string.save_ok);
    }


    @Override
    public void onTabSelected(int position) {
        // A tab position equals the pager page index in both layouts. Each position sends a fixed
        // tag to MelririaHook, and every position past 2 sends the same tag, which in the five-tab
        // layout covers both the extra page and the last tab.
        mViewpager.setCurrentItem(position);
        if (position == 0) {
            MelririaHook.setData("XY_10000");
        } else if (position == 1) {
            MelririaHook.setData("JS_20000");
            // Opening the second tab clears its stored reply notifications. The preference flag is
            // cleared before the mask is inflated, so the mask shows on the first open only, and
            // it hides itself when tapped.
            clearNotification(PreferenceUtil.getReplyRecordNotiId());
            if (PreferenceUtil.isFirstOpenJS()) {
                PreferenceUtil.setFirstOpenJS(false);
                mStub.inflate().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
            }
        } else if (position == 2) {
            MelririaHook.setData("CZ_30000");
        } else {
            MelririaHook.setData("WD_40000");
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Five-page layout: position 3 yields XiuFragment and any position past 3 yields MineFragment;
     * getCount must stay equal to the number of tabs added when the switch is on.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeFragment();
            } else if (position == 1) {
                return new JSFragment();
            } else if (position == 2) {
                return new BabyGrowFragment();
            } else if (position == 3) {
                return new XiuFragment();
            } else {
                return new MineFragment();
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Four-page layout without the extra page; any position past 2 yields MineFragment.
     */
    private class PagerAdapter4 extends FragmentStatePagerAdapter {
        PagerAdapter4(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeFragment();
            } else if (position == 1) {
                return new JSFragment();
            } else if (position == 2) {
                return new BabyGrowFragment();
            } else {
                return new MineFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }


    /**
     * 清除自己应该处理的提问回答的未读数
     */
    private void clearReplyRecordMsg() {
        if (mPresenter != null) {
            mPresenter.clearMsg(PreferenceUtil.getCurrentStudentId());
        }
    }


    /**
     * 清除通知栏的提问和回答通知
     */
    private void clearNotification(String replyRecordNotiId) {
        // replyRecordNotiId holds comma-separated notification ids: "12,,15" cancels 12 and 15 and
        // skips the empty piece. Each non-empty piece must parse as an int, and the stored list is
        // cleared and unread counts reset only when the list was non-empty.
        if (!TextUtils.isEmpty(replyRecordNotiId)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                String[] notis = replyRecordNotiId.split(",");
                for (String noti : notis) {
                    if (!TextUtils.isEmpty(noti)) {
                        manager.cancel(Integer.parseInt(noti));
                    }
                }
            }
            // Cleared even when the notification service was unavailable, so those ids are not
            // retried.
            PreferenceUtil.setReplyRecordNotiId("");
            //清除已经处理的提问回答的未读数
            clearReplyRecordMsg();
        }
    }

    @Override
    public void onTokenInvalid() {
        // The presenter reported the token as invalid, so the user is told to log in again and
        // sent to the login screen.
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivity(this);
    }

    @Override
    public void setXiuxiuSwitch(boolean switchOn) {
        // Rebuilds only on a real change, either switching on from four tabs or off from five, and
        // repeating the current state does nothing. Each rebuild swaps the adapter, clears and
        // refills the tab bar, updates mCount and posts XiuxiuSwitchChangeEvent with the new
        // state.
        if (switchOn) {
            if (mCount == 4) {
                mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
                mViewpager.setAdapter(mPagerAdapter);
                mBNB.clearAll();
                mBNB.addItem(new BottomNavigationItem(R.drawable.one_on, R.string.one_text).setInactiveIconResource(R.drawable.one_off))
                        .addItem(new BottomNavigationItem(R.drawable.two_on, R.string.two_text).setInactiveIconResource(R.drawable.two_off))
                        .addItem(new BottomNavigationItem(R.drawable.three_on, R.string.three_text).setInactiveIconResource(R.drawable.three_off))
                        .addItem(new BottomNavigationItem(R.drawable.icon_xiu_select, R.string.five_text).setInactiveIconResource(R.drawable.icon_xiu_normal))
                        .addItem(new BottomNavigationItem(R.drawable.four_on, R.string.four_text).setInactiveIconResource(R.drawable.four_off))
                        .initialise();
                mViewpager.setOffscreenPageLimit(5);
                mCount = 5;
                EventBus.getDefault().post(new XiuxiuSwitchChangeEvent(true));
            }
        } else {
            if (mCount == 5) {
                mPagerAdapter = new PagerAdapter4(getSupportFragmentManager());
                mViewpager.setAdapter(mPagerAdapter);
                mBNB.clearAll();
                mBNB.addItem(new BottomNavigationItem(R.drawable.one_on, R.string.one_text).setInactiveIconResource(R.drawable.one_off))
                        .addItem(new BottomNavigationItem(R.drawable.two_on, R.string.two_text).setInactiveIconResource(R.drawable.two_off))
                        .addItem(new BottomNavigationItem(R.drawable.three_on, R.string.three_text).setInactiveIconResource(R.drawable.three_off))
                        .addItem(new BottomNavigationItem(R.drawable.four_on, R.string.four_text).setInactiveIconResource(R.drawable.four_off))
                        .initialise();
                mViewpager.setOffscreenPageLimit(4);
                mCount = 4;
                EventBus.getDefault().post(new XiuxiuSwitchChangeEvent(false));
            }
        }
    }

    @Override
    public void showServiceDialog() {
        AlertDialog4Service dialog = new AlertDialog4Service();
        dialog.setCallback(new AlertDialog4Service.ButtonClickListener() {
            @Override
            public void onExitClick() {
                // Setting exitTime to now puts the following onBackPressed inside the 2000 ms
                // window, so the screen exits at once without the tip.
                exitTime = System.currentTimeMillis();
                onBackPressed();
            }
        });
        // Not cancelable, so back presses and outside touches cannot dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void returnAgreement(AgreementInfo info) {
        // Every agreement is saved in the protocol preference as its type followed by its url and
        // a comma, e.g. type 1 with url u gives "1u,". Only entries with status 0 go into the
        // dialog, and only the first two of those are used.
        final List<AgreementInfo.ResData> resData = info.getResData();
        if (resData != null && !resData.isEmpty()) {
            List<AgreementInfo.ResData> list = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (AgreementInfo.ResData agreementInfo : resData) {
                if (agreementInfo.getAgreementStatus() == 0) {
                    list.add(agreementInfo);
                }
                sb.append(agreementInfo.getAgreementType()).append(agreementInfo.getAgreementUrl()).append(",");
            }
            PreferenceUtil.setProtocol(sb.toString());
            int count = list.size();
            if (count > 0) {
                AgreementInfo.ResData data = list.get(0);
                final String firstId = data.getId();
                // Type 1 is labelled as the service agreement and any other type as the privacy
                // agreement.
                String firstName = data.getAgreementType() == 1 ? "服务协议" : "隐私协议";
                String firstUrl = data.getAgreementUrl();

                String secondId = null;
                String secondUrl = null;
                String secondName = null;
                if (count > 1) {
                    AgreementInfo.ResData data2 = list.get(1);
                    secondId = data2.getId();
                    secondName = data2.getAgreementType() == 1 ? "服务协议" : "隐私协议";
                    secondUrl = data2.getAgreementUrl();
                }
                // Copied into a final local so the anonymous callback can use it; it stays null
                // when only one agreement is pending.
                final String id = secondId;
                ProtocolDialog dialog = ProtocolDialog.getInstance(firstName, secondName, firstUrl, secondUrl);
                dialog.setCallback(new ProtocolDialog.ButtonClickListener() {
                    @Override
                    public void onOkClick() {
                        if (mPresenter != null) {
                            // Confirms both ids in one call; with only one pending agreement the
                            // second id is null.
                            mPresenter.agreement(firstId, id);
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        // Declining the agreements closes the main screen.
                        finish();
                    }

                    @Override
                    public void onProtocolClick(String args) {
                        // args must hold two values joined by a comma, which are passed to
                        // SubActivity as its first and second arguments.
                        String[] urls = args.split(",");
                        SubActivity.startActivity(MainActivity.this, urls[0], urls[1]);
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Sends the brand, model and SDK level along with the screen height, width and dpi; height and
     * width come from one ScreenUtils helper and dpi from the app's own ScreenUtils.
     */
    private void reportDeviceInfo(String userId, String userName) {
        if (mPresenter != null) {
            mPresenter.deviceInfoReport(userId, userName, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT, ScreenUtils.getHeight(this),
                    ScreenUtils.getWidth(this), com.dormenix.kgparent.utils.ScreenUtils.getScreenDpi(this));
        }
    }

    /**
     * Only forwards to the presenter when one is attached; the stored report day is not changed
     * here.
     */
    private void dayReport(String userId, String userName) {
        if (mPresenter != null) {
            mPresenter.daylyReport(userId, userName);
        }
    }

}
