/*
 * Shows either the unbound screen or the lookup-timeout screen for a user's AP, chosen by the
 * activity_num extra. With value 2 the main button retries the lookup through
 * GetData.getUserBindAP; otherwise it opens ConnectActivity. A lookup that finds a device stores
 * the first device's MAC and SN, sets a JPush alias from the stored openid and moves to
 * MainActivity; an empty result resets isQueryBind and shows the unbound state. Leaving by the
 * exit button or the back key clears the cached AP version and ends the application.
 */
package com.galnovik.educloud.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.UserBindAPResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Md5;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NoBindingActivity extends ActivitySupport{

    private static final String TAG = NoBindingActivity.class.getName();
    private Button btn_binding,btn_exit;
    private TextView tv_tips;
    /**
     * Holds the activity_num extra: 2 means retry mode, and any other value, including the default
     * 0, means unbound mode. It is set back to 0 when a retry finds no device.
     */
    private int isQueryBind = 0;
    /** 别名设置失败后已重试的次数 */
    private int aliasRetry = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_binding);
        initView();
    }

    private void initView() {
        btn_binding = (Button)findViewById(R.id.btn_binding);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        btn_exit = (Button)findViewById(R.id.btn_exit);
        initListener();
        initData();
    }

    private void initListener() {
        btn_binding.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    private void initData() {
        isQueryBind = getIntent().getIntExtra("activity_num",0);
        if(isQueryBind == 2){
            tv_tips.setText("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6");//网络连接超时
            btn_binding.setText("\u91cd\u8bd5");//重试
        }else{
            tv_tips.setText("\u672a\u7ed1\u5b9a");//未绑定
            btn_binding.setText("\u7ed1\u5b9a");//绑定
        }
    }

    private void getUserBindAP(){
        Map<String,String> map = new HashMap<>();
        map.put("username", SharePreferenceUtils.getValueByString(NoBindingActivity.this, "openid"));
        GetData.getUserBindAP(NoBindingActivity.this, map, UserBindAPResponse.class, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object res) {
                // The progress dialog is dismissed first on both success and error.
                ConnectDialog.dismiss();
                UserBindAPResponse response = (UserBindAPResponse)res;
                // Only the first device in the list is stored; a null or empty list switches the
                // screen to the unbound state instead.
                if(response.getApDevices() != null && response.getApDevices().size()>=1){
                    SharePreferenceUtils.savePreferences(NoBindingActivity.this, "ap_mac", response.getApDevices().get(0).getMAC() );
                    SharePreferenceUtils.savePreferences(NoBindingActivity.this, "ap_sn", response.getApDevices().get(0).getSN() );
                    // The alias comes from the same openid that was sent as username in the
                    // lookup, and it is set before moving to the main screen.
                    setAlias(SharePreferenceUtils.getValueByString(NoBindingActivity.this, "openid"));
                    jump(MainActivity.class,true);
                }else{
                    isQueryBind = 0;
                    btn_binding.setText("\u7ed1\u5b9a");//绑定
                    tv_tips.setText("\u672a\u7ed1\u5b9a");//未绑定
                }
            }

            @Override
            public void getError(String error) {
                ConnectDialog.dismiss();
                // After an error, isQueryBind stays at 2, so the button still retries the lookup.
                ShowToast.showToast(NoBindingActivity.this,error,true);
                Log.e(TAG,error);
            }

            @Override
            public <T extends Response> void getArrayList(ArrayList<T> list) {

            }
        },true);
    }

    /**
     * 设置极光推送的别名（用户名的16位MD5）
     */
    private void setAlias(final String username) {
        try {
            // The alias is the 16-character MD5 of the username, so the same openid always gives
            // the same alias. aliasRetry is a field that is never reset, so its limit covers all
            // setAlias calls made by this activity instance.
            JPushInterface.setAlias(this, Md5.getMd5By16(username), new TagAliasCallback() {

                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    // A non-zero result calls setAlias again with the same name, up to three
                    // times. StackOverflowError is caught around the call.
                    if (responseCode != 0 && aliasRetry++ < 3)//设置失败 重新设置
                    {
                        setAlias(username);
                    }
                }
            });

        } catch (StackOverflowError e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_binding:
                // In retry mode the button runs the lookup again instead of starting the binding
                // flow.
                if(isQueryBind == 2){
                    getUserBindAP();
                }else{
                    jump(ConnectActivity.class, true);
                }
                break;
            case R.id.btn_exit:
                finish();
                // Clearing the stored version makes MainActivity.matchVersion fetch the AP version
                // again on the next start.
                SharePreferenceUtils.savePreferences(NoBindingActivity.this, "version", "");
                BtApplication.getInstance().exit();
                break;
            default:
                break;
        }
    }

    /**
     * 当按住后退键时的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always ends the whole application here instead of returning to an earlier screen,
        // and the event is not passed to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            SharePreferenceUtils.savePreferences(NoBindingActivity.this, "version", "");
            BtApplication.getInstance().exit();
            return false;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
}
