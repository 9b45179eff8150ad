/*
 * An ExpandableListView whose pull-to-refresh header and load-more footer come from an
 * XListViewHelper, which adds both views in the constructor. Every public method forwards to the
 * helper, and touch events go to the helper first.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉加载更多的 ExpandableListView
 * 头部和底部由 XListViewHelper 提供
 */
public class XLExpandableListView extends ExpandableListView {

	private XListViewHelper helper;

	public XLExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new XListViewHelper(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		helper.setXListViewListener(listener);
	}

	/**
	 * 是否启用加载更多（false 时隐藏底部）
	 */
	public void setPullLoadEnable(boolean enable) {
		helper.setPullLoadEnable(enable);
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		helper.stopRefresh();
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		helper.stopLoadMore();
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		helper.setRefreshTime(time);
	}

	/**
	 * 是否正在下拉刷新：触发刷新（回调 onRefresh 之前）起为 true，直到 stopRefresh
	 */
	public boolean isPullRefreshing() {
		return helper.isPullRefreshing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A true result means the helper used the move to stretch the header, so the list's own
		// scrolling is skipped for that event.
		return helper.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
