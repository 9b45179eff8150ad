/*
 * Adds a collapsible header and a load-more footer to a ListView and drives both from the touch
 * events the owning list forwards. The header's visible height is the layout height of
 * headerContainer: dragging down at the top grows it, and releasing past headerHeight starts a
 * refresh that holds until stopRefresh. Upward travel at the last item, released past the
 * threshold, or a footer tap starts a load that holds until stopLoadMore. The flags
 * mPullRefreshing and mPullLoading keep a second start from firing while one is pending.
 */
package com.galnovik.educloud.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovik.educloud.R;

/**
 * XListView 与 XLExpandableListView 共用的下拉刷新头部和加载更多底部
 */
class XListViewHelper implements View.OnClickListener {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 拖动阻力：手指移动距离与头部增高的比值 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过该距离松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private ListView listView;
	private IXListViewListener listener;

	private LinearLayout headerContainer;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	/**
	 * The header's full natural height, measured once; it is both the READY threshold and the
	 * height held while refreshing.
	 */
	private int headerHeight;

	private View footerView;
	private View footerContent;
	private View footerLoad;
	private TextView footerHint;
	private TextView footerLoadText;

	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = true;
	/**
	 * -1 means no previous y; onTouchEvent reseeds it from the next event, so the first move after
	 * an unseen DOWN gives a delta of 0.
	 */
	private float lastY = -1;
	private float pullUp = 0;
	/** 本次手势的拖动已用于拉伸头部 */
	private boolean pulled = false;

	XListViewHelper(ListView listView) {
		this.listView = listView;
		LayoutInflater inflater = LayoutInflater.from(listView.getContext());

		// 头部：外层包一层高度可变的容器，内容贴底，随下拉逐渐露出
		headerContainer = new LinearLayout(listView.getContext());
		headerContainer.setGravity(Gravity.BOTTOM);
		View header = inflater.inflate(R.layout.xlistview_header, headerContainer, false);
		headerContainer.addView(header);
		// 头部完全展开时的高度
		headerContainer.measure(0, 0);
		headerHeight = headerContainer.getMeasuredHeight();
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		LinearLayout headerWrap = new LinearLayout(listView.getContext());
		// The container starts at height 0, so the header stays hidden until a drag;
		// getVisibleHeight and setVisibleHeight read and cast these LinearLayout.LayoutParams.
		headerWrap.addView(headerContainer, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		setHeaderState(STATE_NORMAL);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerLoad = footerView.findViewById(R.id.xlistview_footer_load);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerLoadText = (TextView) footerView.findViewById(R.id.xlistview_footer_load_text);
		footerView.setOnClickListener(this);
		setFooterState(STATE_NORMAL);

		// Both are added as non-selectable rows, so position 0 is the header wrapper and
		// getCount() includes the footer; the position checks in onTouchEvent rely on this.
		listView.addHeaderView(headerWrap, null, false);
		listView.addFooterView(footerView, null, false);
	}

	void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	void setPullLoadEnable(boolean enable) {
		// Disabling hides only footerContent; footerView stays in the list as its last row, and
		// its clicks still reach onClick, which checks mEnablePullLoad.
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	/**
	 * 处理拖动；返回 true 表示事件已用于拉伸头部，列表本身不再滚动
	 */
	boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows when the list is at its top and either the header already shows or
			// the finger moves down; a shown header also shrinks on an upward move. For example,
			// 36 px of finger travel adds 36 / 1.8 = 20 px of header.
			if (listView.getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指增高
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					setHeaderState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				}
				listView.setSelection(0);
				if (!pulled && getVisibleHeight() > 0) {
					// 头部开始占用拖动：列表看到的是取消，不再按下、点击或长按手指下的行
					pulled = true;
					ev.setAction(MotionEvent.ACTION_CANCEL);
					// Returning false lets the owning list's super.onTouchEvent see this event as
					// a cancel; later moves in the gesture return true instead.
					return false;
				}
				return true;
			} else if (mEnablePullLoad && !mPullLoading
					&& listView.getLastVisiblePosition() == listView.getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				pullUp -= deltaY;
				setFooterState(pullUp > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			lastY = -1;
			if (listView.getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				// 松手时超过头部高度则开始刷新，否则收回
				if (!mPullRefreshing && getVisibleHeight() > headerHeight) {
					// The flag is set before onRefresh, so isPullRefreshing is already true inside
					// the callback.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setVisibleHeight(mPullRefreshing ? headerHeight : 0);
			}
			if (mEnablePullLoad && !mPullLoading && pullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (mEnablePullLoad && !mPullLoading) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// As on the refresh path, the flag is set before the callback, so a stopLoadMore called
		// inside onLoadMore resets the footer.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			// 箭头朝下为“下拉刷新”，朝上为“松开刷新”
			headerArrow.setRotation(state == STATE_READY ? 180 : 0);
			headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			footerHint.setVisibility(View.GONE);
			footerLoad.setVisibility(View.VISIBLE);
			footerLoadText.setText(R.string.xlistview_footer_hint_loading);
		} else {
			footerLoad.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
