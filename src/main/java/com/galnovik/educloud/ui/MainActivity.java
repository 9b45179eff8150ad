/*
 * Runs the main screen: four bottom tabs, each swapping its fragment into the content frame, plus
 * a check at start-up that the app's major version matches the AP's. onCreate finds the views,
 * wires the click listeners and then calls initData, which fills the parallel button and fragment
 * arrays, shows the first tab through cut(0), runs the version check and starts two services. The
 * selected index is shared by cut and onClick, so tapping the tab already shown does nothing. A
 * receiver, registered only between onResume and onPause, shows or hides the update mark, and a
 * Handler resets the back-press counter for the double-press exit.
 */
package com.galnovik.educloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.VersionResponse;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.service.CheckAPAliveService;
import com.galnovik.educloud.service.UpdateService;
import com.galnovik.educloud.service.DownloadApService;
import com.galnovik.educloud.ui.alert.AlertFragment;
import com.galnovik.educloud.ui.history.HistoryFragment;
import com.galnovik.educloud.ui.home.HomeFragment;
import com.galnovik.educloud.ui.mine.MineFragment;
import com.galnovik.educloud.ui.set.SettingActivity;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UpdateAPSystem;
import com.galnovik.educloud.view.ImageViewButton;

import java.util.ArrayList;

public class MainActivity extends ActivitySupport {

    //底部标签
    private ImageViewButton imgBtn_home, imgBtn_alert, imgBtn_history, imgBtn_mine;
    /**
     * Index i in img_btns, fragments, imgRes_selected and imgRes_non all refer to the same tab, so
     * the four arrays must keep the same order: home, alert, history, mine.
     */
    private ImageViewButton[] img_btns = new ImageViewButton[4];
    private Fragment[] fragments = new Fragment[4];
    //标签对于的fragment
    private HomeFragment mHomeFragment;
    private AlertFragment mAlertFragment;
    private HistoryFragment mHistoryFragment;
    private MineFragment mMineFragment;
    //选中标签的图片
    private int[] imgRes_selected = new int[]{R.drawable.home_select_icon, R.drawable.alert_select_icon,
            R.drawable.history_select_icon, R.drawable.mine_select_icon};
    //未选中标签的图片
    private int[] imgRes_non = new int[]{R.drawable.home_icon, R.drawable.alert_icon,
            R.drawable.history_icon, R.drawable.mine_icon};
    //当前标签的索引值
    private int selected = -1;
    //标记点
    private View view_mark;


    //是否连续点击2次"返回"键退出程序的标记
    private int pressCount = 0;
    //连续2次点击"返回"键退出程序 如果在2s中内点了一次之后就不再点，进行数值归0
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 1 is posted 2 s after the first back press; if it arrives before a second
            // press, the count drops back to 0 and the next press is treated as a first press
            // again.
            if (msg.what == 1) {
                pressCount = 0;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        imgBtn_home = (ImageViewButton) findViewById(R.id.imgBtn_home);
        imgBtn_alert = (ImageViewButton) findViewById(R.id.imgBtn_alert);
        imgBtn_history = (ImageViewButton) findViewById(R.id.imgBtn_history);
        imgBtn_mine = (ImageViewButton) findViewById(R.id.imgBtn_mine);
        view_mark = findViewById(R.id.view_mark);
        initListener();
        initData();
    }

    private void initListener() {
        imgBtn_home.setOnClickListener(this);
        imgBtn_alert.setOnClickListener(this);
        imgBtn_history.setOnClickListener(this);
        imgBtn_mine.setOnClickListener(this);
    }

    /**
     * Must run after initView has looked up the buttons, because the arrays copy those references
     * and cut(0) styles them at once.
     */
    private void initData() {
        img_btns[0] = imgBtn_home;
        img_btns[1] = imgBtn_alert;
        img_btns[2] = imgBtn_history;
        img_btns[3] = imgBtn_mine;

        mHomeFragment = new HomeFragment();
        mAlertFragment = new AlertFragment();
        mHistoryFragment = new HistoryFragment();
        mMineFragment = new MineFragment();

        fragments[0] = mHomeFragment;
        fragments[1] = mAlertFragment;
        fragments[2] = mHistoryFragment;
        fragments[3] = mMineFragment;
        // Because selected starts at -1, this first call always passes the check in cut and
        // attaches the home fragment.
        cut(0);//切换到首页

        new UpdateAPSystem(MainActivity.this);
        matchVersion();
        //启动AP在线检测服务
        Intent intent = new Intent(this, CheckAPAliveService.class);
        // Both services are started on every creation of this activity; starting a service that is
        // already running sends it another start command instead of creating a second instance.
        startService(intent);
        startService(new Intent(this, UpdateService.class));
    }

    /**
     * 点击底部标签切换 内容
     *
     * @param index
     */
    private void cut(int index) {
        // Choosing the tab already shown does nothing, so its fragment is not replaced again. For
        // index 2, buttons 0, 1 and 3 get the gray text and unselected icons, while button 2 gets
        // green text and its selected icon.
        if (selected != index) {
            //遍历所有标签，对选中和未选中的标签动态换图片
            for (int i = 0; i < img_btns.length; i++) {
                if (i == index) {//对应标签和内容切换
                    img_btns[i].setTextColor(getResources().getColor(R.color.green));
                    img_btns[i].setSrc(imgRes_selected[i]);
                } else {
                    img_btns[i].setTextColor(getResources().getColor(R.color.home_font_color_gray));
                    img_btns[i].setSrc(imgRes_non[i]);
                }
            }
            selected = index;
            setFragment(index);//切换fragment
        }
    }

