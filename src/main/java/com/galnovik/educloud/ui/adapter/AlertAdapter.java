/*
 * Feeds an expandable list in which each group is an AlermInfoBean and its children are that
 * group's app entries followed by its URL entries. The constructor merges the two lists once and
 * stores the result on each group with setChilds. Every child count and child lookup afterwards
 * reads that stored list, so they depend on initData having run over the same groups. Group rows
 * show the group's name and an expand or collapse mark. Child rows show an icon loaded through
 * ImageLoader, an intercept count, a name and a last time. No child is selectable.
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.bean.AlermInfoBean;
import com.galnovik.educloud.bean.AlermInfoItem;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * 监控中心adapter
 */
public class AlertAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private ArrayList<AlermInfoBean> groups;
	
	public AlertAdapter(Context context,ArrayList<AlermInfoBean> groups) {
		this.context = context;
		this.groups = groups;
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A null list leaves nothing to merge.
		if(groups != null){
			for(int i=0;i<groups.size();i++){
				// A fresh list per group puts apps first and URLs after them: 2 apps and 3 URLs
				// give children 0–1 as apps and 2–4 as URLs.
				ArrayList<AlermInfoItem> items = new ArrayList<AlermInfoItem>();
				// A null app or URL list adds nothing, so a group with both null gets an empty
				// child list.
				if(groups.get(i).getAppList() != null)
					items.addAll(groups.get(i).getAppList());

				if(groups.get(i).getUrlList() != null)
					items.addAll(groups.get(i).getUrlList());

				// Replaces whatever child list the group held before.
				groups.get(i).setChilds(items);
				
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChilds().get(childPosition);
	}

	/**
	 * Ids are plain positions.
	 */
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
		// A recycled row is reused as is, and only a fresh one is inflated.
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_group_item, null);
		
		ImageView img_icon = ViewHolder.get(convertView, R.id.img_icon);
		ImageView img_mark = ViewHolder.get(convertView, R.id.img_mark);
		TextView tv_client_name = ViewHolder.get(convertView, R.id.tv_client_name);
		
		VerificationUtil.setViewValue(tv_client_name, groups.get(groupPosition).getName(), "未识别设备");
		
		// The mark drawable follows the expanded state, so it updates on each re-bind after a
		// toggle.
		if(isExpanded){
			img_mark.setImageResource(R.drawable.alert_mark_icon);
		}else{
			img_mark.setImageResource(R.drawable.alert_mark_unfold_icon);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_child_item, null);
		
		RoundImageView img_icon = ViewHolder.get(convertView, R.id.img_icon);
		TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

		ImageLoader.getInstance().displayImage(groups.get(groupPosition).getChilds().get(childPosition).getIcon(), img_icon);
		// The count text wraps the times value, e.g. times 5 gives "拦截5次".
		VerificationUtil.setViewValue(tv_number, "拦截"+String.valueOf(groups.get(groupPosition).getChilds().get(childPosition).getTimes())+"次");
		VerificationUtil.setViewValue(tv_name, groups.get(groupPosition).getChilds().get(childPosition).getName(),"链接名称");
		// The third argument is the current time formatted as yyyy-MM-dd HH:mm, computed at each
		// bind.
		VerificationUtil.setViewValue(tv_time, groups.get(groupPosition).getChilds().get(childPosition).getLastTime(),UtilToolsByDate.DateToStr(new Date(),"yyyy-MM-dd HH:mm"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
