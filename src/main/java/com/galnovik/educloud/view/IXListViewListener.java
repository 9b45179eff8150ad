package com.galnovik.educloud.view;

/**
 * XListView / XLExpandableListView 的下拉刷新、上拉加载监听
 */
public interface IXListViewListener {

	/** 下拉刷新 */
	public void onRefresh();

	/** 加载更多 */
	public void onLoadMore();
}
