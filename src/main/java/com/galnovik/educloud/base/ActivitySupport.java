/*
 * Base activity that adds itself to BtApplication's activity list on creation and removes itself
 * on destruction. Every jump overload ends in one of the two Bundle forms: a string goes under
 * KEY_STR, a number under KEY, and the forms without data pass "" as the string. Each start plays
 * the right-in, left-out slide.
 */
package com.galnovik.educloud.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.utils.MultipleClicksUtil;

import java.util.List;

/**
 * Base activity, the twin of FragmentSupport: navigation helpers with a slide animation, a 300 ms
 * double-click guard, and registration with BtApplication so that exit() can finish it.
 */
public class ActivitySupport extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Extra keys that the started activity reads its int or string from.
	 */
	protected static final String KEY="activity_num";
	protected static final String KEY_STR="activity_str";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BtApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		BtApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * With isFinish true this activity closes after the start, so back does not return to it.
	 */
	protected void jump(Class<?> clazz, Bundle bundle,boolean isFinish) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Android applies this animation only when it is called right after startActivity.
		overridePendingTransition(R.anim.right_in_anim,
				R.anim.left_out_anim);
		if(isFinish)
		finish();
	}
	protected void jump(Class<?> clazz,String str,boolean isFinish) {
		Bundle bundle=new Bundle();
		bundle.putString(KEY_STR, str);
		jump(clazz,bundle,isFinish);
	}
	protected void jump(Class<?> clazz,int num,boolean isFinish) {
		Bundle bundle=new Bundle();
		bundle.putInt(KEY, num);
		jump(clazz,bundle,isFinish);
	}
	protected void jump(Class<?> clazz,boolean isFinish){
		// The target finds "" under KEY_STR, never null.
		jump(clazz, "",isFinish);
	}
	protected void jump(Class<?> clazz) {
		jump(clazz, "",false);
	}

	/**
	 * Unlike the other forms, this one never finishes, so onActivityResult can reach this
	 * activity.
	 */
	protected void jump(Class<?> clazz, Bundle bundle, int code) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.right_in_anim,
				R.anim.left_out_anim);
	}

	/** 判断服务是否正在运行 */
	protected boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On newer Android this list holds only the app's own services.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(serviceClassName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The guard is shared by all views, so two clicks on one view within 300 ms count once; a
		// click on another view resets it.
		if(MultipleClicksUtil.isFastDoubleClick(300L, v)){
			return;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(MultipleClicksUtil.isFastDoubleClick(300L, view)){
			return;
		}
	}
}
