/*
 * Caches child lookups for each row: the first get for an id runs findViewById and stores the
 * result in a SparseArray kept as the row view's tag, so later calls on a recycled row skip the
 * search.
 */
package com.weldato.shanshice.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 条目控件缓存：按id查找过的子控件存进条目view的tag
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unused or already this SparseArray, because any other tag object
		// fails the cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
