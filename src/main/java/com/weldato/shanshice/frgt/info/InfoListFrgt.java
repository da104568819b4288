/*
 * Shared base for the three message lists. Subclasses supply the layout, the adapter, the loader
 * and the chat intent. The base injects the ListView, hooks up the empty view, and creates the
 * adapter once the activity exists. It reloads through load() on every resume and whenever the
 * fragment is shown again after being hidden. A row click turns the clicked item into an intent
 * and starts that chat.
 */
package com.weldato.shanshice.frgt.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.BambooBaseAdapter;
import com.weldato.shanshice.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * “消息”中三个列表页的共同部分：每次显示时重新读取列表，点击条目进入聊天
 */
abstract class InfoListFrgt<T> extends BaseFragment {

	@ViewInject(R.id.list)
	private ListView mLvList;
	protected Activity mActivity;
	private InfoAdapter<T> mAdapter;

	/** 布局，含id为list的ListView和android:id/empty的空白提示 */
	abstract int getLayoutId();

	abstract InfoAdapter<T> createAdapter();

	/** 当前要显示的条目 */
	abstract List<T> load();

	/** 点击条目时打开的聊天 */
	abstract Intent chatIntent(T item);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		ViewUtils.inject(this, view);
		// The ListView shows this view while the adapter has no rows.
		mLvList.setEmptyView(view.findViewById(android.R.id.empty));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here, after onAttach, because subclasses pass mActivity to their
		// adapters.
		mAdapter = createAdapter();
		mLvList.setAdapter(mAdapter);
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(chatIntent(mAdapter.getItem(position)));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	private void refresh() {
		// onHiddenChanged can arrive before the adapter exists. In that case the reload is
		// skipped, and onResume, which comes after onActivityCreated, loads the data.
		if (mAdapter != null) {
			mAdapter.setData(load());
		}
	}

	abstract static class InfoAdapter<T> extends BambooBaseAdapter<T> {

		InfoAdapter(Context context) {
			// Passing null makes the base start with its own empty ArrayList, which setData then
			// refills in place.
			super(context, null);
		}

		void setData(List<T> data) {
			mListData.clear();
			// addAll needs a non-null list, so load must never return null.
			mListData.addAll(data);
			notifyDataSetChanged();
		}
	}
}
