/*
 * Abstract list adapter that keeps its rows in an internal list, tells the attached list view to
 * redraw after clear and addAll, and leaves building each row to subclasses through the layout id
 * set with setItemViewResource.
 */
package com.talbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over its own list of T; subclasses build each row from the item layout.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<T> items = new ArrayList<T>();
	/**
	 * Stays 0 until setItemViewResource is called; getView passes it unchanged to
	 * createViewWithResource.
	 */
	private int itemViewResource;

	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItemViewResource(int resource) {
		itemViewResource = resource;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is cleared and refilled.
		return position;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection) {
		// Element references are copied into the internal list, so later changes to the passed
		// collection itself do not show.
		items.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Subclasses may reuse convertView when it is not null instead of inflating a new row.
		return createViewWithResource(position, convertView, parent, itemViewResource);
	}

	protected abstract View createViewWithResource(int position, View convertView, ViewGroup parent,
			int resource);
}