    /**
     * 替换fragment
     *
     * @param index
     */
    private void setFragment(int index) {
        // Only indices 0 to 3 replace the content. The replace call removes whatever fragment sits
        // in fl_content before adding the new one, and commitAllowingStateLoss lets the commit run
        // even after the activity state has been saved.
        if (index <= fragments.length - 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragments[index])
                    .commitAllowingStateLoss();
        }

    }

    /**
     * 获取AP版本进行版本匹配
     * 版本号第一个_之前的部分不同 表示不同版本系统了，需要跳转到设置页面
     */
    private void matchVersion() {
        // The major version is the text before the first underscore. With app version 2_1_0 and AP
        // version 2_0_5, both give 2, so they match; with AP version 3_0_1 the AP gives 3,
        // versionMatch becomes false and SettingActivity opens. App version 1.0 skips the
        // comparison and always counts as a match.
        final UpdateAPSystem update = new UpdateAPSystem();
        // An empty stored version means none is cached, because the exit paths clear it, so it is
        // fetched from the AP; otherwise the cached string is compared directly.
        if (TextUtils.isEmpty(SharePreferenceUtils.getValueByString(MainActivity.this, "version"))) {
            //没有保存的AP版本 进行SystemVersion 查询
            update.getApVersionMatchAppVersion(MainActivity.this, new HttpGetData.GetResponseListener() {
                @Override
                public void getObject(Object res) {
                    VersionResponse bean = (VersionResponse) res;
                    String app_version = update.getVersion(MainActivity.this);
                    if (!app_version.equals("1.0")) {//1.0时不做匹配
                        String app_big_version = app_version.split("_")[0];
                        String ap_big_version = bean.getVersion().split("_")[0];
                        if (!app_big_version.equals(ap_big_version)) {//表示非一个系统 只能进行版本更新操作
                            BtApplication.getInstance().setVersionMatch(false);
                            jump(SettingActivity.class);
                        } else {
                            BtApplication.getInstance().setVersionMatch(true);
                        }
                    } else {
                        BtApplication.getInstance().setVersionMatch(true);
                    }
                }

                @Override
                public void getError(String error) {
                    // A failed AP query counts as a match, so the user is not sent to settings
                    // when the AP cannot be reached.
                    BtApplication.getInstance().setVersionMatch(true);
                }

                @Override
                public <T extends Response> void getArrayList(ArrayList<T> list) {

                }
            });
        } else {
            // Same comparison as in the callback above, but run at once against the cached version
            // string.
            String app_version = update.getVersion(MainActivity.this);
            if (!app_version.equals("1.0")) {//为1.0时不做匹配
                String app_big_version = app_version.split("_")[0];
                String ap_big_version = SharePreferenceUtils.getValueByString(MainActivity.this, "version").split("_")[0];
                if (!app_big_version.equals(ap_big_version)) {//表示非一个系统 跳转到设置页面
                    BtApplication.getInstance().setVersionMatch(false);
                    jump(SettingActivity.class);
                } else {
                    BtApplication.getInstance().setVersionMatch(true);
                }
            } else {
                BtApplication.getInstance().setVersionMatch(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first; then the clicked tab's index goes to cut, which
        // ignores it if that tab is already shown.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgBtn_home:
                cut(0);
                break;
            case R.id.imgBtn_alert:
                cut(1);
                break;
            case R.id.imgBtn_history:
                cut(2);
                break;
            case R.id.imgBtn_mine:
                cut(3);
            default:
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose action is UpdateAPSystem's class name are handled; the mark
            // follows the application-wide flag, not any data carried by the intent.
            if (UpdateAPSystem.class.getName().equals(intent.getAction())) {
                if (BtApplication.getInstance().isHaveApUpdateInfo()) {
                    view_mark.setVisibility(View.VISIBLE);
                } else {
                    view_mark.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //有AP升级信息时显示标记点
        if (BtApplication.getInstance().isHaveApUpdateInfo()) {
            view_mark.setVisibility(View.VISIBLE);
        } else {
            view_mark.setVisibility(View.GONE);
        }
        // The receiver is registered here and unregistered in onPause, so it listens only while
        // the activity is in the foreground; the flag is also checked above, because broadcasts
        // sent while paused are missed. Priority 1000 only affects ordering among receivers of
        // ordered broadcasts.
        IntentFilter filter = new IntentFilter(UpdateAPSystem.class.getName());
        filter.setPriority(1000);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * 当按住后退键时的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows the toast, schedules the reset and returns false without
            // passing the event to super.onKeyDown. A second press within 2 s clears the cached AP
            // version, so the next launch queries the AP again, and then exits the application.
            pressCount++;
            if (pressCount == 1) {
                ShowToast.showToast(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");//再按一次退出程序
                handler.sendEmptyMessageDelayed(1, 2000);
                return false;
            } else if (pressCount == 2) {
                isServiceRunning(this, DownloadApService.class.getName());
                SharePreferenceUtils.savePreferences(MainActivity.this, "version", "");
                BtApplication.getInstance().exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
