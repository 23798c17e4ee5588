/*
 * Shows the current user's invitation codes in a pull-to-refresh list, and lets the user apply for
 * a new code from the options menu. On creation it builds an empty list and adapter, binds the
 * views, then calls getCodes, which asks InvitationCodeBusiness for the codes that follow the last
 * one loaded. Results arrive in onGetInvitationCodes, which appends them, hides the loading bar
 * after the first reply and shows or hides the empty-data text. Pulling up requests the next page,
 * while pulling down does nothing. The codes list is the adapter's backing list, so rows change
 * only by mutating it and then notifying the adapter.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.InvitationCodeBusiness;
import com.zaldara.gundam.business.interfaces.IInvitationCodeListener;
import com.zaldara.gundam.domain.InvitationCode;
import com.zaldara.gundam.request.GetInvitationCodeRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodeActivity extends BaseActivity 
	implements PullToRefreshBase.OnRefreshListener2<ListView>,IInvitationCodeListener
{
	private PullToRefreshListView pullList;
	private List<InvitationCode> codes;
	private InvitationCodeAdapter adapter;
	private ProgressBar progressBar;
	private TextView nodata;
	
	/**
	 * Holds a row's subviews in the row's tag, so that recycled rows skip the findViewById
	 * lookups.
	 */
	public static class InvitationCodeHolder
	{
		public TextView codeView;
		public TextView statusView;
		public ImageView iconView;
	}
	
	public class InvitationCodeAdapter extends ArrayAdapter<InvitationCode>
	{

		public InvitationCodeAdapter(Context context, int resource,
				List<InvitationCode> objects) {
			super(context, resource, objects);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Type 1 marks a code already used by someone (used user id above 0), which shows that
		 * user's avatar; type 0 shows a status label instead.
		 */
		@Override
		public int getItemViewType(int position) {
			InvitationCode code = this.getItem(position);
			return code.getUsedUserId() > 0 ? 1 : 0;	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			InvitationCodeHolder holder;
			int type = getItemViewType(position);
			InvitationCode code = this.getItem(position);
			if(convertView != null)
			{
				view = convertView;
				holder = (InvitationCodeHolder)view.getTag();
			}
			else
			{
				// Each type's visibility is set only here, at inflation; this holds because the
				// list recycles a convertView only into a row of the same view type.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_code_list_item, null);
				holder = new InvitationCodeHolder();
				view.setTag(holder);
				holder.codeView = (TextView)view.findViewById(R.id.invitation_code_code);
				holder.statusView = (TextView)view.findViewById(R.id.invitation_code_status);
				holder.iconView = (ImageView)view.findViewById(R.id.invitation_code_icon);
				if(type == 0)
					holder.statusView.setVisibility(View.VISIBLE);
				else
				{
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							InvitationCode icode = (InvitationCode)v.getTag();
							StartActivityManager.startUserDetailActivity(InvitationCodeActivity.this, icode.getUsedUserId());
						}
					});
				}
			}
			holder.codeView.setText(code.getCode());
			// For unused codes, status 0 gets one label and any other status gets the other.
			if(type == 0)
				holder.statusView.setText(code.getStatus() == 0 ? "未注册" : "已注册");
			else
			{
				holder.iconView.setTag(code);
				Utils.setUserAvatar(holder.iconView, code.getUsedUserIcon());
			}
			return view;
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		initMySelf();
	}

	/**
	 * Data comes before views because initMyView hands the adapter to the list, and the first
	 * fetch runs last, once everything it updates exists.
	 */
	protected void initMySelf()
	{
		initMyData();
		initMyView();
		getCodes();
	}
	
	protected void initMyData()
	{
		codes = new ArrayList<InvitationCode>();
		// The adapter wraps this same codes list, so appending to codes and calling
		// notifyDataSetChanged is how new rows appear.
		adapter = new InvitationCodeAdapter(this, R.id.invitation_code_list, codes);
	}
	
	protected void initMyView()
	{
		pullList = (PullToRefreshListView)findViewById(R.id.invitation_code_list);
		pullList.setOnRefreshListener(this);
		pullList.setAdapter(adapter);
		progressBar = (ProgressBar)findViewById(R.id.loading_bar);
		nodata = (TextView)findViewById(R.id.invitation_code_no_data);
	}
	
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
	{
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		getCodes();
	}
	
	/**
	 * Pages by id: minId is the id of the last loaded code, or 0 when nothing is loaded yet. For
	 * example, with 20 codes whose last id is 57, the request asks from 57. Only exceptions thrown
	 * during the call become a toast; the result itself comes back through onGetInvitationCodes.
	 */
	public void getCodes()
	{
		long minId = 0;
		int size = codes.size();
		if(size > 0)
			minId = codes.get(size - 1).getId();
		GetInvitationCodeRequest request = new GetInvitationCodeRequest(CurrentUser.getUserId());
		request.setMinId(minId);
		try 
		{
			InvitationCodeBusiness.getInvitationCodes(this, request);
		}
		catch (Exception e) 
		{
			Toast.makeText(N13Application.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onGetInvitationCodes(BusinessResult result, List<InvitationCode> codes) 
	{
		// The bar covers only the first load; setting it to null makes every later reply skip this
		// step.
		if(progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
			progressBar = null;
		}
		if(result.isSuccess())
		{
			if(codes != null && codes.size() > 0)
			{
				this.codes.addAll(codes);
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			// On failure the rows already loaded stay in place and only the message is shown.
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
		}
		// The empty text depends on the total list after the reply, so it also appears when the
		// very first load fails.
		if(this.codes.size() == 0)
		{
			if(nodata.getVisibility() != View.VISIBLE)
				nodata.setVisibility(View.VISIBLE);
		}
		else
		{
			if(nodata.getVisibility() != View.GONE)
				nodata.setVisibility(View.GONE);
		}
		// Called on success and failure alike, so the pull indicator always resets.
		pullList.onRefreshComplete();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one menu item, always shown as an action, whose click submits an application for a
		// code.
		MenuItem choose = menu.add(0, 0, 0, "申请邀请码");
		choose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		choose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				applyInvitationCode();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	public void applyInvitationCode()
	{
		try 
		{
			InvitationCodeBusiness.applyInvitationCode(this);
		} 
		catch (Exception e) 
		{
			Toast.makeText(N13Application.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Success shows a fixed message that the request awaits review; failure shows getMessage
	 * rather than the getFullMessage used for list loads.
	 */
	@Override
	public void onApplyInvitationCode(BusinessResult result) {
		if(result.isSuccess())
		{
			Toast.makeText(N13Application.getContext(), "申请成功，请耐心等待审核", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(N13Application.getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
