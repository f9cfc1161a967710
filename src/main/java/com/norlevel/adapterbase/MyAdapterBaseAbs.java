/*
 * Keeps a subclass's rows in one list and notifies the view after each change; subclasses supply
 * getView.
 */
package com.norlevel.adapterbase;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over one list; every change notifies the view.
 */
public abstract class MyAdapterBaseAbs<T> extends BaseAdapter {

	private List<T> list = new ArrayList<T>();

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addToListBack(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void addToListBack(List<T> items) {
		list.addAll(items);
		notifyDataSetChanged();
	}

	/** 直接使用传入的列表（不复制） **/
	public void replaceListRef(List<T> items) {
		// After this, changes the caller makes to its own list show up only on the next notify.
		list = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when rows before it are added or cleared.
		return position;
	}
}
