/*
 * Hosts the history screen: a ViewPager over three page fragments, with a row of dot indicators
 * beneath it. onActivityCreated runs initView, which finds the views, registers this fragment as
 * the pager's page listener, and then builds the pages and dots in initData. The dot count comes
 * from the fragment list, so onPageSelected can map a page position directly to the dot at the
 * same child index. When the screen is destroyed, it writes 0 back to the shared "type"
 * preference.
 */
package com.galnovik.educloud.ui.history;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.ui.adapter.ViewPagerFragmentAdapter;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryBase;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryRank;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryTime;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Description :历史数据详情<br>
 */
public class HistoryFragment extends FragmentSupport implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * Filled in initData with the base, time and rank pages in that order. This order is both the
	 * pager position order and the dot order.
	 */
	private ArrayList<FragmentSupport> fragments;// 存放Fragement的ViewPager做Adapter的容器
	/**
	 * Holds one dot view per page, and child i marks page i, so its child count must stay equal to
	 * the number of fragments.
	 */
	private LinearLayout ll_mark;// 用于标记当前显示的View在ll里的位置
	private ImageView img_back;
	private TextView tv_title_name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because getView() only returns the inflated layout once onCreateView has
		// finished.
		initView();
	}

	private void initView() {
		img_back = (ImageView) getView().findViewById(R.id.img_back);
		tv_title_name = (TextView) getView().findViewById(R.id.tv_title_name);
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		ll_mark = (LinearLayout) getView().findViewById(R.id.ll_mark);
		initListener();
		initData();
	}
	
	private void initListener() {
		viewPager.setOnPageChangeListener(this);
	}

	@SuppressLint("NewApi") private void initData() {
		img_back.setVisibility(View.GONE);
		tv_title_name.setText("历史");
		fragments = new ArrayList<FragmentSupport>();
		fragments.add(new FragmentHistoryBase());
		fragments.add(new FragmentHistoryTime());
		fragments.add(new FragmentHistoryRank());
		for (int i = 0; i < fragments.size(); i++) {
			// Each dot is 10 by 10 with a 5 left margin, each value run through DensityUtil.dip2px
			// before it is used as a pixel size. All dots start with the unselected drawable.
			View view = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 10), 
					DensityUtil.dip2px(getActivity(), 10));
			params.leftMargin = DensityUtil.dip2px(getActivity(), 5);
			view.setLayoutParams(params);
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable. This guard is why the NewApi lint warning is suppressed on
			// the method.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(getResources().
					getDrawable(R.drawable.drawable_viewpager_mark_select));
			} else {
				view.setBackgroundDrawable(getResources().
						getDrawable(R.drawable.drawable_viewpager_mark_select));
			}
			ll_mark.addView(view);
		}
		viewPager.setAdapter(new ViewPagerFragmentAdapter(
				getChildFragmentManager(), fragments));
		// A limit equal to the page count (3) keeps every page alive once created. Each page's
		// request, started from its own onActivityCreated, is therefore not repeated on swipes.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setCurrentItem(0);
		// The first dot is highlighted directly here to match setCurrentItem(0), rather than
		// waiting for a page-selected callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ll_mark.getChildAt(0).setBackground(getResources().
					getDrawable(R.drawable.drawable_viewpager_mark_selected));
		} else {
			ll_mark.getChildAt(0).setBackgroundDrawable(getResources().
				getDrawable(R.drawable.drawable_viewpager_mark_selected));
		}
	}
	
	@Override
	public void onDestroy() {
		// The base page reads the "type" preference in its error path. Writing 0 here means the
		// next opening of this screen starts from 0.
		SharePreferenceUtils.savePreferences(
				getActivity(), "type", 0);//退出界面时清空type数据
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@SuppressLint("NewApi") @Override
	public void onPageSelected(int position) {
		// Repaints every dot on each selection: the dot whose index equals position gets the
		// selected drawable, and all others the unselected one. For example, position 2 of 3
		// highlights only the third dot.
		int count = ll_mark.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ll_mark.getChildAt(i).setBackground(
							getResources().getDrawable(
									R.drawable.drawable_viewpager_mark_selected));
				} else {
					ll_mark.getChildAt(i).setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.drawable_viewpager_mark_selected));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ll_mark.getChildAt(i).setBackground(
							getResources().getDrawable(
									R.drawable.drawable_viewpager_mark_select));
				} else {
					ll_mark.getChildAt(i)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.drawable_viewpager_mark_select));
				}
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Looks up the private field by name on the support Fragment class and sets it to null for
		// this instance. If that field does not exist, detaching fails with a RuntimeException.
		try {
			// 通过反射清空子FragmentManager
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
			childFragmentManager.setAccessible(true); 
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) { 
			throw new RuntimeException(e); 
		} catch (IllegalAccessException e) { 
			throw new RuntimeException(e); 
		}
	}
}
