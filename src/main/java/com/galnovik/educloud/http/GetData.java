/*
 * Static request builders for two kinds of endpoint: the access point's local CGI script at a
 * fixed address, which picks its operation from an "action" parameter, and remote services whose
 * base URL comes from Constant.LOG_SERVICE_ROOT_URL() or Constant.CHNL_SERVICE_ROOT_URL() with a
 * path constant appended. Each method builds a URL plus a parameter map, JSONObject or JSON
 * string. It then hands them to the object from HttpGetData.getInstance(context), or, for
 * registration, string login and the client query, to a new HttpAsyncTask. Responses reach the
 * caller through the supplied GetResponseListener or HttpReqCallBackHandler, so only setAPNetwork
 * returns anything, and its boolean reports argument validation alone. Several write methods first
 * check BtApplication.getInstance().isApAlive() and show a toast instead of sending when it is
 * false.
 */
package com.galnovik.educloud.http;

import android.content.Context;
import android.text.TextUtils;

import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.http.HttpAsyncTask.HttpReqCallBackHandler;
import com.galnovik.educloud.http.HttpGetData.GetResponseListener;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.WifiAdmin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state besides its static path and value strings, and has no instance methods. Callers
 * use the public path constants only when a method takes the path as an argument, as getTrack
 * does.
 */
public class GetData {

	/**
	 * ------------------------------------更新AP本地系统地址---------------------
	 * 
	 * */
	// 升级ap
	private static String AP_UPDATE_AP_VERSION = "/config/update_ap_version";
	// 获取升级状态
	private static String AP_GET_UPDATE_STATUS = "/config/update_ap_version_ex";
	// 检查AP是否在线
	private static String AP_CHECK_AP_ALIVE_URL = "/config/check_ap_alive";
	// AP离线后设置API
	private static String AP_UPDATE_AP_CONFIG_URL = "/config/update_device_config";

	// 重启、恢复默认配置
	public static String AP_OPTION_URL = "/config/update_ap_config";

	// 检查是否有新的版本
	public static String AP_CHECK_SYS_VERSION_URL = "/config/check_sys_version";

	/**
	 * --------------------
	 * ------------------------------------更新AP本地系统地址---------------------
	 * 
	 * */

	/**
	 * ------------------------------AP相关的操作---------------------
	 * */
	// 获取所有的SSID
	private static final String AP_GET_ALL_SSID = "get_wan_network";
	// 设置模式
	private static final String AP_SET_WAN_NETWORK = "set_wan_network";

	/**
	 * Action value shared by setAPPassword and setAPIPAddress. The two send different JSON bodies
	 * to the same action: ssid, encryption and key in one case, lanip alone in the other.
	 */
	private static final String AP_SET_LAN_NETWORK = "set_lan_network";

	// 获取路由器的SSID
	private static final String GET_AP_NETWORK = "get_ap_network";

	// 获取ap接口详情
	private static final String AP_GET_AP_DEVICE = "get_ap_device";

	// 获取客户端下ap信号强度
	private static final String AP_GET_CLIENT_DEVICE = "get_client_device";

	// 设置客户端模式
	private static final String AP_SET_CLIENT_MODE = "set_client_mode";

	/**
	 * Although it sits among the AP-local values, this is a service path: updateApConfig appends
	 * it to LOG_SERVICE_ROOT_URL().
	 */
	public static final String SET_MODE = "/app/set/mode";

	// 接口方法
	private static final String AP_INTERFACE_NAME = "action";

	// 检查AP是否在线
	private static final String AP_CHECK_AP_NETWORK = "check_ap_network";

	// 有线模式
	public static final String MODE_ETHERNET = "ethernet";
	// 无线模式
	public static final String MODE_WIRELESS = "wireless";

	/**
	 * In setAPNetwork this value suppresses the key field. In setAPPassword it is chosen whenever
	 * the password is empty.
	 */
	public static final String ENCRYPT_NONE = "none";
	/**
	 * Only setAPPassword sets this value, and it does so whenever the password is non-empty.
	 * setAPNetwork forwards whatever encryption string the caller passes.
	 */
	public static final String ENCRYPT_PSK2 = "psk2";

	/**
	 * ------------------------------AP相关的操作---------------------
	 * */

	/**
	 * ===============================用户登录注册相关接口==================
	 **/
	public static final String APP_REGISTER = "/app/user/wxRegister";
	// 用户登陆
	public static final String APP_LOGIN = "/app/user/wxLogin";

