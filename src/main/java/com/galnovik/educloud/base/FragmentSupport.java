/*
 * Base fragment that gives subclasses a shared progress dialog through ConnectDialog and a family
 * of jump overloads, each starting another activity with the same slide animation. The overloads
 * funnel into two methods: one starts the activity and can finish the host activity, the other
 * starts it for a result delivered to this fragment. The click and item-click handlers drop
 * repeated taps that come within 300 ms.
 */
package com.galnovik.educloud.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.MultipleClicksUtil;

public class FragmentSupport extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Extra key for the int passed by jump(Class, int, boolean).
	 */
	protected static final String KEY="activity_num";
	/**
	 * Extra key for the string overloads; the overloads that take no string put an empty one under
	 * this key.
	 */
	protected static final String KEY_STR="activity_str";
	protected static final String SSID_PREFIX ="DCGEDU";

	
	protected void showProgress(){
		ConnectDialog.showDialog(getActivity());
	}
	protected void dismissProgress(){
		ConnectDialog.dismiss();
	}
	/** 是否正在加载 */
	protected boolean isProgressDialogShow() {
		// Reports false when no dialog has been created yet, rather than failing on null.
		return ConnectDialog.getDialog() == null ? false : ConnectDialog
				.getDialog().isShowing();
	}
	/**
	 * Extras are added only when bundle is non-null. The animation is applied after startActivity,
	 * and the host activity finishes last when isFinish is true.
	 */
	protected void jump(Class<?> clazz, Bundle bundle,boolean isFinish) {
		Intent intent = new Intent(getActivity(), clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_in_anim,
				R.anim.left_out_anim);
		if(isFinish)
		getActivity().finish();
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
		jump(clazz, "",isFinish);
	}
	protected void jump(Class<?> clazz,String str){		
		jump(clazz, str,false);
	}
	protected void jump(Class<?> clazz) {
		jump(clazz, "",false);
	}

	/**
	 * Started from the fragment, so the result comes back to this fragment's onActivityResult with
	 * the same code.
	 */
	protected void jump(Class<?> clazz, int code) {
		jump(clazz, null, code);
	}

	protected void jump(Class<?> clazz, Bundle bundle, int code) {
		Intent intent = new Intent(getActivity(), clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, code);
		getActivity().overridePendingTransition(R.anim.right_in_anim,
				R.anim.left_out_anim);
	}

	/**
	 * Only runs the 300 ms double-click check; the base class does nothing further with the click.
	 */
	@Override
	public void onClick(View v) {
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
