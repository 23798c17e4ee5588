/*
 * Screen for creating a dimension: the submit button calls addDimension, which validates the
 * input, shows a progress dialog and passes a new Dimension to DimensionBusiness with this
 * activity as listener. The outcome arrives through onAddDimensionListener, or onErrorResponse on
 * a network error, and both cancel the dialog. On success the dimension is recorded for the
 * current user and its info screen is opened.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.interfaces.IAddDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.enums.DimensionJoinTypeEnum;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;

public class AddDimensionActivity extends BaseActivity implements IAddDimensionListener{
	
	private TextView dimensionNameTextView;
	private TextView descriptionTextView;
	
	/**
	 * Created on the first submit and reused afterwards; null until then, which is why
	 * onErrorResponse checks it.
	 */
	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dimension);
		
		dimensionNameTextView = (TextView) findViewById(R.id.dimension_name);
		descriptionTextView = (TextView) findViewById(R.id.dimension_description);
		View submit =  findViewById(R.id.dimension_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDimension();
			}
		});
	}

	public void addDimension() {
		
		String dimensionName = dimensionNameTextView.getText().toString().trim();
		boolean check = CheckUtil.checkDimensionName(dimensionName);
		if(!check){
			Toast.makeText(this,"次元名称不符合要求",Toast.LENGTH_LONG).show();
			return;
		}
		
		String description = descriptionTextView.getText().toString().trim();
		// Name validation runs first, so an invalid name is reported even when the description is
		// also empty.
		if(CheckUtil.isNull(description)){
			Toast.makeText(this,"次元简介不可以为空",Toast.LENGTH_LONG).show();
			return;
		}
		
		if(CheckUtil.isNull(loading)){
			loading = ProgressDialog.show(this,"","正在创建次元,请稍后...");
		} else {
			loading.show();
		}
		
		// The creator is the current user, so the new dimension starts with one member and no
		// posts; join type is fixed to TYPE_1.
		Dimension dimension = new Dimension();
		dimension.setUserId(CurrentUser.getUserId());
		dimension.setDescription(description);
		dimension.setName(dimensionName);
		dimension.setMemberCount(1L);
		dimension.setPostCount(0L);
		dimension.setJoinType(DimensionJoinTypeEnum.TYPE_1.getType());
		// Only exceptions thrown while submitting are handled here; the request's result is
		// delivered to the listener methods below.
		try {
			DimensionBusiness.addDimension(this, dimension);
		} catch (Exception e) {
			Log.e(ActivityConstants.LOG_TAG,"创建次元发生异常",e);
			loading.cancel();
			Toast.makeText(this,"创建次元失败",Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		if (loading != null)
			loading.cancel();
		if(this != null)
			Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddDimensionListener(BusinessResult result, Dimension dimension) {
		loading.cancel();
		if(result.isSuccess()){
			CurrentUser.putUserDimension(dimension);
			this.finish();
			StartActivityManager.startDimensionInfoActivity(this,dimension.getDimensionId());
			return;
		}
		// Failure codes: -20059 means the user's level is below 5, -20060 that only one dimension
		// may be led, -20065 that the name exists; others get a generic toast.
		int code = result.getCode();
		if(code == -20059) {
			Toast.makeText(this,"当前等级未达到5级\n暂时不能创建次元",Toast.LENGTH_LONG).show();
		}else if(code == -20060){
			Toast.makeText(this,"不许贪心，只能当一个元首噢～",Toast.LENGTH_LONG).show();
		}else if(code == -20065){
			Toast.makeText(this,"次元名称已经存在，赶快搜索加入吧",Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this,"创建次元失败",Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void finish(){
		super.finish();
		// Applies the present-down transition after every finish, including the one on successful
		// creation.
		PendingTransitionUtil.doPendingTransition(this,PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}

	public Context getContext() {
		return this;
	}
	
}