	// 查询ap是否是别绑定
	public static final String AP_IS_BIND = "/app/get/apIsBind";

	/**
	 * Posted by bindAp through postDataByJsonParams with the caller's map.
	 */
	public static final String AP_BIND = "/app/set/apBind";

	/**
	 * Posted by unBindAp in the same way as AP_BIND.
	 */
	public static final String AP_UNBIND = "/app/set/apUnbind";

	/**
	 * Same path text as GET_AP_CLIENT. getAPPClientDeviceInfo sends it through HttpAsyncTask with
	 * a JSON string, and getApClient sends it through HttpGetData with a map.
	 */
	public static final String APP_GET_CLIENT = "/app/get/client";
	// 设置定时关机
	public static final String SET_TIMECONFIG = "/app/set/timeConfig";
	// 获取定时关机
	public static final String GET_TIMECONFIG = "/app/get/timeConfig";

	// 查寻用户绑定的Ap

	public static final String GET_USER_BINDAP = "/app/get/bindedAp";

	// 查寻用户追踪使用时长

	public static final String GET_TRACK_MONTH = "/app/get/trackMonth";

	/**
	 * No method here names this path. getTrack appends whatever relative path it receives, so a
	 * caller can pass this constant, or the month or day one, there.
	 */
	public static final String GET_TRACK_WEEK = "/app/get/trackWeek";

	/**
	 * Used the same way as GET_TRACK_WEEK, through getTrack's address argument.
	 */
	public static final String GET_TRACK_DAY = "/app/get/trackDay";

	// 查看用户网龄
	public static final String GET_AP_BINDTIME = "/app/get/bindTime";

	// 查询用户AP
	public static final String GET_AP_CLIENT = "/app/get/client";

	// 用户最近常用的学习网站列表
	public static final String GET_GREEN_RECENTLIST = "/app/get/recentVisit";

	// 获取格分类
	public static final String GET_LEARN_TYPE = "/app/get/urlClass";
	// 网址收藏
	public static final String SET_LEARN_CUSTOM_URL = "/app/set/urlListConfig";

	/**
	 * Posted only by updateLearnCustomUrl, and only when the AP is reported alive.
	 */
	public static final String UPDATE_LEARN_CUSTOM_URL = "/app/set/updateListConfig";

	/**
	 * Posted only by deleteLearnCustomUrl, under the same liveness check as the update path.
	 */
	public static final String DELETE_LEARN_CUSTOM_URL = "/app/set/deleteListConfig";
	// 获取自定义网址列表

	public static final String GET_LEARN_CUSTOM_LIST = "/app/get/urlListConfig";

	// 根据分类名称获取网址列表
	public static final String GET_LEARN_LIST_BY_TYPE = "/app/get/urlPreList";

	// 用户获取预警时间配置

	public static final String GET_ALERM_CONFIG = "/app/get/alarmConfig";

	// 用户获取AP的预警信息
	public static final String GET_ALERMINFO = "/app/get/alarmInfo";

	// 用户添加预警
	public static final String SET_ALERM = "/app/set/alarm";

	// 设置AP名称
	public static final String SET_CLIENT_NAME = "/app/set/clientName";

	// 设置AP应用程序列表
	public static final String SET_APP_INTERCEPT = "/app/set/appListConfig";

	// 提交意见反馈
	public static final String SUBMIT_FEEDBACK = "/app/set/feedback";

	// 获取AP的历史流量信息

	public static final String GET_APTRAFFIC = "/app/get/apHistoryInfo";
	// 获取服务器上Ap的版本信息

	public static final String GET_AP_VERSION = "/app/get/version";

	// 获取应用或者游戏使用排名

	public static final String GET_HISTORY_RANK = "/app/get/apAppUsedtime";

	// 获取AP的类别使用时间
	public static final String GET_AP_TYPE_USETIME = "/app/get/apClassUsedtime";

	// 获取指定时间AP的绿色模式使用时间

	public static final String GET_GREENMODETIME = "/app/get/greenModeTime";

	// 设置wifi config
	public static final String SET_WIFICONFIG = "/app/set/wifiConfig";

	/**
	 * Reading the WiFi configuration is not gated on AP liveness, unlike the write through
	 * SET_WIFICONFIG.
	 */
	public static final String GET_WIFICONFIG = "/app/get/wifiConfig";

