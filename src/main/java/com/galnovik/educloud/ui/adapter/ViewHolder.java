package com.galnovik.educloud.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：列表行内控件缓存
 */
public class ViewHolder {

	/**
	 * Finds the child with this id in the row and caches it in a SparseArray kept in the row's
	 * tag, so a recycled row is searched only once per id. The row's own tag must be left to this
	 * cache.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
