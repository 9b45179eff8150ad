/*
 * Lists personal devices as groups with their child app entries, and marks the phone's own device.
 * It does this by comparing each device's MAC with the Wi-Fi MAC that the constructor reads once.
 * Each group's icon depends on the device status, on whether BtApplication reports the AP alive,
 * and on whether the device is this phone. The mode label is shown only for a device with status 1
 * while the AP is alive. Each child row carries a switch tagged "group,child" that calls the
 * listener the caller supplies. getList hands back the same list the adapter reads.
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.bean.PersonalDeviceBean;
import com.galnovik.educloud.bean.PersonalDeviceInfoBean;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WifiAdmin;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的客户端adapter
 */
public class ClientAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private ArrayList<PersonalDeviceBean> list;
	private View.OnClickListener mListener;
	/**
	 * Normalized MAC of this phone, or "" when none could be read.
	 */
	private String mineMac;
	
	public ClientAdapter(Context context,ArrayList<PersonalDeviceBean> list,View.OnClickListener listener) {
		this.context = context;
		this.list = list;
		this.mListener = listener;

		WifiAdmin admin  = new WifiAdmin(context);
		mineMac = admin.getMacAddress();
		// The literal "NULL" and an empty value both become "", so no device with a non-empty MAC
		// counts as this phone.
		if("NULL".equals(mineMac) || TextUtils.isEmpty(mineMac)){
			mineMac = "";
		}else{
			// Colons become dashes to match the device MAC format, e.g. "AA:BB:CC:DD:EE:FF"
			// becomes "AA-BB-CC-DD-EE-FF". The later comparison ignores case.
			mineMac = mineMac.replace(":", "-");
		}
	}
	
	public ArrayList<PersonalDeviceBean> getList() {
		return list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChilds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.client_group_item, null);
		
		TextView tv_client_name = ViewHolder.get(convertView, R.id.tv_client_name);
		TextView tv_mode_name = ViewHolder.get(convertView, R.id.tv_mode_name);
		View view_driver = ViewHolder.get(convertView, R.id.view_driver);
		ImageView img_client = ViewHolder.get(convertView, R.id.img_client);
		
		VerificationUtil.setViewValue(tv_client_name, list.get(groupPosition).getName(), "未识别的设备");
		// Mode 0 shows the green-mode text, and any other value shows the study-mode text.
		if(list.get(groupPosition).getMode() == 0)
			VerificationUtil.setViewValue(tv_mode_name, "绿色模式");
		else
			VerificationUtil.setViewValue(tv_mode_name, "学习模式");

		// Status 0 always shows an offline icon and hides the mode label.
		if(list.get(groupPosition).getStatus() == 0){
			if(mineMac.equalsIgnoreCase(list.get(groupPosition).getMac())){//是本机
				img_client.setImageResource(R.drawable.mine_non_client_icon);
			}else{
				img_client.setImageResource(R.drawable.non_client_icon);
			}
			tv_mode_name.setVisibility(View.GONE);
		}else if(list.get(groupPosition).getStatus() == 1){
			// With status 1, the online icon and mode label appear only while the AP is alive.
			// Otherwise the row looks the same as status 0.
			if(BtApplication.getInstance().isApAlive()){
				if(mineMac.equalsIgnoreCase(list.get(groupPosition).getMac())){//是本机
					img_client.setImageResource(R.drawable.mine_client_icon);
				}else{
					img_client.setImageResource(R.drawable.client_icon);
				}

				tv_mode_name.setVisibility(View.VISIBLE);
			}else{
				if(mineMac.equalsIgnoreCase(list.get(groupPosition).getMac())){//是本机
					img_client.setImageResource(R.drawable.mine_non_client_icon);
				}else{
					img_client.setImageResource(R.drawable.non_client_icon);
				}

				tv_mode_name.setVisibility(View.GONE);
			}
		}

		// Hides the divider under the last group only: with 3 groups, position 2 hides it.
		if(groupPosition == getGroupCount()-1)
			view_driver.setVisibility(View.GONE);
		else
			view_driver.setVisibility(View.VISIBLE);
		
		// Stores the group position on the name view so that code handling that view can find the
		// device.
		tv_client_name.setTag(groupPosition);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.client_child_item, null);
		
		ImageView img_icon = ViewHolder.get(convertView, R.id.img_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		CheckBox cb_switch = ViewHolder.get(convertView, R.id.cb_switch);

		ImageLoader.getInstance().displayImage(list.get(groupPosition).getChilds().get(childPosition).getIcon(), img_icon);
		VerificationUtil.setViewValue(tv_name, list.get(groupPosition).getChilds().get(childPosition).getName(),"应用名称");
		
		// Every bind shows the switch as checked, whatever the item's state.
		cb_switch.setChecked(true);
		cb_switch.setClickable(true);
		// The tag encodes both positions, e.g. group 1 child 3 gives "1,3", so the shared listener
		// must split on the comma.
		cb_switch.setTag(groupPosition + "," + childPosition);
		// With a null listener, nothing is attached.
		if(mListener != null){
			cb_switch.setOnClickListener(mListener);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
