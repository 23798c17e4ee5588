package com.zaldara.gundam.component.categorylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a settings list shown by CategoryListAdapter.
 */
public interface IListItem {

	/**
	 * The key the screen chose for this row. Click handlers switch on it, and the adapter
	 * reports it as the item id.
	 */
	int getId();

	/**
	 * Builds the row, or refreshes convertView when the list recycles a row of this item's kind.
	 */
	View getView(Context context, View convertView, ViewGroup parent);
}
