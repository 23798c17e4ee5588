package com.zaldara.gundam.component.categorylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a settings list. The adapter keeps the caller's list, so items changed in place appear
 * after notifyDataSetChanged.
 */
public class CategoryListAdapter extends BaseAdapter {

	private Context context;
	private List<IListItem> items;

	public CategoryListAdapter(Context context, List<IListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(context, convertView, parent);
	}
}
