/*
 * Sends an HTTP POST off the main thread and routes the outcome to a HttpReqCallBackHandler. The
 * URL is params[0]. If params[1] is a String, it is posted and the JSON reply is converted into
 * the Class in params[2]. Otherwise params[1] and params[2] are text and file maps passed to the
 * map overload of HttpConnection.doPost. Errors come back as Exception objects rather than being
 * thrown, so onPostExecute tells failure from success by type.
 */
package com.galnovik.educloud.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Map;

public class HttpAsyncTask extends AsyncTask<Object, Integer, Object> {
	/**
	 * Every callback dereferences this without a null check, so it must be non-null.
	 */
	private HttpReqCallBackHandler callbackHandler = null;

	public HttpAsyncTask(HttpReqCallBackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public interface HttpReqCallBackHandler {

		void onSucess(Object result);

		void onFailure(String msg);

		void onProgressUpdate(Integer progress);

		void onBegin();
	}

	@Override
	protected void onPreExecute() {
		callbackHandler.onBegin();
		super.onPreExecute();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		Object obj = null;
		// Both branches read params[2], so at least three parameters are required.
		String urlStr = params[0].toString();
		if (params[1] instanceof String) {
			try {
				String json = HttpConnection.doPost(urlStr, (String) params[1]);
				Log.e("json",json);
				Class<?> cl = (Class<?>) params[2];
				// This is checked only after the request has been sent, so a missing class still
				// costs a round trip.
				if (cl == null) {
					return new Exception("缺少参数信息");
				}
				if (TextUtils.isEmpty(json)) {
					return new Exception("没有返回结果");
				}
				obj = HttpGetData.JSONObjectToObject(json, cl);
			} catch (Exception e) {
				// The exception becomes the result so that onPostExecute reports it as a failure.
				obj = e;
				e.printStackTrace();
			}
		} else {
			Map<String, String> textParams = (Map<String, String>) params[1];
			Map<String, File> fileparams = (Map<String, File>) params[2];
			Log.e("url",urlStr);
			try {
				obj = HttpConnection.doPost(urlStr, textParams, fileparams);
			} catch (Exception e) {
				obj = e;
				e.printStackTrace();
			}
		}
		return obj;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callbackHandler.onProgressUpdate(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null result and an exception give the same message; the actual cause appears only in
		// the log.
		if (result == null) {
			callbackHandler.onFailure("获取数据失败！");
		} else if (result instanceof Exception) {
			Exception e = (Exception) result;
			callbackHandler.onFailure("获取数据失败！");
			e.printStackTrace();
			if(!TextUtils.isEmpty(e.getMessage())){
				 Log.e("exception", e.getMessage());
			}
		} else {
			callbackHandler.onSucess(result);
		}
		super.onPostExecute(result);
	}

}
