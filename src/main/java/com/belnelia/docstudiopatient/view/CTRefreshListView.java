package com.belnelia.docstudiopatient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more.
 *
 * The list always has one header row (the pull-down indicator, not clickable), so adapter rows
 * start at list position 1. Dragging down while the list is at its top opens the header; letting
 * go once it is open far enough calls OnHeaderRefreshListener.OnHeaderRefresh() (headerRefresh()).
 * The owner calls onHeaderRefreshComplete() when the data is in.
 *
 * A footer row (not clickable) offers load-more: when the list comes to rest with its last row
 * visible, OnFooterRefreshListener.OnFooterRefresh() is called (footerRefresh()), once until
 * onFooterRefreshComplete(). setFooterRefreshEnable(false) hides the footer and turns this off.
 */
public class CTRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnHeaderRefreshListener {
		void OnHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		void OnFooterRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** finger travel per pixel of header opening */
	private static final int RATIO = 2;

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private TextView mFooterText;

	private int mHeaderState = STATE_DONE;
	private boolean mFooterEnable = true;
	private boolean mFooterLoading = false;

	/** header opening (px) needed to refresh on release */
	private int mThreshold;
	private int mRowPadding;
	private float mStartY;
	private boolean mTracking = false;

	public CTRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public CTRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CTRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = (int) (60 * density);
		mRowPadding = (int) (12 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderText = newRowText(context);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setHeaderOpening(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterText = newRowText(context);
		mFooterText.setText("加载更多");
		mFooterText.setPadding(0, mRowPadding, 0, mRowPadding);
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);

		setOnScrollListener(this);
	}

	private static TextView newRowText(Context context) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(Color.GRAY);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	/** shows or hides the load-more footer and turns load-more on or off */
	public void setFooterRefreshEnable(boolean enable) {
		mFooterEnable = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mFooterLoading = false;
		}
	}

	public boolean isHeaderRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	/** Starts a pull-down refresh (what letting go of an open header does). */
	public void headerRefresh() {
		if (mHeaderState == STATE_REFRESHING) {
			return;
		}
		mHeaderState = STATE_REFRESHING;
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderView.setPadding(0, mRowPadding, 0, mRowPadding);
		setSelection(0);
		if (mHeaderListener != null) {
			mHeaderListener.OnHeaderRefresh();
		}
	}

	/** Ends the pull-down refresh and closes the header. */
	public void onHeaderRefreshComplete() {
		mHeaderState = STATE_DONE;
		setHeaderOpening(0);
	}

	/** Starts a load-more, unless it is off, has no listener or is already running. */
	public void footerRefresh() {
		if (!mFooterEnable || mFooterLoading || mFooterListener == null) {
			return;
		}
		mFooterLoading = true;
		mFooterText.setText("正在加载...");
		mFooterListener.OnFooterRefresh();
	}

	/** Ends the load-more. */
	public void onFooterRefreshComplete() {
		mFooterLoading = false;
		mFooterText.setText("加载更多");
	}

	/** opens the header by px (0 closes it) while the finger drags */
	private void setHeaderOpening(int px) {
		if (px <= 0) {
			mHeaderText.setVisibility(View.GONE);
			mHeaderView.setPadding(0, 0, 0, 0);
			return;
		}
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderText.setText(px >= mThreshold ? "松开立即刷新" : "下拉刷新");
		mHeaderView.setPadding(0, px, 0, 0);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeaderState == STATE_REFRESHING) {
				break;
			}
			if (!mTracking && isAtTop()) {
				mTracking = true;
				mStartY = ev.getY();
			}
			if (mTracking) {
				int opening = (int) ((ev.getY() - mStartY) / RATIO);
				if (opening > 0) {
					if (mHeaderState == STATE_DONE) {
						// the gesture is ours from here: let the list drop its press/scroll state
						cancelSuperTouch(ev);
					}
					mHeaderState = opening >= mThreshold ? STATE_RELEASE : STATE_PULL;
					setHeaderOpening(opening);
					return true;
				} else if (mHeaderState != STATE_DONE) {
					mHeaderState = STATE_DONE;
					setHeaderOpening(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mHeaderState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				headerRefresh();
				return true;
			} else if (mHeaderState == STATE_PULL || mHeaderState == STATE_RELEASE) {
				mHeaderState = STATE_DONE;
				setHeaderOpening(0);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuperTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// only when the adapter has rows and the last one is on screen
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			footerRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
