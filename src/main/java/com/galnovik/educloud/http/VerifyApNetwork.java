/*
 * Decides whether the device must pass an access-point check, runs it if so, and reports through a
 * VerifyCompleteListener. verify applies three gates in order: Wi-Fi connected, SSID starting with
 * SSID_PREFIX, and more than FIVE_MIN_INTERVAL since the stored last-request time. If any gate
 * fails, it calls onComplete at once. verifyOption then asks the server for a ClientBean through
 * isApprove; a non-zero offline value leads on to setGreenMode, and only a zero reply from that
 * call completes.
 */
package com.galnovik.educloud.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galnovik.educloud.bean.ClientBean;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Date;

public class VerifyApNetwork {
    /**
     * 300,000 ms. verify skips the server check while the stored last request is more recent than
     * this.
     */
    public static final long FIVE_MIN_INTERVAL = 5 * 60 * 1000;    //  五分钟间隔
    /**
     * Preference key holding a millisecond timestamp; this class reads it but never writes it.
     */
    public static final String KEY_LAST_REQUEST_TIME = "key_last_request_time";
    /**
     * Matched only at index 0, in exactly this case or all lower case, so a name such as DcgEdu1
     * does not match.
     */
    public static final String SSID_PREFIX = "DCGEDU";

    public static void verify(final Context context, final VerifyCompleteListener listener, final boolean isShowDialog) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Every rejected gate below calls onComplete directly, so the caller goes on without any
        // network request.
        if (mWifi.isConnected()) {
            WifiAdmin wifiAdmin = new WifiAdmin(context);
            String localSsid = wifiAdmin.getSSID();
            if (matchSSID(localSsid)) {
                long last_request = SharePreferenceUtils.getValueByLong(context, KEY_LAST_REQUEST_TIME);
                long currTime = new Date().getTime();
                // A stored time equal to or later than now forces verification. Otherwise the gap
                // decides: last 1,000,000 and now 1,200,000 give 200,000, which is under 300,000,
                // so onComplete is called with no request.
                if (currTime > last_request) {
                    if (currTime - last_request > FIVE_MIN_INTERVAL) {
                        verifyOption(context, listener, isShowDialog);
                    } else listener.onComplete();
                } else verifyOption(context, listener, isShowDialog);
            } else listener.onComplete();
        } else listener.onComplete();
    }

    /**
     * Null or empty input gives false. The recursion goes at most one level deep, because the
     * stripped string contains no quote.
     */
    public static boolean matchSSID(String ssid) {
        boolean mResult = false;
        if (!TextUtils.isEmpty(ssid)) {
            mResult = (ssid.indexOf(SSID_PREFIX) == 0);
            if (!mResult) {
                mResult = (ssid.indexOf(SSID_PREFIX.toLowerCase()) == 0);
            }
            if (!mResult) {
                // A quoted name such as "DCGEDU_2" fails the index-0 test, so every quote is
                // removed and the bare name is tested again.
                if (ssid.indexOf("\"") == 0) {
                    mResult = matchSSID(ssid.replace("\"", ""));
                }
            }
        }
        return mResult;
    }

    /**
     * A network error from either stage goes straight to onFail with the error text.
     */
    public static void verifyOption(final Context context, final VerifyCompleteListener listener, final boolean isShowDialog) {
        isApprove(context, new HttpGetData.GetResponseListener() {
            @Override
            public void getArrayList(ArrayList arrayList) {

            }

            @Override
            public void getError(String error) {
                listener.onFail(error);
            }

            @Override
            public void getObject(Object object) {
                if (object != null) {
                    // The cast and onComplete both run inside this try, so a ClassCastException,
                    // or an exception thrown by the listener's onComplete, also ends in onFail.
                    try {
                        ClientBean clientBean = (ClientBean) object;
                        if (clientBean.getOffline() == 0) {
                            listener.onComplete();
                        } else {
                            setGreenMode(context, new HttpGetData.GetResponseListener() {
                                @Override
                                public void getArrayList(ArrayList arrayList) {

                                }

                                @Override
                                public void getError(String error) {
                                    listener.onFail(error);
                                }

                                @Override
                                public void getObject(Object object) {
                                    try {
                                        String res = (String) object;
                                        if (TextUtils.isEmpty(res)) {
                                            listener.onFail("设置绿色模式失败！");
                                        } else {
                                            // Whitespace is trimmed before parsing. A non-numeric
                                            // reply throws NumberFormatException, which the catch
                                            // below turns into the same failure message.
                                            int st = Integer.parseInt(res.trim());
                                            if (st == 0) listener.onComplete();
                                            else listener.onFail("设置绿色模式失败！");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onFail("设置绿色模式失败！");
                                    }
                                }
                            }, isShowDialog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail("验证错误！");
                    }
                } else listener.onFail("验证错误！");
            }
        }, isShowDialog);
    }

    /**
     * ClientBean.class is the type that verifyOption later casts the result to.
     */
    public static void isApprove(Context context, HttpGetData.GetResponseListener listener, boolean isShowDialog) {
        GetData.getClientDeviceInfo(context, listener, ClientBean.class, isShowDialog);
    }

    public static void setGreenMode(Context context, HttpGetData.GetResponseListener listener, boolean isShowDialog) {
        GetData.setClientMode(context, listener, isShowDialog);
    }

    public interface VerifyCompleteListener {
        void onComplete();

        void onFail(String error);
    }
}
