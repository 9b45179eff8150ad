/*
 * Fills the education site list: each row shows the site's name and, below it, its URL, each
 * passed to VerificationUtil together with a fallback text. Rows are reused through convertView,
 * and their child views are looked up through ViewHolder's tag cache.
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.bean.LearnListItemBean;
import com.galnovik.educloud.utils.VerificationUtil;

import java.util.ArrayList;

/**
 * 教育资源列表adapter
 */
public class LearnListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<LearnListItemBean> list;
	
	public LearnListAdapter(Context context,ArrayList<LearnListItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so a caller that changes it must call
		// notifyDataSetChanged for the rows to follow.
		return list.size();
	}

	/**
	 * Returns the LearnListItemBean itself; the context menu edits or deletes it.
	 */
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
		// A row is inflated only when none is offered for reuse; a recycled row keeps its tag
		// cache, so both lookups below skip findViewById.
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.learn_list_item, null);
		
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_introduce = ViewHolder.get(convertView, R.id.tv_introduce);
		
		VerificationUtil.setViewValue(tv_name, list.get(position).getName(), "网站名称");
		VerificationUtil.setViewValue(tv_introduce, list.get(position).getUrl(), "");
		
		return convertView;
	}

}