	// 加入关注
	public static final String SET_ADDATTENTION = "/app/set/addAttention";

	/**
	 * 获取所有的ssid
	 * 
	 * @param context
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getAllSSID(Context context,
			GetResponseListener responseListener, Class<?> clazz,
			boolean isShowDialog) {
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_GET_ALL_SSID);
		// The bare address and mParams go to the getData overload separately. getAPNetworkInfo
		// instead folds its params into the URL with getAddress first.
		String address = "http://ap.example/cgi-bin/webif/app-info.php";

		httpGetData.getData(address, mParams, responseListener,
				clazz, isShowDialog);

	}

	/**
	 * 设置网络模式
	 * 
	 * @param context
	 * @param responseListener
	 * @param isShowDialog
	 * @return
	 */
	public static boolean setAPNetwork(Context context,
			GetResponseListener responseListener, boolean isShowDialog,
			String... args) {

		// The varargs are positional: args[0] mode, [1] ssid, [2] bssid, [3] encryption, [4]
		// channel, [5] key. Ethernet mode needs only args[0]. Wireless needs five entries, and six
		// unless encryption is none. For example, ("wireless","Home","aa-bb","psk2","6","secret")
		// yields mode, ssid, bssid, encryption=psk2, key=secret and channel=6, then returns true.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_SET_WAN_NETWORK);

		HashMap<String, String> jsonParams = new HashMap<String, String>();
		// A null or empty mode returns false before anything is sent. Any mode other than wireless
		// or ethernet also returns false, so "bridge" sends nothing.
		if (!TextUtils.isEmpty(args[0])) {
			if (MODE_WIRELESS.equals(args[0])) {

				jsonParams.put("mode", args[0]);
				if (!TextUtils.isEmpty(args[1])) {
					jsonParams.put("ssid", args[1]);
				} else {
					return false;
				}
				if (!TextUtils.isEmpty(args[2])) {
					jsonParams.put("bssid", args[2]);
				} else {
					return false;
				}
				if (!TextUtils.isEmpty(args[3])) {
					jsonParams.put("encryption", args[3]);
				} else {
					return false;
				}
				// A non-none encryption with an empty args[5] omits the key without returning
				// false, so the request still goes out. Passing "none" skips reading args[5]
				// entirely, so a five-element array is enough then.
				if (!args[3].equals(ENCRYPT_NONE)) {// 加密方式是none,不传递密码
					if (!TextUtils.isEmpty(args[5])) {
						jsonParams.put("key", args[5]);
					}
				}
				// The channel is checked after the key is added. A missing channel still aborts
				// with false, and the partly filled map is discarded unsent.
				if (!TextUtils.isEmpty(args[4])) {
					jsonParams.put("channel", args[4]);
				} else {
					return false;
				}

			} else if (MODE_ETHERNET.equals(args[0])) {
				jsonParams.put("mode", args[0]);
			} else {
				return false;
			}
			// getAddress combines the fixed AP address with the action parameter. The mode, ssid
			// and other settings travel separately as the postDataResponseByStr body.
			String address = HttpGetData.getAddress(
					"http://ap.example/cgi-bin/webif/app-info.php", mParams);
			httpGetData.postDataResponseByStr(address, jsonParams,
					responseListener, isShowDialog);
		} else {
			return false;
		}
		// True means only that the request was handed off, not that the AP accepted it; the
		// outcome arrives later through responseListener.
		return true;
	}

	public static void setAPPassword(Context context, String ssid,
			String password, GetResponseListener responseListener,
			boolean isShowDialog) {

		// When ssid is empty, nothing is sent and the listener is never called, and with a void
		// return the caller gets no signal either. For example, ssid "Home" with password "" sends
		// encryption=none and no key, while password "abc12345" sends encryption=psk2 and
		// key=abc12345.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_SET_LAN_NETWORK);

		HashMap<String, String> jsonParams = new HashMap<String, String>();
		if (!TextUtils.isEmpty(ssid)) {
			jsonParams.put("ssid", ssid);
			if (!TextUtils.isEmpty(password)) {
				jsonParams.put("encryption", ENCRYPT_PSK2);
				jsonParams.put("key", password);
			} else {
				jsonParams.put("encryption", ENCRYPT_NONE);
			}
			String address = HttpGetData.getAddress(
					"http://ap.example/cgi-bin/webif/app-info.php", mParams);
			httpGetData.postDataResponseByStr(address, jsonParams,
					responseListener, isShowDialog);
		}
	}

