/*
 * Serves a fixed list of FragmentSupport pages to a ViewPager; page n is the n-th entry of the
 * list.
 */
package com.galnovik.educloud.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnovik.educloud.base.FragmentSupport;

import java.util.ArrayList;

/**
 * ViewPager页面fragment adapter
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
	
	private ArrayList<FragmentSupport> fragments;

	/**
	 * Pages are the given fragments, in list order.
	 */
	public ViewPagerFragmentAdapter(FragmentManager fm,ArrayList<FragmentSupport> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when no fragment is attached yet for that
		// position, so each listed instance is handed over once and then kept by the
		// FragmentManager.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
