/*
 * Drives an update of the access point stored under ap_mac as a chain of server requests,
 * reporting progress through DOWNLOAD_ACTION broadcasts. updateAp asks for the download described
 * by the stored request JSON and retries until the server returns status 0. The handler then runs
 * getStatus in three phases: process polls download progress every two seconds, invalidate checks
 * the download, and sysupgrade starts the install. A failure in any phase, or the end of
 * sysupgrade, broadcasts a status and stops the service, and most of these paths also clear the
 * stored version and request.
 */
package com.galnovik.educloud.service;

import android.app.Service;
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
import com.galnovik.educloud.utils.ShowToast;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApService extends Service {
    /**
     * Action of every progress broadcast. The status extra is 0 when a stage fails, 1 together
     * with a process percentage while downloading, 2 after the invalidate check passes, 3 when
     * that check fails, and 4 once sysupgrade has run.
     */
    public static final String DOWNLOAD_ACTION = "AP_DOWNLOAD_ACTION";
    private static final String TAG = DownloadApService.class.getSimpleName();
    /**
     * Set from the count field of the stored request JSON on each updateAp call; when parsing
     * fails it keeps its previous value.
     */
    private int countSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start begins the chain again from the download request.
        updateAp();
        return super.onStartCommand(intent, flags, startId);
    }


    private void updateApp() {
        // Runs only when BtApplication reports a version mismatch. The auto popup is turned off so
        // that the listener decides: only updateStatus 0 opens Umeng's update dialog, with this
        // service as its context.
        if (!BtApplication.getInstance().isVersionMatch()) {
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    switch (updateStatus) {
                        case 0:
                            //有更新
                            UmengUpdateAgent.showUpdateDialog(DownloadApService.this, updateInfo);
                            break;
                    }
                }
            });
            UmengUpdateAgent.forceUpdate(this);
        }
    }

    private void updateAp() {
        String mac = SharePreferenceUtils.getValueByString(this, "ap_mac");
        // Colons become hyphens, e.g. AA:BB:CC:DD:EE:FF turns into AA-BB-CC-DD-EE-FF, the same
        // form getStatus sends.
        mac = mac.replace(":", "-");
        String request = SharePreferenceUtils.getValueByString(this, "request");
        // Without a stored request there is nothing to ask for, so the service shows a toast and
        // stops without any broadcast.
        if (TextUtils.isEmpty(request)) {
            ShowToast.showToast(this, "请求串码为空！");
            stopSelf();
        } else {
            try {
                JSONObject object = new JSONObject(request);
                countSize = object.getInt("count");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hyphenating the MAC first leaves this as the first colon in param, ahead of the
            // JSON, e.g. AA-BB-CC-DD-EE-FF:{...}.
            String param = mac + ":" + request;
            GetData.updateAPSystem(this, param, new HttpGetData.GetResponseListener() {
                @Override
                public void getArrayList(ArrayList arrayList) {
                }

                @Override
                public void getError(String error) {
                    //3秒后请求
                    handler.sendEmptyMessageDelayed(1, 1000 * 3);
                }

                // A request error or a non-zero status retries after 3 seconds, and an empty reply
                // after 10. Message 1 calls updateAp again, which re-reads both preferences each
                // time.
                @Override
                public void getObject(Object object) {
                    final String res = (String) object;
                    if (TextUtils.isEmpty(res)) {
                        handler.sendEmptyMessageDelayed(1, 1000 * 10);
                    } else {
                        //校验
                        Log.e("update", res);
                        // The reply's bytes from offset 0 are converted into a status; only 0
                        // moves on to progress polling.
                        int status = ByteOptionUtils.byteArrayToInt(res.getBytes(), 0);
                        Log.e("status", "download,status=" + status);
                        if (status == 0) {
                            ShowToast.showToast(DownloadApService.this, "通知AP下载新版本成功！");
                            // Message 4 carrying action process starts polling one second later.
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = "process";
                            handler.sendMessageDelayed(msg, 1000);
                        } else {
                            handler.sendEmptyMessageDelayed(1, 1000 * 3);
                        }
                    }
                }
            }, false, false);

        }
    }


    /**
     * Messages map to phases: 1 repeats updateAp, 2 runs invalidate, 3 runs sysupgrade and 4 runs
     * process. A missing obj falls back to that phase's own action name.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //通知AP下载新版本
                    updateAp();
                    break;
                case 2:
                    String action = (String) msg.obj;
                    if (TextUtils.isEmpty(action)) action = "invalidate";
                    getStatus(action, false);
                    break;
                case 3:
                    String action_upgrade = (String) msg.obj;
                    if (TextUtils.isEmpty(action_upgrade)) action_upgrade = "sysupgrade";
                    // Only the sysupgrade phase passes isResponseEmpty as true; its getObject
                    // branch tests the reply for null rather than for an empty string.
                    getStatus(action_upgrade, true);
                    break;
                case 4:
                    String action_process = (String) msg.obj;
                    if (TextUtils.isEmpty(action_process)) action_process = "process";
                    getStatus(action_process, false);
                    break;
            }
        }
    };

    /**
     * Sends one status query for the given action and picks the next step in the callbacks: either
     * another delayed message, or a final broadcast plus stopSelf. The action selects the branch
     * in getObject; a name other than process, invalidate or sysupgrade matches no branch and
     * queues nothing.
     */
    private void getStatus(final String action, final boolean isResponseEmpty) {
        String mac = SharePreferenceUtils.getValueByString(this, "ap_mac");
        mac = mac.replace(":", "-");
        String version = SharePreferenceUtils.getValueByString(this, "version");
        // A missing version ends the chain with status 0. Here, and for a short process reply, the
        // extra is the String "0", while other branches put int values, so receivers must accept
        // both types.
        if (TextUtils.isEmpty(version)) {
            ShowToast.showToast(this, "版本号为空！");
            Intent intent = new Intent(DOWNLOAD_ACTION);
            intent.putExtra("status", "0");
            sendBroadcast(intent);
            stopSelf();
        } else {
            //参数
            StringBuilder request_mac_builder = new StringBuilder();
            StringBuilder byte_str_builder = new StringBuilder();
            // Produces, for example, AA-BB-CC-DD-EE-FF:{"version":"…","action":"process"}, with
            // version and action inserted as they are.
            byte_str_builder.append("{\"version\":\"" + version + "\",\"action\":\"" + action + "\"}");
            //Ap对应的mac地址
            request_mac_builder.append(mac + ":" + byte_str_builder.toString());
            String param = request_mac_builder.toString();
            GetData.getUpdateApSystemStatus(this, param, new HttpGetData.GetResponseListener() {
                @Override
                public void getArrayList(ArrayList arrayList) {
                }

                @Override
                public void getError(String error) {
                    try {
                        Log.e(TAG, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A request error during sysupgrade ends like its success path: preferences
                    // cleared, status 4 broadcast, service stopped. Errors in the other phases
                    // broadcast failure status 0.
                    if ("sysupgrade".equals(action)) {
                        ShowToast.showToast(DownloadApService.this, "正在为您升级！");
                        SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                        SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                        Intent intent = new Intent(DOWNLOAD_ACTION);
                        intent.putExtra("status", 4);
                        sendBroadcast(intent);
                        stopSelf();
                    } else {
                        ShowToast.showToast(DownloadApService.this, "AP更新失败！");
                        SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                        SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                        Intent intent = new Intent(DOWNLOAD_ACTION);
                        intent.putExtra("status", 0);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                }

                @Override
                public void getObject(Object object) {
                    if ("process".equals(action)) {
                        String response = (String) object;
                        Intent intent = new Intent(DOWNLOAD_ACTION);
                        // A reply too short to hold a status int fails like an empty one.
                        if (TextUtils.isEmpty(response) || response.getBytes().length < 4) {
                            Log.e("response", "process is null");
                            intent.putExtra("status", "0");
                            sendBroadcast(intent);
                            stopSelf();
                            // stopSelf only requests the stop, so the preferences below are still
                            // cleared within this callback.
                            SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                            SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                        } else {
                            Log.e("response", "process:" + response);
                            Log.e("byte array", Arrays.toString(response.getBytes()));
                            // Replies of eight or more bytes are read as an int array whose first
                            // value is the status and second the percent.
                            if (response.getBytes().length >= 8 || response.getBytes().length == 8) {
                                int[] statusAndPercent = ByteOptionUtils.byteArrayToIntArray(response.getBytes(), 0);
                                if (statusAndPercent[0] != 0) {//异常
                                    intent.putExtra("status", 0);
                                    sendBroadcast(intent);
                                    stopSelf();
                                    SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                                    SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                                } else {
                                    //正常下载AP会返回两个值，一个状态，一个进度
                                    intent.putExtra("status", 1);
                                    intent.putExtra("process", statusAndPercent[1]);
                                    sendBroadcast(intent);
                                    // Below 100 the same action is polled again after 2 seconds.
                                    // At 100 or more, the invalidate check is queued at once as
                                    // message 2.
                                    if (statusAndPercent[1] < 100) {
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        msg.obj = action;
                                        handler.sendMessageDelayed(msg, 1000 * 2);
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 2;
                                        msg.obj = "invalidate";
                                        handler.sendMessage(msg);
                                    }
                                }
                            } else if (response.getBytes().length <= 8 || response.getBytes().length == 8) {
                                if (response.getBytes().length >= 4 || response.getBytes().length == 4) {
                                    intent.putExtra("status", 1);
                                    intent.putExtra("process", 0);
                                    sendBroadcast(intent);
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    msg.obj = action;
                                    handler.sendMessageDelayed(msg, 1000 * 2);
                                }
                            }
                        }
                    } else if ("invalidate".equals(action)) {
                        String response = (String) object;
                        Intent intent = new Intent(DOWNLOAD_ACTION);
                        // An empty reply broadcasts status 3 and stops, but leaves version and
                        // request stored, unlike the non-zero branch below, which clears them.
                        if (TextUtils.isEmpty(response)) {//下载校验失败
                            intent.putExtra("status", 3);
                            sendBroadcast(intent);
                            stopSelf();
                            Log.e("response", "invalidate is null");
                        } else {
                            Log.e("response", "invalidate:" + response);
                            int status = ByteOptionUtils.byteArrayToInt(response.getBytes(), 0);
                            Log.e(TAG, "invalidate,response status=" + status);
                            // Status 2 is broadcast first; message 3 then starts sysupgrade 2
                            // seconds later.
                            if (status == 0) {//下载校验成功

                                intent.putExtra("status", 2);
                                sendBroadcast(intent);
                                //开始请求升级接口
                                ShowToast.showToast(DownloadApService.this, "Ap校验成功！");
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.obj = "sysupgrade";
                                handler.sendMessageDelayed(msg, 1000 * 2);
                            } else {//校验失败
                                intent.putExtra("status", 3);
                                sendBroadcast(intent);
                                Log.e(TAG, "action=invalidate,Ap 校验失败！");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                                stopSelf();
                            }
                        }
                    } else if ("sysupgrade".equals(action)) {
                        // A null reply gets the same cleanup and status 4 as any other sysupgrade
                        // outcome.
                        if (object == null) {
                            ShowToast.showToast(DownloadApService.this, "正在为您升级！");
                            SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                            SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                            Intent SYS_UPDATE_Intent = new Intent(DOWNLOAD_ACTION);
                            SYS_UPDATE_Intent.putExtra("status", 4);
                            sendBroadcast(SYS_UPDATE_Intent);
                            stopSelf();
                        } else {
                            // The reply is converted through toString. Zero and non-zero statuses
                            // end identically with status 4, so the value only reaches the log.
                            int status = ByteOptionUtils.byteArrayToInt(object.toString().getBytes(), 0);
                            Log.e(TAG, "sysupgrade,response status=" + status);
                            if (status == 0) { //AP 升级成功
                                ShowToast.showToast(DownloadApService.this, "正在为您升级！！");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                                Intent intent_upgrade = new Intent(DOWNLOAD_ACTION);
                                intent_upgrade.putExtra("status", 4);
                                sendBroadcast(intent_upgrade);
                                stopSelf();
                            } else {//AP升级失败
                                ShowToast.showToast(DownloadApService.this, "正在为您升级！！");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "version", "");
                                SharePreferenceUtils.savePreferences(DownloadApService.this, "request", "");
                                Intent intent_upgrade = new Intent(DOWNLOAD_ACTION);
                                intent_upgrade.putExtra("status", 4);
                                sendBroadcast(intent_upgrade);
                                stopSelf();
                            }
                            Log.e(TAG, "sysupgrade,status=" + status);
                        }
                    }
                }
            }, false, isResponseEmpty);
        }
    }
}
