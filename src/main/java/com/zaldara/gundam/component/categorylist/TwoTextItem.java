package com.zaldara.gundam.component.categorylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.gundam.R;

/**
 * A settings row with a fixed label on the left and a value on the right. The screen changes the
 * value with setText and then calls notifyDataSetChanged on the adapter to redraw it.
 */
public class TwoTextItem implements IListItem {

	private int id;
	private int labelResId;
	private String text;

	/**
	 * @param id         - row key, returned by getId
	 * @param labelResId - string resource of the label
	 * @param text       - value shown beside the label
	 */
	public TwoTextItem(int id, int labelResId, String text) {
		this.id = id;
		this.labelResId = labelResId;
		this.text = text;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_two_text, parent, false);
		}
		((TextView) view.findViewById(R.id.item_text1)).setText(labelResId);
		((TextView) view.findViewById(R.id.item_text2)).setText(text);
		return view;
	}
}
