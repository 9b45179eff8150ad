/*
 * Lists per-device intercept settings from AlermConfigBean and lets the user switch each one.
 * Action 0 shows an unchecked switch, the offline icon and no count. Action 1 shows a checked
 * switch, the client icon and the intercept count. A tap sends the new action with the device's
 * MAC through the fragment's setAlerm. If that throws JSONException, the switch flips back. Rows
 * are inflated from the fragment's activity.
 */
package com.galnovik.educloud.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.bean.AlermConfigBean;
import com.galnovik.educloud.ui.alert.AlertFragment;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 设备拦截adapter
 */
public class InterceptAdapter extends BaseAdapter {
	
	private AlertFragment fragment;
	private ArrayList<AlermConfigBean> list;
	
	public InterceptAdapter(AlertFragment fragment,ArrayList<AlermConfigBean> list) {
		this.fragment = fragment;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.intercept_list_item, null);
		
		ImageView img_client = ViewHolder.get(convertView, R.id.img_client);
		TextView tv_client_name = ViewHolder.get(convertView, R.id.tv_client_name);
		CheckBox cb_switch = ViewHolder.get(convertView, R.id.cb_switch);
		TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		
		VerificationUtil.setViewValue(tv_client_name, list.get(position).getName(),"设备名称");
		// The third argument is the current time formatted as yyyy-MM-dd HH:mm.
		VerificationUtil.setViewValue(tv_time, list.get(position).getLastTime(),UtilToolsByDate.DateToStr(new Date(),"yyyy-MM-dd HH:mm"));
			
		if(list.get(position).getAction() == 0){
			cb_switch.setChecked(false);
			img_client.setImageResource(R.drawable.non_client_icon);
			tv_count.setVisibility(View.GONE);
		}else if(list.get(position).getAction() == 1){
			cb_switch.setChecked(true);
			img_client.setImageResource(R.drawable.client_icon);
			tv_count.setVisibility(View.VISIBLE);
			VerificationUtil.setViewValue(tv_count, "拦截"+list.get(position).getTimes()+"次");
		}
		// The click handler reads the position from the tag, which stays current when the row is
		// recycled for another item.
		cb_switch.setTag(position);
		cb_switch.setClickable(true);
		// Each bind sets a new listener, replacing the one from the row's last binding.
		cb_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				int position = (Integer) v.getTag();
				int action = 0;
				// The CheckBox has already toggled when onClick runs, so checked maps to action 1
				// and unchecked to 0.
				if(checkBox.isChecked()){
					action = 1;
				}

				try {
					fragment.setAlerm(list.get(position).getMac(), action);
				} catch (JSONException e) {
					e.printStackTrace();
					// Toggles back so the switch shows the setting that was not changed.
					checkBox.toggle();
				}
			}
		});
		return convertView;
	}

}
