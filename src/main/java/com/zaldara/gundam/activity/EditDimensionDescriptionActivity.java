/*
 * Edits a dimension's description. The field is prefilled from the cached Dimension, and a confirm
 * menu item is enabled only while the text view's check passes. Confirming sends an update only
 * when the text differs from the original; unchanged text just closes the screen. On success the
 * cached dimension is updated, stored back in DimensionMap, the user's dimension data is flagged
 * as changed, and the screen finishes; failures go to onErrorResponse(null).
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.business.interfaces.IUpdateDimensionDescriptionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.request.UpdateDimensionRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.MTextView;

/**
 * 次元描述
 */
public class EditDimensionDescriptionActivity extends BaseActivity implements IUpdateDimensionDescriptionListener {
	private MTextView editText;
	private MenuItem choose;
	private Long dimensionId;
	private Dimension dimension;
	/**
	 * Holds the submitted content until onUpdateDimensionDescription writes it to the cached
	 * dimension.
	 */
	private String text;
	/**
	 * The description at open time, used to skip a request when nothing changed.
	 */
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dimension_description);

		dimensionId = getIntent().getLongExtra("dimensionId", 0L);
		dimension = DimensionMap.getDimension(dimensionId);
		description = dimension.getDescription();
		editText = (MTextView) findViewById(R.id.edit_text);
		editText.setText(description);
		editText.selectAll();
		editText.setOnCheckTextListener(new MTextView.OnCheckTextListener() {
			@Override
			public void onCheck() {
				// The confirm item's enabled state tracks the text check and is set only when it
				// actually changes.
				final boolean check = editText.check();
				if (choose.isEnabled() != check) {
					choose.setEnabled(check);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu item and its listener are created once; later calls leave the existing item as
		// it is.
		if (choose == null) {
			choose = menu.add(Menu.NONE, 0, 0, "确定");
			choose.setEnabled(editText.check());
			choose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			choose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					try {
						if (editText.check()) {
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// The soft keyboard is hidden before submitting so it does not stay
							// open over the next screen.
							im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							text = editText.getContent();
							if (!description.equals(text)) {
								UpdateDimensionRequest updateDimensionRequest = new UpdateDimensionRequest();
								updateDimensionRequest.setUserId(CurrentUser.getUserId());
								updateDimensionRequest.setDimensionId(dimensionId);
								updateDimensionRequest.setDescription(text);
								DimensionBusiness.updateDimensionDescription(EditDimensionDescriptionActivity.this, updateDimensionRequest);
							} else {
								finish();
							}
						}
					} catch (Exception e) {
						// Any exception while submitting is reported the same way as a failed
						// server result.
						onErrorResponse(null);
						Log.e("activityLog", "修改次元介绍异常", e);
					}
					// Returning true marks the click as handled.
					return true;
				}
			});
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onUpdateDimensionDescription(BusinessResult result) {
		if (result.isSuccess()) {
			// Uses the text saved at submit time, not the field's current content.
			dimension.setDescription(text);
			DimensionMap.putDimension(dimension);
			CurrentUser.setUserDimensionChanged(true);
			finish();
		} else {
			onErrorResponse(null);
		}
	}
}
