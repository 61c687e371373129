/*
 * A list view that calls a refresh listener when the user pulls down from the very top, and a
 * load-more listener when scrolling stops with the last row visible. Pull detection lives in
 * dispatchTouchEvent, which records the press and measures the drag on release. isRefreshing
 * blocks further refreshes until the owner calls onRefreshComplete.
 */
package fensaro.tianshan.xg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新, 滑到最后一行时加载更多
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void loadMore();
	}

	// 下拉超过这个距离(dp)松手才刷新
	private static final int PULL_DISTANCE = 60;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean isRefreshing = false;
	private float mStartY = -1;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	// 在分发时记录按下: 行可点击, ACTION_DOWN 被行消费, 不会到达本控件的 onTouchEvent
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有在列表顶部按下才可能是下拉
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mStartY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The threshold in pixels is 60 dp times density: 60 px at density 1 and 90 px at 1.5.
			// A press away from the top leaves mStartY at -1 and fails the first check.
			float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
			if (mStartY >= 0 && ev.getY() - mStartY > distance && !isRefreshing && mRefreshListener != null) {
				isRefreshing = true;
				mRefreshListener.onRefresh();
			}
			mStartY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mLoadMoreListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// The getCount() > 0 check matters because an empty list reports -1 as its last
			// visible position, which would equal getCount() - 1. Each idle stop at the bottom
			// calls loadMore again.
			mLoadMoreListener.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
