/*
 * Holds a ViewPager adapter that pages through a caller-built list of views.
 */
package com.galnovik.educloud.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Page helpers for ViewPager.
 */
public class PowerPoint {

	/** Shows a fixed list of views, one per page. */
	public static class ViewpagerAdapter extends PagerAdapter {
		/**
		 * Kept by reference, not copied; after changing the list, notifyDataSetChanged must be
		 * called before the pager sees it.
		 */
		private ArrayList<View> views;
		private Context context;

		public ViewpagerAdapter(ArrayList<View> views, Context context) {
			this.views = views;
			this.context = context;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, which instantiateItem returns, so an
			// identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the container; it stays in the list, so the same view is
			// added again when its page comes back.
			container.removeView((View) object);
		}
	}
}
