package com.norlevel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.norlevel.wx110.act.R;

/**
 * A vertical layout around one refreshable view with a loading header above it and a footer below.
 * Dragging down while the view is at its top (or up while at its bottom) pulls the header (footer)
 * open at half the finger's distance; letting go once it is open past its full height calls the
 * listener and keeps it open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** Called for a refresh from either edge. */
	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Tells a pull from the start edge from a pull from the end edge. */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	protected T mRefreshableView;
	private final RotateLoadingLayout mHeaderLayout;
	private final RotateLoadingLayout mFooterLayout;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	/** The edge being pulled, PULL_FROM_START or PULL_FROM_END; null when none. */
	private Mode mPullMode;
	private int mPullHeight;
	private boolean mRefreshing;
	private float mDownY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		mHeaderLayout = new RefRotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		mFooterLayout = new RefRotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);
		mRefreshableView = createRefreshableView(context);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeader(mHeaderLayout);
	}

	protected abstract T createRefreshableView(Context context);

	/** Puts the header above the refreshable view. */
	protected void addHeader(View header) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Closes the header and footer; a new pull may start. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPullMode = null;
		mPullHeight = 0;
		mHeaderLayout.setPullHeight(0);
		mFooterLayout.setPullHeight(0);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPullMode = null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startPullIfReady(ev.getY());
		}
		return mPullMode != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			startPullIfReady(ev.getY());
			pull(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			pull(ev.getY());
			// falls through: a cancel releases at the last pulled height
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	private void startPullIfReady(float y) {
		if (mPullMode != null)
			return;
		float dy = y - mDownY;
		if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)
				&& !mRefreshableView.canScrollVertically(-1))
			mPullMode = Mode.PULL_FROM_START;
		else if (-dy > mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)
				&& !mRefreshableView.canScrollVertically(1))
			mPullMode = Mode.PULL_FROM_END;
	}

	private void pull(float y) {
		if (mPullMode == null)
			return;
		float dy = mPullMode == Mode.PULL_FROM_START ? y - mDownY : mDownY - y;
		mPullHeight = (int) Math.max(0, dy / FRICTION);
		RotateLoadingLayout layout = mPullMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.setPullHeight(mPullHeight);
		layout.onPull(mPullHeight / (float) mHeaderHeight);
	}

	private void release() {
		Mode pullMode = mPullMode;
		if (pullMode == null)
			return;
		if (mPullHeight < mHeaderHeight) {
			onRefreshComplete();
			return;
		}
		mRefreshing = true;
		RotateLoadingLayout layout = pullMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.setPullHeight(mHeaderHeight);
		layout.refreshing();
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(this);
		else if (mOnRefreshListener2 != null) {
			if (pullMode == Mode.PULL_FROM_START)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
