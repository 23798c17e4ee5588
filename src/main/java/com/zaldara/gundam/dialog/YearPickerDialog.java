package com.zaldara.gundam.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker that shows only the year. The listener gets the picked year with January 1st.
 */
public class YearPickerDialog extends DatePickerDialog {

	public YearPickerDialog(Context context, OnDateSetListener listener, int year) {
		super(context, listener, year, 0, 1);
		DatePicker picker = getDatePicker();
		picker.setCalendarViewShown(false);
		hideField(picker, "month");
		hideField(picker, "day");
		setTitle(String.valueOf(year));
	}

	/**
	 * Hides one spinner of the platform date picker. A picker in calendar mode has no such
	 * spinner, and then nothing is hidden.
	 */
	private static void hideField(DatePicker picker, String name) {
		int id = Resources.getSystem().getIdentifier(name, "id", "android");
		View field = picker.findViewById(id);
		if (field != null) {
			field.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		setTitle(String.valueOf(year));
	}
}
