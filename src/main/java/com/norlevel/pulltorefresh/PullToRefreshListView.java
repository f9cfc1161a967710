package com.norlevel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The header is the list's first row, so item click positions count it: the adapter's item i is
 * at position i + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements EmptyViewMethodAccessor {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected void addHeader(View header) {
		mRefreshableView.addHeaderView(header, null, false);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** The list shows emptyView instead of itself while its adapter is empty. */
	@Override
	public void setEmptyView(View emptyView) {
		setEmptyViewInternal(emptyView);
		mRefreshableView.setEmptyView(emptyView);
	}

	/** A view not yet in a layout takes the list's place in this one. */
	@Override
	public void setEmptyViewInternal(View emptyView) {
		if (emptyView.getParent() == null)
			addView(emptyView, indexOfChild(mRefreshableView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}
}
