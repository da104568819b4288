/*
 * Base list adapter that keeps its rows in a List and recycles row views. getView inflates
 * getItemResource() only when the list passes no convertView, then hands the row to the subclass's
 * getItemView for binding. The adapter keeps the list reference it was given and does not copy it,
 * so subclasses can change mListData directly and then call notifyDataSetChanged.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类：子类给出条目布局和绑定，控件用ViewHolder.get取
 * @note data为null时用空列表
 */
public abstract class BambooBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mListData;

	public BambooBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = data == null ? new ArrayList<T>() : data;
	}

	/** 条目布局 */
	public abstract int getItemResource();

	/** 绑定条目，convertView已由getItemResource()填充 */
	public abstract View getItemView(int position, View convertView);

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row layout params from the
			// parent, while the ListView attaches the row itself.
			convertView = mInflater.inflate(getItemResource(), parent, false);
		}
		return getItemView(position, convertView);
	}
}
