/*
 * Wraps one shared Volley request queue to send GET and POST calls, turning each reply into raw
 * text, a Gson-mapped object or a list, and handing it to a GetResponseListener. Overloads that
 * take a parameter map build the URL with getAddress and delegate to the url-taking overload,
 * which builds the request, gives it a fresh retry policy, optionally passes it to ConnectDialog,
 * and queues it. Each success handler first stores the current time under key_last_request_time
 * when Wi-Fi is connected to an SSID that VerifyApNetwork accepts, unless the URL contains the
 * excluded app-info address. Each error handler turns the VolleyError into a message through
 * errorVerify. getInstance must run before any request, because it creates the queue and stores
 * the Context that every callback reads.
 */
package com.galnovik.educloud.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.WifiAdmin;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网管理类
 *
 */
public class HttpGetData {
    /**
     * Milliseconds handed to every DefaultRetryPolicy built by newRetryPolicy, so a single attempt
     * waits at most this long before Volley retries or fails with a TimeoutError.
     */
    private static final int SOCKET_TIMEOUT = 10000; // 联网10秒超时
    private static HttpGetData mHttpGetData;
    /**
     * Static Context that every success handler reads when the response arrives, not when the
     * request is sent; each getInstance call replaces it, so callbacks use whichever context was
     * passed last.
     */
    private static Context context;
    /**
     * Created once, from the context of the first getInstance call; later calls reuse it and only
     * swap the stored context.
     */
    private static RequestQueue mQueue;

    /**
     * Private so that instances come only from getInstance.
     */
    private HttpGetData() {

    }

    /**
     * Writes the context before the null check, so the context is replaced on every call while the
     * instance and queue are built only on the first call.
     */
    public static HttpGetData getInstance(Context context) {
        HttpGetData.context = context;
        if (mHttpGetData == null) {
            mHttpGetData = new HttpGetData();
            mQueue = Volley.newRequestQueue(context);
        }
        return mHttpGetData;
    }

