/*
 * Shows today's visit track. Each row loads the icon of the app or site with ImageLoader, sets its
 * name and visit time, and shows or hides the link line that joins it to the next row. Rows are
 * inflated once and then reused, with their child views cached by ViewHolder.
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
import com.galnovik.educloud.bean.TodayTrackBean;
import com.galnovik.educloud.utils.VerificationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 上网轨迹（日）adapter
 */
public class TrackAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TodayTrackBean> list;
	
	public TrackAdapter(Context context,ArrayList<TodayTrackBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// With an empty list the count is 0, so no row is built and the last-row check below never
		// runs.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.track_list_item, null);
		
		// The visibility of the link is set on both branches because a reused row may come from
		// the last position with its link hidden.
		View v_link = ViewHolder.get(convertView, R.id.v_link);
		ImageView img_app_icon = ViewHolder.get(convertView, R.id.img_app_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		
		// displayImage loads the icon asynchronously, and on a reused row it rebinds the same
		// ImageView to the new address.
		ImageLoader.getInstance().displayImage(list.get(position).getIcon(), img_app_icon);
		VerificationUtil.setViewValue(tv_name, list.get(position).getName(), "未知应用");
		VerificationUtil.setViewValue(tv_time, list.get(position).getTime(), "");
		
		// The time line links each visit to the next one, so the last row has none.
		if(position == getCount()-1)
			v_link.setVisibility(View.INVISIBLE);
		else
			v_link.setVisibility(View.VISIBLE);
		
		return convertView;
	}

}
