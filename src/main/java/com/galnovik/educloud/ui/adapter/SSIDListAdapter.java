/*
 * Shows AP scan results with a name, a lock and a signal-strength icon. The signal string is
 * parsed to an int and mapped to one of four icons at the bounds 15, 30 and 45. The lock is shown
 * only when the encryption is exactly "psk2".
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.bean.APConfigurationBean;
import com.galnovik.educloud.utils.VerificationUtil;

import java.util.ArrayList;

/**
 * AP, 无线路由器 SSID列表适配器
 */
public class SSIDListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<APConfigurationBean> list;

	public SSIDListAdapter(Context context, ArrayList<APConfigurationBean> list) {
		this.context = context;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ssid_list_item, null);
		}

		TextView tv_ssid_name = ViewHolder.get(convertView, R.id.tv_ssid_name);
		ImageView img_lock = ViewHolder.get(convertView, R.id.img_lock);
		ImageView img_channel = ViewHolder.get(convertView, R.id.img_channel);

		// Reads the item through getItem, so the row always matches the list at this position.
		APConfigurationBean bean = (APConfigurationBean) getItem(position);

		if (bean != null) {

			try {
				// Bounds include their value: "15" gives one bar, "40" three, and "50" four.
				int level = Integer.parseInt(bean.getSignal());
				if (level <= 15) {
					img_channel.setImageResource(R.drawable.icon_sign_strength_one);
				} else if (level <= 30) {
					img_channel.setImageResource(R.drawable.icon_sign_strength_two);
				} else if (level <= 45) {
					img_channel.setImageResource(R.drawable.icon_sign_strength_three);
				} else {
					img_channel.setImageResource(R.drawable.icon_sign_strength_four);
				}
			} catch (NumberFormatException e) {
				// A signal that does not parse falls back to the one-bar icon.
				img_channel.setImageResource(R.drawable.icon_sign_strength_one);
				e.printStackTrace();
			}

			VerificationUtil.setViewValue(tv_ssid_name, bean.getSsid(), "");

			// Calling equals on the literal gives false for null, so a null encryption also hides
			// the lock.
			if ("psk2".equals(bean.getEncryption())) {
				img_lock.setVisibility(View.VISIBLE);
			} else {
				img_lock.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

}
