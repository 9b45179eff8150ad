/*
 * Shows a list of plain strings for a popup menu, one row each, inflated from pop_list_item and
 * reused through convertView.
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovik.educloud.R;

import java.util.ArrayList;

/**
 * 弹出菜单adapter
 */
public class PopAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> list;
	
	/**
	 * One row per entry, in list order; the caller handles clicks by position.
	 */
	public PopAdapter(Context context,ArrayList<String> list) {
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
		// The id is just the position, because a bare string carries no id of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, null);
		
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		// The text is set on every bind, so a recycled row never keeps the text of its previous
		// position.
		tv_name.setText(list.get(position));
		
		return convertView;
	}

}