	/**
	 * 获取AP网络信息
	 * 
	 * @param context
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getAPNetworkInfo(Context context,
			GetResponseListener responseListener, boolean isShowDialog) {
		// The response type is fixed to String.class here, whereas the sibling getters take it
		// from the caller.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, GET_AP_NETWORK);
		String address = HttpGetData.getAddress(
				"http://ap.example/cgi-bin/webif/app-info.php", mParams);

		httpGetData.getData(address, responseListener, String.class,
				isShowDialog);

	}

	/**
	 * 获取ap设备列表
	 * 
	 * @param context
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getAPDeviceInfo(Context context,
			GetResponseListener responseListener, Class<?> clazz,
			boolean isShowDialog) {
		// Same URL-building pattern as getAPNetworkInfo, but the response is mapped to the
		// caller's clazz.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_GET_AP_DEVICE);
		String address = HttpGetData.getAddress(
				"http://ap.example/cgi-bin/webif/app-info.php", mParams);

		httpGetData.getData(address, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 获取客户端下ap信号强度
	 * 
	 * @param context
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getClientDeviceInfo(Context context,
			GetResponseListener responseListener, Class<?> clazz,
			boolean isShowDialog) {
		// As in getAllSSID, the params map goes to getData separately rather than being folded
		// into the address.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_GET_CLIENT_DEVICE);
		String address = "http://ap.example/cgi-bin/webif/app-info.php";

		httpGetData.getData(address, mParams, responseListener,
				clazz, isShowDialog);

	}

	/**
	 * 设置客户端模式
	 * 
	 * @param context
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setClientMode(Context context,
			GetResponseListener responseListener, boolean isShowDialog) {

		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_SET_CLIENT_MODE);
		String address = "http://ap.example/cgi-bin/webif/app-info.php";

		// The MAC is read twice through the same WifiAdmin, once for the comparison and once for
		// the value. The literal string "NULL" is treated as having no address and becomes "".
		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		String macAddress;
		if ("NULL".equals(mWifiAdmin.getMacAddress())) {
			macAddress = "";
		} else {

			macAddress = mWifiAdmin.getMacAddress();
		}

		// Colons become dashes, so "aa:bb:cc:dd:ee:ff" is sent as "aa-bb-cc-dd-ee-ff". The isEmpty
		// guard keeps replace from being called on a null MAC, which is then put into the map
		// unchanged as null.
		macAddress = (!TextUtils.isEmpty(macAddress)) ? macAddress.replace(":",
				"-") : macAddress;
		mParams.put("name", macAddress);
		// type "1" and mode "green" are fixed for every call. Only the name varies, so this
		// request cannot select any other mode.
		mParams.put("type", "1");
		mParams.put("mode", "green");

		httpGetData.getDataByStr(address, mParams, responseListener,
				isShowDialog);
	}

	/**
	 * 获取APP客流
	 * 
	 * @param context
	 * @param getStrCallBackHandler
	 */
	public static void getAPPClientDeviceInfo(Context context, String jsonParam,
			HttpReqCallBackHandler getStrCallBackHandler, boolean isShowDialog) {
		// The dialog is opened before the task starts. This method does not close it, so the
		// callback side must.
		if (isShowDialog) {
			ConnectDialog.showDialog(context);
		}
		// execute receives two strings: the full URL built from the log service root, and the
		// caller's raw JSON text as the body.
		HttpAsyncTask httpGetAsyncTask = new HttpAsyncTask(getStrCallBackHandler);
		httpGetAsyncTask.execute(Constant.LOG_SERVICE_ROOT_URL()
				+ APP_GET_CLIENT, jsonParam);
	}

	/**
	 * 用户注册
	 * 
	 * @param context
	 * @param jsonParam
	 * @param getStrCallBackHandler
	 * @param isShowDialog
	 */
	public static void Register(Context context, String jsonParam,
			HttpReqCallBackHandler getStrCallBackHandler, boolean isShowDialog) {
		// Same flow as getAPPClientDeviceInfo, aimed at APP_REGISTER. jsonParam is passed through
		// unchanged.
		if (isShowDialog) {
			ConnectDialog.showDialog(context);
		}

		HttpAsyncTask httpGetAsyncTask = new HttpAsyncTask(getStrCallBackHandler);
		httpGetAsyncTask.execute(Constant.LOG_SERVICE_ROOT_URL()
				+ APP_REGISTER, jsonParam);
	}

