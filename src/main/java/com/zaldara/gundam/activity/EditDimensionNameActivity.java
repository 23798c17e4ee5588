/*
 * Edits a dimension's name. check() accepts a name whose GBK byte length is between min and max
 * inclusive and which also passes CheckUtil.checkName. A text watcher and the menu keep the
 * confirm item's enabled state in step with check(). Confirming sends an update only when the name
 * changed, and a successful reply writes it to the cached dimension, flags the user's dimension
 * data as changed, and finishes.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.business.interfaces.IUpdateDimensionNameListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.request.UpdateDimensionRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;

/**
 * 修改次元名称
 */
public class EditDimensionNameActivity extends BaseActivity implements IUpdateDimensionNameListener {
	private EditText editName;
	private MenuItem choose;
	/**
	 * Limits are GBK byte counts, both inclusive, not character counts.
	 */
	private int min = 4;
	private int max = 30;
	private String dimensionName;
	/**
	 * The name submitted to the server, kept for onUpdateDimensionName to store on success.
	 */
	private String editDimensionName;
	private Dimension dimension;
	private Long dimensionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);

		// Order matters: initView fills the field from the name loaded by initData, and
		// initListener needs the field set up by initView.
		initData();
		initView();
		initListener();
	}

	private void initView() {
		editName = (EditText) findViewById(R.id.edit_name);
		editName.setText(dimensionName);
		editName.selectAll();
	}

	private void initData() {
		dimensionId = getIntent().getLongExtra("dimensionId", 0L);
		dimension = DimensionMap.getDimension(dimensionId);
		dimensionName = dimension.getName();
	}

	private void initListener() {
		editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit re-runs check() so the confirm item is enabled only for a valid name.
				choose.setEnabled(check());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (choose == null) {
			choose = menu.add(Menu.NONE, 0, 0, "确定");
			choose.setEnabled(check());
			choose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			choose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					if (check()) {
						try {
							editDimensionName = editName.getText().toString();
							// An unchanged name closes the screen without sending a request.
							if (!dimensionName.equals(editDimensionName)) {
								UpdateDimensionRequest updateDimensionRequest = new UpdateDimensionRequest();
								updateDimensionRequest.setUserId(CurrentUser.getUserId());
								updateDimensionRequest.setDimensionId(dimensionId);
								updateDimensionRequest.setDimensionName(editDimensionName);
								DimensionBusiness.updateDimensionName(EditDimensionNameActivity.this, updateDimensionRequest);
							} else {
								finish();
							}
						} catch (Exception e) {
							// Any exception while building or sending the request is reported the
							// same way as a failed server result.
							onErrorResponse(null);
							Log.e("activityLog", "修改次元名称异常", e);
						}
					}
					return true;
				}
			});
		} else {
			// Later menu creations reuse the existing item and only refresh its enabled state.
			choose.setEnabled(check());
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean check() {
		try {
			String string = editName.getText().toString();
			if (CheckUtil.isNotNull(string)) {
				// GBK uses one byte per ASCII character and two per common Chinese character, so
				// "abc" (3 bytes) fails, two Chinese characters (4 bytes) pass, and 16 Chinese
				// characters (32 bytes) fail.
				int size = string.getBytes("gbk").length;
				if (size >= min && size <= max) {
					return CheckUtil.checkName(string);
				}
			}
		} catch (Exception e) {
		}
		// An empty name, a length out of range, or any exception, such as an unsupported charset,
		// gives false.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onUpdateDimensionName(BusinessResult result) {
		if (result.isSuccess()) {
			// Uses the name captured at submit time. Other fields of the cached dimension are left
			// as they were.
			dimension.setName(editDimensionName);
			DimensionMap.putDimension(dimension);
			CurrentUser.setUserDimensionChanged(true);
			finish();
		} else {
			onErrorResponse(null);
		}
	}
}
