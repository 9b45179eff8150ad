/*
 * Polls the server for whether the access point stored under ap_mac is online, and keeps polling
 * while the service lives. checkApAlive sends one request. On every reply or error it writes the
 * result into BtApplication's alive flag, broadcasts an intent whose action is this class's name,
 * and queues the next step on handler. While the app's activity is on top, message 1 re-checks
 * after CHECK_INTERVAL. Otherwise message 2 waits in CHECK_FOREGROUND_INTERVAL steps until the app
 * returns, then checks at once. onDestroy empties the queue, which ends the chain.
 */
package com.galnovik.educloud.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckAPAliveService extends Service {
    /**
     * 应用在前台时的检测间隔
     */
    private static final int CHECK_INTERVAL = 60 * 1000;
    /**
     * 应用在后台时，等待回到前台的检测间隔
     */
    private static final int CHECK_FOREGROUND_INTERVAL = 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start runs a check and begins its own scheduling chain; a repeated start while
        // messages are still queued adds a second chain beside the first.
        checkApAlive();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Queued checks die with the service; the next start begins a new chain.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void checkApAlive() {
        // With no stored MAC nothing is sent and nothing is queued, so polling stops until the
        // service is started again.
        String param = SharePreferenceUtils.getValueByString(CheckAPAliveService.this, "ap_mac");
        if (!TextUtils.isEmpty(param)) {
            // For example, AA:BB:CC:DD:EE:FF is sent as AA-BB-CC-DD-EE-FF.
            param = param.replace(":", "-");
            GetData.checkApAlive(CheckAPAliveService.this, param, new HttpGetData.GetResponseListener() {
                @Override
                public void getArrayList(ArrayList arrayList) {
                }

                @Override
                public void getError(String error) {
                    // A failed request counts as offline. The flag is set before the broadcast so
                    // that receivers reading BtApplication see the new value.
                    BtApplication.getInstance().setApAlive(false);
                    //发送是否在线广播
                    Intent intent_alive = new Intent(CheckAPAliveService.class.getName());
                    // The intent carries no extras; receivers read the state from BtApplication's
                    // flag.
                    sendBroadcast(intent_alive);

                    // Both intervals are 60,000 ms. Foreground queues a plain re-check; background
                    // queues message 2 to wait for the app's return.
                    if (!isApplicationBroughtToBackground(CheckAPAliveService.this)) {
                        handler.sendEmptyMessageDelayed(1, CHECK_INTERVAL);
                    } else {
                        handler.sendEmptyMessageDelayed(2, CHECK_FOREGROUND_INTERVAL);
                    }
                }

                @Override
                public void getObject(Object object) {
                    String res = (String) object;
                    // An empty reply is handled exactly like a request error.
                    if (TextUtils.isEmpty(res)) {
                        BtApplication.getInstance().setApAlive(false);

                        Intent intent_alive = new Intent(CheckAPAliveService.class.getName());
                        sendBroadcast(intent_alive);
                        //检测
                        if (!isApplicationBroughtToBackground(CheckAPAliveService.this)) {
                            handler.sendEmptyMessageDelayed(1, CHECK_INTERVAL);
                        } else {
                            handler.sendEmptyMessageDelayed(2, CHECK_FOREGROUND_INTERVAL);
                        }
                    } else {
                        // The reply's bytes are converted from offset 0 into a status; 0 means
                        // online and any other value means offline.
                        int alive = ByteOptionUtils.byteArrayToInt(res.getBytes(), 0);
                        if (alive == 0) {
                            Log.e("tag", "ap alive");
                            //在线
                            BtApplication.getInstance().setApAlive(true);
                            //发送是否在线广播
                            Intent intent_alive = new Intent(CheckAPAliveService.class.getName());
                            sendBroadcast(intent_alive);

                            if (!isApplicationBroughtToBackground(CheckAPAliveService.this)) {
                                handler.sendEmptyMessageDelayed(1, CHECK_INTERVAL);
                            } else {
                                handler.sendEmptyMessageDelayed(2, CHECK_FOREGROUND_INTERVAL);
                            }
                        } else {
                            Log.e("tag", "ap not alive");
                            BtApplication.getInstance().setApAlive(false);
                            //发送是否在线广播
                            Intent intent_alive = new Intent(CheckAPAliveService.class.getName());
                            sendBroadcast(intent_alive);
                            //不在线
                            if (!isApplicationBroughtToBackground(CheckAPAliveService.this)) {
                                handler.sendEmptyMessageDelayed(1, CHECK_INTERVAL);
                            } else {
                                handler.sendEmptyMessageDelayed(2, CHECK_FOREGROUND_INTERVAL);
                            }
                        }
                    }
                }
            }, false);
        }
    }


    /**
     * Returns true only when the top activity of the first returned task belongs to another
     * package; an empty task list counts as foreground.
     */
    private boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created while the service is being constructed, so messages are handled on that thread's
     * looper. Message 1 runs a check; message 2 only re-tests the foreground state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkApAlive();
                    break;
                case 2:
                    // Still in the background means waiting another interval. Back in front means
                    // an immediate check, after which the normal CHECK_INTERVAL polling resumes.
                    boolean back = isApplicationBroughtToBackground(CheckAPAliveService.this);
                    if (back) {
                        handler.sendEmptyMessageDelayed(2, CHECK_FOREGROUND_INTERVAL);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    };

}