    /**
     * A new policy for each request, since a policy counts its retries and grows its timeout: a
     * 10 s timeout, one retry and a backoff multiplier of 1.0.
     */
    private static RetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
    }

    /**
     * Callbacks for every request in this class: getObject receives single results (raw text, a
     * Gson-mapped object, or null), getArrayList receives lists, and getError receives a
     * user-facing message.
     */
    public interface GetResponseListener {
        public void getObject(Object object);

        public <T extends Response> void getArrayList(ArrayList<T> arrayList);

        public void getError(String msg);
    }

    /**
     * Get方式联网
     *
     * @param map
     * @param listener   结果回调
     * @param clazz      返回结果类型：String或Object或ArrayList
     * @param isShowDialog 是否显示等待对话框
     */
    public void getData(HashMap<String, String> map,
                        GetResponseListener listener, Class<?> clazz, boolean isShowDialog) {
        // getAddress(map) passes a null root, so this request goes to
        // Constant.LOG_SERVICE_ROOT_URL().
        String url = getAddress(map);
        getData(url, listener, clazz, isShowDialog);
    }

    /**
     * Get方式联网
     *
     * @param root_url
     * @param map
     * @param listener
     * @param clazz      返回结果类型：String或Object或ArrayList
     * @param isShowDialog
     */
    public void getData(String root_url, HashMap<String, String> map,
                        GetResponseListener listener, Class<?> clazz, boolean isShowDialog) {
        // An empty or null root_url also falls back to the default root inside getAddress.
        String url = getAddress(root_url, map);
        getData(url, listener, clazz, isShowDialog);
    }

    /**
     * Get方式联网
     *
     * @param url
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void getData(final String url, final GetResponseListener listener, final Class<?> clazz,
                        boolean isShowDialog) {
        // A null request body makes this JsonObjectRequest constructor send a GET; Volley's JSON
        // parsing of the reply runs before onResponse, so a body that is not a JSON object arrives
        // at the error listener as a ParseError.
        JsonObjectRequest jor = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 记录和服务器保持心跳的时间
                        if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                            // Heartbeat bookkeeping: it runs only on success, only when Wi-Fi is
                            // connected and the SSID passes VerifyApNetwork.matchSSID, and it
                            // saves epoch milliseconds from new Date().getTime().
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi.isConnected()) {
                                WifiAdmin wifiAdmin = new WifiAdmin(context);
                                String ssid = wifiAdmin.getSSID();
                                if (VerifyApNetwork.matchSSID(ssid)) {
                                    SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                                }
                            }
                        }
                        Object object = null;
                        try {
                            // String.class skips Gson and passes on the JSON text; any other class
                            // is mapped by Gson. A parse failure is only printed, so the listener
                            // then receives getObject(null), not getError.
                            if (clazz != String.class) {
                                object = HttpGetData.JSONObjectToObject(response, clazz);
                            } else {
                                object = response.toString();
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.getObject(object);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout, HTTP status and Volley parse failures all reach the caller
                // only as the message chosen by errorVerify.
                listener.getError(errorVerify(error));
            }
        });
        // Each request gets its own policy object because a policy keeps its own retry count and
        // timeout.
        jor.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            // The dialog receives the request object before it is queued; with isShowDialog false
            // nothing is shown.
            ConnectDialog.showDialog(context, jor);
        }
        // A queue from Volley.newRequestQueue delivers callbacks on the main thread, so the
        // listener may touch UI directly.
        mQueue.add(jor);
    }

    /**
     * Get方式联网（自定义返回结果）
     *
     * @param root_url
     * @param map
     * @param listener
     * @param isShowDialog
     */
    public void getDataByStr(String root_url, HashMap<String, String> map,
                             GetResponseListener listener, boolean isShowDialog) {
        // Same URL building as getData, but the reply is passed on as text with no JSON parsing.
        String url = getAddress(root_url, map);
        getDataByStr(url, listener, isShowDialog);
    }

    /**
     * Get方式联网（自定义返回结果）
     *
     * @param url
     * @param listener
     * @param isShowDialog
     */
    public void getDataByStr(final String url, final GetResponseListener listener,
                             boolean isShowDialog) {
        // Uses the constructor without a map, so getParams returns null and the GET carries no
        // form body.
        NormalRequestResponseByStr requset = new NormalRequestResponseByStr(url,
                Request.Method.GET, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 记录和服务器保持心跳的时间
                if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected()) {
                        WifiAdmin wifiAdmin = new WifiAdmin(context);
                        String ssid = wifiAdmin.getSSID();
                        if (VerifyApNetwork.matchSSID(ssid)) {
                            SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                        }
                    }
                }
                // Raw body text, decoded with the charset from the response headers; no parsing
                // happens here.
                listener.getObject(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        });
        requset.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            ConnectDialog.showDialog(context, requset);
        }
        mQueue.add(requset);
    }

    /**
     * Get方式联网
     *
     * @param map
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void getArrayData(HashMap<String, String> map,
                             GetResponseListener listener, Class<?> clazz, boolean isShowDialog) {
        // Null root, so the request goes to the default server root.
        String url = getAddress(map);
        getArrayData(url, listener, clazz, isShowDialog);
    }

    /**
     * Get方式联网
     *
     * @param root_url
     * @param map
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void getArrayData(String root_url, HashMap<String, String> map,
                             GetResponseListener listener, Class<?> clazz, boolean isShowDialog) {
        String url = getAddress(root_url, map);
        getArrayData(url, listener, clazz, isShowDialog);
    }

    /**
     * Get方式联网
     *
     * @param url
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void getArrayData(final String url, final GetResponseListener listener,
                             final Class<?> clazz, boolean isShowDialog) {
        // This JsonArrayRequest constructor always sends a GET. Each element is parsed as clazz.
        JsonArrayRequest jar = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // 记录和服务器保持心跳的时间
                        if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi.isConnected()) {
                                WifiAdmin wifiAdmin = new WifiAdmin(context);
                                String ssid = wifiAdmin.getSSID();
                                if (VerifyApNetwork.matchSSID(ssid)) {
                                    SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                                }
                            }
                        }
                        ArrayList list = null;
                        try {
                            // The element type comes from clazz through TypeToken, e.g. clazz Foo
                            // gives ArrayList<Foo>.
                            list = HttpGetData.JSONArrayToArrayList(response
                                    .toString(), clazz);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            // After this error message the code still reaches getArrayList with a
                            // null list, so a listener gets two callbacks for one parse failure;
                            // other exceptions only print and produce getArrayList(null) alone.
                            listener.getError("数据解析错误！");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.getArrayList(list);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        });
        jar.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            ConnectDialog.showDialog(context, jar);
        }
        mQueue.add(jar);
    }

    /**
     * 取消Get请求
     *
     * @param map
     * @param listener
     * @param request
     * @return
     */
    public JsonArrayRequest getArrayData(final HashMap<String, String> map,
                                         final GetResponseListener listener, JsonRequest request) {
        // Cancelling the previous request stops Volley from delivering its response, so only the
        // newest call in a chain reaches the listener; the caller must keep the returned request
        // and pass it back next time.
        if (request != null) {
            request.cancel();
        }
        // URL built with the default root; this variant shows no dialog.
        JsonArrayRequest jar = new JsonArrayRequest(getAddress(map),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // 记录和服务器保持心跳的时间
                        String url = getAddress(map);
                        if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi.isConnected()) {
                                WifiAdmin wifiAdmin = new WifiAdmin(context);
                                String ssid = wifiAdmin.getSSID();
                                if (VerifyApNetwork.matchSSID(ssid)) {
                                    SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                                }
                            }
                        }
                        // Only JsonParseException is caught here, after which the listener
                        // receives getArrayList(null). No element class is given to this variant,
                        // so the elements stay Gson's generic maps.
                        ArrayList list = null;
                        try {
                            list = HttpGetData.JSONArrayToArrayList(response
                                    .toString(), Object.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        listener.getArrayList(list);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        });
        // Returned request keeps the same retry settings as every other call.
        jar.setRetryPolicy(newRetryPolicy());
        mQueue.add(jar);
        return jar;
    }

    /**
     * Post方式联网（返回数据）
     *
     * @param url
     * @param map
     * @param listener
     * @param isShowDialog
     */
    public void postDataResponseByStr(final String url, final Map<String, String> map,
                                      final GetResponseListener listener, boolean isShowDialog) {
        // POST whose body is the map, form-encoded by Volley from getParams; the reply is handed
        // on as text.
        NormalRequestResponseByStr request = new NormalRequestResponseByStr(url,
                Request.Method.POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 记录和服务器保持心跳的时间
                if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected()) {
                        WifiAdmin wifiAdmin = new WifiAdmin(context);
                        String ssid = wifiAdmin.getSSID();
                        if (VerifyApNetwork.matchSSID(ssid)) {
                            SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                        }
                    }
                }
                // Text goes straight to getObject, even when empty.
                listener.getObject(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        }, map);
        request.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            ConnectDialog.showDialog(context, request);
        }
        mQueue.add(request);
    }

    /**
     * Post方式联网（返回数据）
     *
     * @param map
     * @param listener
     * @param isShowDialog
     */
    public void postDataResponseByStr(HashMap<String, String> map,
                                      GetResponseListener listener, boolean isShowDialog) {
        // Posts to the default server root.
        postDataResponseByStr(Constant.LOG_SERVICE_ROOT_URL(), map, listener, isShowDialog);
    }

    /**
     * Post方式联网(返回JSONObject)
     *
     * @param url
     * @param map
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void postData(final String url, final Map<String, String> map,
                         final GetResponseListener listener, final Class<?> clazz, boolean isShowDialog) {
        // NormalPostRequest sends the map as form fields and requires a JSON object reply;
        // anything else becomes a ParseError through errorVerify.
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 记录和服务器保持心跳的时间
                        if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi.isConnected()) {
                                WifiAdmin wifiAdmin = new WifiAdmin(context);
                                String ssid = wifiAdmin.getSSID();
                                if (VerifyApNetwork.matchSSID(ssid)) {
                                    SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                                }
                            }
                        }
                        Object object = null;
                        // Only JsonParseException is caught; the listener then receives
                        // getObject(null) without any error message.
                        try {
                            object = HttpGetData.JSONObjectToObject(response, clazz);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        listener.getObject(object);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        }, map);
        request.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            ConnectDialog.showDialog(context, request);
        }
        mQueue.add(request);
    }

    /**
     * Post方式联网(返回JSONObject)
     *
     * @param map
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void postData(HashMap<String, String> map,
                         GetResponseListener listener, Class<?> clazz, boolean isShowDialog) {
        // Default server root, same handling as the url-taking overload.
        postData(Constant.LOG_SERVICE_ROOT_URL(), map, listener, clazz, isShowDialog);
    }

    /**
     * 取消之前的Post请求
     *
     * @param url
     * @param map
     * @param listener
     * @param clazz
     * @param request
     * @return
     */
    public Request<JSONObject> postData(final String url, final Map<String, String> map,
                                        final GetResponseListener listener, final Class<?> clazz,
                                        Request<JSONObject> request) {
        // Cancels only a live request; the parameter is then reused for the new request, which is
        // returned so the caller can pass it in on the next call.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        // Same handling as the other postData, except that no dialog is shown.
        request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 记录和服务器保持心跳的时间
                if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected()) {
                        WifiAdmin wifiAdmin = new WifiAdmin(context);
                        String ssid = wifiAdmin.getSSID();
                        if (VerifyApNetwork.matchSSID(ssid)) {
                            SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                        }
                    }
                }
                Object object = null;
                try {
                    object = HttpGetData.JSONObjectToObject(response, clazz);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                listener.getObject(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.getError(errorVerify(error));
            }
        }, map);
        request.setRetryPolicy(newRetryPolicy());
        mQueue.add(request);
        return request;
    }

    /**
     * 发送 JSON 数据给服务端
     *
     * @param url
     * @param jsonParam
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void postDataByJsonParams(String url,
                                     final Map<String, String> jsonParam,
                                     GetResponseListener listener,
                                     Class<?> clazz, boolean isShowDialog) {
        // Covers the whole delegation chain, so any exception while building the JSON object or
        // setting up and queueing the request reaches the caller as one fixed getError message.
        try {
            // Each map entry becomes a string member of the JSON object, e.g. {name=a} becomes
            // {"name":"a"}.
            JSONObject jsonObject = new JSONObject(jsonParam);
            postDataByJsonParams(url, jsonObject, listener, clazz, isShowDialog);
        } catch (Exception e) {
            e.printStackTrace();
            listener.getError("参数信息异常！");
        }
    }

    /**
     * 发送 JSON 数据给服务端
     *
     * @param url
     * @param jsonParam
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void postDataByJsonParams(String url,
                                     final JSONObject jsonParam,
                                     GetResponseListener listener,
                                     Class<?> clazz, boolean isShowDialog) {
        // The object is sent as its compact JSON text.
        postDataByJsonParams(url, jsonParam.toString(), listener, clazz, isShowDialog);
    }

    /**
     * 发送 JSON 数据给服务端
     *
     * @param url
     * @param jsonParam
     * @param listener
     * @param clazz
     * @param isShowDialog
     */
    public void postDataByJsonParams(String url,
                                     final String jsonParam,
                                     GetResponseListener listener,
                                     Class<?> clazz, boolean isShowDialog) {
        // isResponseEmpty false: an empty reply body is reported through getError, not as a null
        // object.
        postDataByJsonParams(url, jsonParam, listener, clazz, isShowDialog, false);
    }

    /**
     * 发送 JSON 数据给服务端
     *
     * @param url
     * @param jsonParam
     * @param listener
     * @param clazz            返回信息实体类
     * @param isShowDialog
     * @param isResponseEmpty  返回结果可以为空
     */
    public void postDataByJsonParams(final String url,
                                     final String jsonParam,
                                     final GetResponseListener listener,
                                     final Class<?> clazz, boolean isShowDialog,
                                     final boolean isResponseEmpty) {
        // Sends jsonParam as the raw POST body and receives the reply as text; all parsing happens
        // in onResponse below.
        NormalJsonRequest request = new NormalJsonRequest(url, jsonParam,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 记录和服务器保持心跳的时间
                        if (!url.contains("http://www.edu-router.example/cgi-bin/webif/app-info.php")) {
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi.isConnected()) {
                                WifiAdmin wifiAdmin = new WifiAdmin(context);
                                String ssid = wifiAdmin.getSSID();
                                if (VerifyApNetwork.matchSSID(ssid)) {
                                    SharePreferenceUtils.savePreferences(context, "key_last_request_time", new Date().getTime());
                                }
                            }
                        }
                        // Logs the whole reply body at error level before any checks.
                        Log.e("response", response);
                        // Decision order: empty body, then null clazz (raw text at the end), then
                        // String.class (raw text), then Gson mapping; e.g. an empty body with
                        // isResponseEmpty true gives getObject(null).
                        if (TextUtils.isEmpty(response)) {
                            if (isResponseEmpty) {
                                listener.getObject(null);
                            } else {
                                listener.getError("返回结果为空！");
                            }

                        } else if (clazz != null) {
                            // Raw text, so a caller can ask for the body without Gson.
                            if (clazz == String.class) {// 返回String
                                listener.getObject(response);
                            } else {
                                // Gson maps the body to clazz. A body that does not parse is
                                // reported as a parse failure, and a null result as an empty
                                // response.
                                Object object;
                                try {
                                    // Uses the String overload, so the reply is not parsed into a
                                    // JSONObject first.
                                    object = HttpGetData.JSONObjectToObject(response, clazz);
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                    listener.getError("数据解析失败,请稍后重试！");
                                    return;
                                }
                                // Gson returns null when the body holds no JSON value, e.g. one
                                // made only of whitespace, which passes the empty check above.
                                if (object == null) {
                                    listener.getError("返回结果为空！");
                                } else if (ResponseBean.class.isAssignableFrom(clazz)) {
                                    //解析继承ResponseBean返回类型
                                    ResponseBean body = (ResponseBean) object;
                                    // Status 1 is the only success; e.g. status 0 with info "busy"
                                    // gives getError("busy"), and status 0 with empty info gives
                                    // the fixed server-failure message.
                                    if (1 == body.getStatus()) {
                                        listener.getObject(object);
                                    } else if (TextUtils.isEmpty(body.getInfo())) {
                                        listener.getError("服务端返回结果失败！");
                                    } else {
                                        listener.getError(body.getInfo());
                                    }
                                } else {
                                    listener.getObject(object);
                                }
                            }
                        } else {
                            // Null clazz means the caller wants the text unchanged.
                            listener.getObject(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Prints the stack trace before mapping, since errorVerify keeps only the error's
                // class.
                error.printStackTrace();
                listener.getError(errorVerify(error));
            }
        });
        // getBody is never null here because the constructor turns a null body into "", so new
        // String gets an empty array at worst.
        Log.e("jsonParam", new String(request.getBody()));
        request.setRetryPolicy(newRetryPolicy());
        if (isShowDialog) {
            ConnectDialog.showDialog(context, request);
        }
        mQueue.add(request);
    }

    /**
     * 自定义的Volley框架的Request：Post方式
     *
     */
    private class NormalPostRequest extends Request<JSONObject> {
        /**
         * Form fields returned by getParams; Volley encodes them into the POST body.
         */
        private Map<String, String> mMap;
        private Response.Listener<JSONObject> mListener;

        public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, String> map) {
            // Method is fixed to POST; the error listener is held by the Volley base class.
            super(Method.POST, url, errorListener);
            mListener = listener;
            mMap = map;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null map gives an empty body instead of an exception.
            return mMap;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(
                NetworkResponse response) {
            try {
                // Decodes with the charset named in Content-Type, or Volley's default when none is
                // given.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // Cache headers are passed on so Volley can store the entry like any other
                // response.
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failures become ParseError, which errorVerify turns into the data-parsing
                // message.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Called by Volley on the delivery thread only when the request was not cancelled.
            mListener.onResponse(response);
        }

    }

    /**
     * 自定义的Volley框架的Request（自定义返回结果：String）
     *
     */
    private class NormalRequestResponseByStr extends Request<String> {
        /**
         * Stays null when the four-argument constructor is used, which means no form body.
         */
        private Map<String, String> mMap;
        private Response.Listener<String> mListener;

        public NormalRequestResponseByStr(String url, int method,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener,
                                          Map<String, String> map) {
            // The caller picks GET or POST; the map is sent only when Volley asks for a body,
            // which is for POST here.
            super(method, url, errorListener);
            mListener = listener;
            mMap = map;
        }

        /**
         * Used for GET calls, which carry their parameters in the URL.
         */
        public NormalRequestResponseByStr(String url, int method,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mMap;
        }

        @Override
        protected Response<String> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // The decoded text is returned as is, with no JSON check, so any body counts as
                // success.
                return Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            mListener.onResponse(response);
        }

    }

    /**
     * 自定义的Volley框架的Request：发送 JSON 数据给服务端，（返回String）
     *
     */
    private class NormalJsonRequest extends JsonRequest<String> {
        public NormalJsonRequest(String url, String requestBody,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // A null body becomes "", so getBody returns an empty array rather than null.
            super(Request.Method.POST, url, requestBody == null ? "" : requestBody,
                    listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // Reply passed on as text; JSON mapping happens in the caller's onResponse.
                return Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            // Returns a fresh map holding only this header, so no other headers are added by this
            // request.
            headers.put("Content-Type", "application/json");
            return headers;
        }

    }

    /**
     * JsonObject转为实体类
     *
     * @param response
     * @param clazz
     * @return
     * @throws JsonParseException 解析异常
     */
    public static Object JSONObjectToObject(JSONObject response, Class<?> clazz) throws JsonParseException {
        // Serialises the JSONObject back to text and hands it to the String overload.
        return JSONObjectToObject(response.toString(), clazz);
    }

    /**
     * Json转为实体类
     *
     * @param json
     * @param clazz
     * @return
     * @throws JsonParseException 解析异常
     */
    public static Object JSONObjectToObject(String json, Class<?> clazz) throws JsonParseException {

        // Logs the full JSON text at info level for each conversion.
        Log.i("json", json);
        Gson gson = new Gson();
        // Gson maps fields by name into clazz and throws JsonParseException (or a subclass) on
        // malformed input.
        return gson.fromJson(json, clazz);
    }

    /**
     * JsonArray转为ArrayList
     *
     * @param json
     * @param clazz 元素类型
     * @return
     * @throws JsonParseException 解析异常
     */
    public static <T extends ResponseBean> ArrayList<T> JSONArrayToArrayList(String json, Class<?> clazz)
            throws JsonParseException {
        // Every call builds a new Gson and logs the input before parsing.
        Log.i("json", json);
        Gson gson = new Gson();
        // The T bound is not checked at run time: elements are whatever Gson builds for clazz,
        // e.g. Object.class yields maps, lists, strings and doubles.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * JsonArray转为ArrayList
     *
     * @param jsonArray
     * @param clazz 元素类型
     * @return
     * @throws JsonParseException 解析异常
     */
    public static <T extends ResponseBean> ArrayList<T> JSONArrayToArrayList(JSONArray jsonArray, Class<?> clazz)
            throws JsonParseException {
        // Delegates through the array's text form.
        return JSONArrayToArrayList(jsonArray.toString(), clazz);
    }

    /**
     * 联网地址组合（默认服务端地址）
     *
     * @param map 参数信息
     * @return
     */
    public static String getAddress(HashMap<String, String> map) {
        // A null root selects Constant.LOG_SERVICE_ROOT_URL() inside the two-argument overload.
        return getAddress(null, map);
    }

    /**
     * 联网地址组合
     *
     * @param root_url 服务端地址
     * @param map      参数信息
     * @return
     */
    public static String getAddress(String root_url, HashMap<String, String> map) {
        StringBuilder url = null;
        // An empty or null root falls back to the default server root.
        if (!TextUtils.isEmpty(root_url)) {
            url = new StringBuilder(root_url);
        } else {
            url = new StringBuilder(Constant.LOG_SERVICE_ROOT_URL());
        }
        // A fixed first pair so every real parameter can start with "&".
        url.append("?params=params");
        String key, value;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            url.append("&" + key + "=" + Uri.encode(value));
        }
        // Logs the complete URL, parameter values included, at info level.
        Log.i("url", url.toString());
        return url.toString();
    }

    /**
     * 错误信息提示
     *
     * @param error
     * @return
     */
    private String errorVerify(VolleyError error) {
        // Checks run in order and the first match wins; NoConnectionError is a NetworkError, so it
        // is tested inside that branch to get its own message. Any VolleyError matching none of
        // the classes, e.g. a bare VolleyError, gets the generic network message.
        String msg;
        if (error instanceof AuthFailureError) {
            msg = "身份校验失败,请稍后重试！";
        } else if (error instanceof ParseError) {
            msg = "数据解析失败,请稍后重试！";
        } else if (error instanceof NetworkError) {
            if (error instanceof NoConnectionError) {
                msg = "建立连接失败,请稍后重试！";
            } else {
                msg = "网络连接错误，请稍后重试！";
            }
        } else if (error instanceof ServerError) {
            msg = "服务器异常，请稍后重试！";
        } else if (error instanceof TimeoutError) {
            msg = "网络连接超时，请稍后重试！";
        } else {
            msg = "网络错误，请稍后重试！";
        }
        return msg;
    }
}