	/**
	 * 用户登陆
	 * 
	 * @param context
	 * @param getStrCallBackHandler
	 */
	public static void Login(Context context, String jsonParam,
			HttpReqCallBackHandler getStrCallBackHandler, boolean isShowDialog) {

		// String-body login through HttpAsyncTask. The Map overload below targets the same
		// APP_LOGIN path through HttpGetData.
		if (isShowDialog) {
			ConnectDialog.showDialog(context);
		}
		HttpAsyncTask httpGetAsyncTask = new HttpAsyncTask(getStrCallBackHandler);
		httpGetAsyncTask.execute(Constant.LOG_SERVICE_ROOT_URL() + APP_LOGIN,
				jsonParam);
	}

	/**
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void Login(Context context, Map<String, String> params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {
		// This overload uses postData rather than postDataByJsonParams, which the other map-taking
		// service methods call, so the map is handed to a different HttpGetData method.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postData(Constant.LOG_SERVICE_ROOT_URL() + APP_LOGIN,
				params, responseListener, clazz, isShowDialog);
	}

	/**
	 * 用户查询ap是否绑定
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param getStrCallBackHandler
	 * @param isShowDialog
	 */
	public static void queryApIsBind(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener getStrCallBackHandler, boolean isShowDialog) {
		// Despite its parameter name, the callback is a GetResponseListener, and it is given to
		// postDataByJsonParams like the other listeners.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ AP_IS_BIND, params, getStrCallBackHandler, clazz,
				isShowDialog);
	}

	/**
	 * 绑定ap
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void bindAp(Context context, Map<String, String> params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {
		// Binding is a plain post of the caller's map. No liveness or argument check happens here.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ AP_BIND, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 解绑AP
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void unBindAp(Context context, Map<String, String> params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {
		// Unbinding mirrors bindAp with the AP_UNBIND path.
		HttpGetData httpGetData = HttpGetData.getInstance(context);

		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ AP_UNBIND, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 查询用户AP
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getApClient(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Map-based counterpart of getAPPClientDeviceInfo for the same client path.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ APP_GET_CLIENT, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 设置定时关机
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setTimeConfig(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Writes the timed-shutdown configuration with no AP liveness gate, unlike the
		// learning-URL and WiFi writes.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_TIMECONFIG, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 获取定时关机时间
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getTimeConfig(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Reading uses the same POST-with-JSON call as writing; only the path differs.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_TIMECONFIG, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 获取用户绑定的AP
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getUserBindAP(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_USER_BINDAP, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 获取追踪列表
	 * 
	 * @param context
	 * @param address
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getTrack(Context context, String address,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// address must be a path relative to LOG_SERVICE_ROOT_URL(), since it is appended
		// directly. Passing GET_TRACK_WEEK yields the root followed by "/app/get/trackWeek",
		// whereas a full URL would be doubled onto the root.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ address, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 根据用户ID获取类别列表
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	// 获取用户学习列表
	public static void getLearnType(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Fetches the category list; the caller's map selects what the service returns.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_LEARN_TYPE, params, responseListener, clazz, isShowDialog);
	}

	/**
	 * 获取类别下的网址列表
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getLearnListByType(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// The caller's map names the category whose URL list the service returns.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_LEARN_LIST_BY_TYPE, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 自定义学习列表
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getLearnCustomList(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Reads the user's custom URL list without checking AP liveness.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_LEARN_CUSTOM_LIST, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 提交自定义网址列表
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setLearnCustomUrl(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Adding a custom URL is not gated on liveness, whereas updating and deleting one are.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_LEARN_CUSTOM_URL, params, responseListener, clazz,
				isShowDialog);

	}

	// 更新自定义网址
	public static void updateLearnCustomUrl(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// isApAlive reads application-wide state kept by BtApplication. When it is false, the user
		// sees only the toast, no dialog is shown, and responseListener is never called, so
		// callers waiting on the listener get no reply.
		if (!BtApplication.getInstance().isApAlive()) {
			ShowToast.showToast(context, "Ap当前已离线，请检查您的网络配置！");
		} else {
			HttpGetData httpGetData = HttpGetData.getInstance(context);
			httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
					+ UPDATE_LEARN_CUSTOM_URL, params, responseListener, clazz,
					isShowDialog);
		}
	}

	// 删除自定义网址
	public static void deleteLearnCustomUrl(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Same liveness gate and silent-listener behaviour as updateLearnCustomUrl.
		if (!BtApplication.getInstance().isApAlive()) {
			ShowToast.showToast(context, "Ap当前已离线，请检查您的网络配置！");
		} else {
			HttpGetData httpGetData = HttpGetData.getInstance(context);
			httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
					+ DELETE_LEARN_CUSTOM_URL, params, responseListener, clazz,
					isShowDialog);
		}
	}

	/**
	 * 用户常用网站
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getGreenRecentList(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Recently visited learning sites, fetched with the caller's map as the JSON body.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_GREEN_RECENTLIST, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 获取预警的时间列表配置
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getAlermConfig(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Fetches the warning-time configuration from the log service.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_ALERM_CONFIG, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 获取预警信息
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */

	// 获取用户预警
	public static void getAlermInfo(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Fetches warning entries for an AP from the log service.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_ALERMINFO, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 用户设置预警
	 * 
	 * @param context
	 * @param jsonParam
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setAlerm(Context context, JSONObject jsonParam,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {

		// Takes a JSONObject instead of a map, so postDataByJsonParams is reached through its
		// JSONObject overload.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_ALERM, jsonParam, responseListener, clazz, isShowDialog);
	}

	/**
	 * 设置AP名称
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	// 设置AP名称
	public static void setClientName(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Renames the AP through the log service with no liveness check.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_CLIENT_NAME, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 重启、恢复默认配置
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 */
	// 设置AP
	public static void setApOption(Context context, String params,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Goes to the channel service root rather than the log root. clazz is null, so no response
		// type is given for this request.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.CHNL_SERVICE_ROOT_URL()
				+ AP_OPTION_URL, params, responseListener, null, isShowDialog);

	}

	/**
	 * 设置APP拦截
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setAppIntercept(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Posts the application list configuration from the caller's map.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_APP_INTERCEPT, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 提交APP反馈
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */

	public static void submitFeedback(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Posts feedback; the content is whatever the caller's map holds.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SUBMIT_FEEDBACK, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 获取AP的网龄
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */

	public static void getApBindTime(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Asks the service for the AP's bind time.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_AP_BINDTIME, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 获取AP流量信息
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */

	public static void getApTraffic(Context context, JSONObject params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {

		// JSONObject-body request for AP history traffic.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_APTRAFFIC, params, responseListener, clazz, isShowDialog);

	}

	/**
	 * 获取以往使用历史的排名App或者game
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getApHistoryRank(Context context, JSONObject params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {

		// JSONObject-body request for the app or game usage ranking.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_HISTORY_RANK, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 获取AP类别使用时间
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getApUseTimeByType(Context context, JSONObject params,
			Class<?> clazz, GetResponseListener responseListener,
			boolean isShowDialog) {

		// JSONObject-body request for usage time per category.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_AP_TYPE_USETIME, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 获取绿色模式时间
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */

	public static void getGreenModeTime(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Map-body request for green-mode time.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_GREENMODETIME, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * 获取AP在服务器上的版本信息
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getAPVersion(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Reads version data from the log service. checkAPSystemVersion below queries the channel
		// service instead.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_AP_VERSION, params, responseListener, clazz,
				isShowDialog);
	}

	/**
	 * AP检测是否存在新的版本
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void checkAPSystemVersion(Context context, String params,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Channel-service request with a raw JSON string body and a null response class, like
		// setApOption.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.CHNL_SERVICE_ROOT_URL()
				+ AP_CHECK_SYS_VERSION_URL, params, responseListener, null,
				isShowDialog);
	}

	/**
	 * 查询服务器上AP的状态
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void checkApAlive(Context context, String params,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Asks the channel service whether the AP is online. This method does not update the
		// liveness flag that other methods read from BtApplication.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.CHNL_SERVICE_ROOT_URL()
				+ AP_CHECK_AP_ALIVE_URL, params, responseListener, null,
				isShowDialog);
	}

	/**
	 * 修改配置信息
	 * 
	 * @param context
	 * @param jsonParam
	 * @param responseListener
	 * @param clazz
	 * @param isShowDialog
	 */
	public static void updateApConfig(Context context, String jsonParam,
			GetResponseListener responseListener, Class<?> clazz,
			boolean isShowDialog) {
		// Sends a JSON string to SET_MODE on the log service root, mapping the response to the
		// caller's clazz.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_MODE, jsonParam, responseListener, clazz, isShowDialog);
	}

	/**
	 * 更新AP系统
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 * @param isResponseEmpty
	 */
	public static void updateAPSystem(Context context, String params,
			GetResponseListener responseListener, boolean isShowDialog,
			boolean isResponseEmpty) {
		// isResponseEmpty is forwarded to the six-argument postDataByJsonParams overload. The null
		// class means no response type is given here.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.CHNL_SERVICE_ROOT_URL()
				+ AP_UPDATE_AP_VERSION, params, responseListener, null,
				isShowDialog, isResponseEmpty);
	}

	/**
	 * 获取升级系统的状态
	 * 
	 * @param context
	 * @param params
	 * @param responseListener
	 * @param isShowDialog
	 * @param isResponseEmpty
	 */
	public static void getUpdateApSystemStatus(Context context, String params,
			GetResponseListener responseListener, boolean isShowDialog,
			boolean isResponseEmpty) {
		// Unlike updateAPSystem, polling the upgrade status is gated on isApAlive. An offline AP
		// yields only a toast, and the listener is never called.
		if (!BtApplication.getInstance().isApAlive()) {
			ShowToast.showToast(context, "Ap当前已离线，请检查您的网络配置！");
		} else {
			HttpGetData httpGetData = HttpGetData.getInstance(context);
			httpGetData.postDataByJsonParams(Constant.CHNL_SERVICE_ROOT_URL()
					+ AP_GET_UPDATE_STATUS, params, responseListener, null,
					isShowDialog, isResponseEmpty);
		}
	}

	/**
	 * 获取wifi配置
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getWifiConfig(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Reads the WiFi configuration from the log service with no gate.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ GET_WIFICONFIG, params, responseListener, clazz,
				isShowDialog);

	}

	/**
	 * 设置wifi配置，AP不在线时只提示离线
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setWifiConfig(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Writes are refused with a toast when the AP is reported offline, and the listener then
		// gets no call.
		if (!BtApplication.getInstance().isApAlive()) {
			ShowToast.showToast(context, "Ap当前已离线，请检查您的网络配置！");
		} else {
			HttpGetData httpGetData = HttpGetData.getInstance(context);
			httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
					+ SET_WIFICONFIG, params, responseListener, clazz,
					isShowDialog);
		}

	}

	/**
	 * Shares the set_lan_network action with setAPPassword, but the body carries only lanip.
	 * ipAddress is sent unchecked, including when it is null or empty.
	 */
	public static void setAPIPAddress(Context context, String ipAddress,
			GetResponseListener responseListener, boolean isShowDialog) {

		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_SET_LAN_NETWORK);

		HashMap<String, String> jsonParams = new HashMap<String, String>();

		jsonParams.put("lanip", ipAddress);
		String address = HttpGetData.getAddress(
				"http://ap.example/cgi-bin/webif/app-info.php", mParams);
		httpGetData.postDataResponseByStr(address, jsonParams,
				responseListener, isShowDialog);
	}

	/**
	 * 查看ap连接网络状态
	 * 
	 * @param context
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void getCheckApNetwork(Context context, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {
		// Asks the local AP CGI to check its own network connection, passing mParams to getData
		// separately from the address.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put(AP_INTERFACE_NAME, AP_CHECK_AP_NETWORK);
		String address = "http://ap.example/cgi-bin/webif/app-info.php";

		httpGetData.getData(address, mParams, responseListener,
				clazz, isShowDialog);

	}

	/**
	 * 加入关注
	 * 
	 * @param context
	 * @param params
	 * @param clazz
	 * @param responseListener
	 * @param isShowDialog
	 */
	public static void setAddAttention(Context context,
			Map<String, String> params, Class<?> clazz,
			GetResponseListener responseListener, boolean isShowDialog) {

		// Adds a follow through the log service with the caller's map as the body.
		HttpGetData httpGetData = HttpGetData.getInstance(context);
		httpGetData.postDataByJsonParams(Constant.LOG_SERVICE_ROOT_URL()
				+ SET_ADDATTENTION, params, responseListener, clazz,
				isShowDialog);
	}

}
