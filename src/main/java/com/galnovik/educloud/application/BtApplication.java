/*
 * Application subclass that sets up crash handling, Umeng analytics, the image loader and JPush
 * once per process in onCreate. It also keeps state that screens share: a static reference to
 * itself, a list of registered activities, and three AP status flags. Screens reach it through
 * getInstance and register themselves with addActivity and removeActivity. exit() shuts everything
 * down: it finishes the listed activities, stops both services and kills the process.
 */
package com.galnovik.educloud.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galnovik.educloud.crash.CrashHandler;
import com.galnovik.educloud.service.CheckAPAliveService;
import com.galnovik.educloud.service.DownloadApService;
import com.galnovik.educloud.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Process-wide state: the single instance, the live activities added through addActivity, and the
 * AP status flags that screens share.
 */
public class BtApplication extends Application {

	private static BtApplication mApplication;

	private ArrayList<Activity> activities;

	private boolean isHaveApUpdateInfo = false;

	private boolean isApAlive = false;

	/**
	 * Starts true, so screens treat the version as matching until setVersionMatch(false) is
	 * called.
	 */
	private boolean mIsVersionMatch = true;
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs, which happens once Android calls
		// onCreate.
		mApplication = this;
		activities = new ArrayList<Activity>();
		CrashHandler.getInstance().init(getApplicationContext());

		AnalyticsConfig.enableEncrypt(true);// 友盟加密
		MobclickAgent.openActivityDurationTrack(false);// 友盟禁止默认的页面统计方式
		initImageLoader();
		JPushInterface.setDebugMode(true); 	// 开启日志
		JPushInterface.init(this);     		// 初始化 JPush

	
	}

	public static BtApplication getInstance() {
		return mApplication;
	}

	private void initImageLoader() {
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(configuration);
	}

	public boolean isHaveApUpdateInfo() {
		return isHaveApUpdateInfo;
	}

	public void setHaveApUpdateInfo(boolean isHaveApUpdateInfo) {
		this.isHaveApUpdateInfo = isHaveApUpdateInfo;
	}

	public boolean isApAlive() {
		return isApAlive;
	}

	public void setApAlive(boolean isApAlive) {
		this.isApAlive = isApAlive;
	}
	public boolean isVersionMatch() {
		return mIsVersionMatch;
	}
	public void setVersionMatch(boolean mIsVersionMatch) {
		this.mIsVersionMatch = mIsVersionMatch;
	}

	/**
	 * Only logs the two service root URLs from Constant; the version argument is not read.
	 */
	public void changeReleaseAndDebug(int version) {
		Log.e("tag", "log:"+Constant.LOG_SERVICE_ROOT_URL);
		Log.e("tag", "chnl:"+Constant.CHNL_SERVICE_ROOT_URL);
	}

	/**
	 * Each activity stays in this list from its onCreate until its onDestroy, so that exit() can
	 * finish the live ones.
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes each registered activity and skips null entries, but leaves the list as it is;
	 * entries leave the list only through removeActivity.
	 */
	private void destroyActivities() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Order matters here. Activities finish and both services are asked to stop, then analytics
	 * gets its kill notice, and only then System.exit(0) ends the process, so nothing placed after
	 * it would run.
	 */
	public void exit() {
		destroyActivities();
		//停掉服务
		stopService(new Intent(getApplicationContext(),DownloadApService.class));
		stopService(new Intent(getApplicationContext(),CheckAPAliveService.class));
		MobclickAgent.onKillProcess(getApplicationContext());
		System.exit(0);
	}
}
