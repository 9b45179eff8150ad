/*
 * Pings a host on a background thread and reports "success" or "fail" to a listener on the main
 * thread. doInBackground takes the host from the first parameter and returns "fail" at once if it
 * is null or empty; otherwise Ping runs the system ping command and maps its exit status to the
 * result. onPostExecute logs that result and passes it to the listener given at construction, so a
 * null listener makes it throw.
 */
package com.galnovik.educloud.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CheckNetworkConn extends AsyncTask<String, String, String> {
	public interface OnCheckResponseListener {
		String FAIL = "fail";
		String SUCCESS = "success";

		void onCheckResponse(String result);
	}

	private OnCheckResponseListener listener;

	public CheckNetworkConn(OnCheckResponseListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "fail";
		// params[0] is read without a length check, so calling execute() with no arguments throws.
		String checkHost = params[0];
		if (TextUtils.isEmpty(checkHost)) {
			return result;
		}
		return Ping(checkHost);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("result","result:"+result);
		listener.onCheckResponse(result);
	}

	private String Ping(String host) {
		String resault = "fail";
		Process p = null;
		try {
			// host is passed as a single argument so it cannot add further options
			p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", "-w", "20", host });
			// Blocks the worker until ping exits; the -w 20 deadline bounds the wait to about
			// twenty seconds.
			int status = p.waitFor();

			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// The output is collected only for logging and never affects the result.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}

			System.out.println("Return ============" + buffer.toString()); // 返回信息

			// Only the exit code decides, so any nonzero status gives "fail".
			if (status == 0) {
				resault = "success";
			} else {
				resault = "fail";
			}
		} catch (IOException e) {
			resault = "fail";
			e.printStackTrace();
		} catch (InterruptedException e) {
			resault = "fail";
			e.printStackTrace();
		} finally {
			// also closes the process's streams
			if (p != null) {
				p.destroy();
			}
		}
		return resault;
	}
}
