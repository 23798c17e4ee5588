/*
 * Handles ACTION_VIEW links that carry eventId and businessId query parameters. If the app is not
 * running, it relaunches the app through its own launch intent and passes both values along as
 * extras. If the app is running, a single specific eventId opens DimensionInfoActivity with
 * businessId parsed as a long, once checkLogin has passed, while any other eventId just closes the
 * screen. When checkLogin fails, goLogin opens LoginActivity and passes the same two values to it.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.util.CheckUtil;

public class ShareActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		Intent intent = getIntent();
		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri != null){
				String eventId = uri.getQueryParameter("eventId");
				String businessId = uri.getQueryParameter("businessId");
				if(!N13Application.isRun()){
					//app未运行，通过启动入口打开并带上参数
					Intent iStart = getPackageManager().getLaunchIntentForPackage("com.zaldara.gundam");
					// NEW_TASK together with CLEAR_TOP starts the app's entry screen in a task and
					// clears any activities above it.
					iStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					iStart.setAction(Intent.ACTION_VIEW);
					iStart.putExtra("eventId", eventId);
					iStart.putExtra("businessId", businessId);
					startActivity(iStart);
					finish();
				}else{
					//app正在运行
					if("141012".equals(eventId)){
						if(checkLogin(eventId,businessId)){
							Intent iIntent = new Intent(ShareActivity.this, DimensionInfoActivity.class);
							iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							iIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							iIntent.setAction(Intent.ACTION_VIEW);
							try {
								// businessId is used as a numeric dimension id, so a missing or
								// non-numeric value throws here and nothing is started.
								iIntent.putExtra("DimensionId", Long.parseLong(businessId));
								startActivity(iIntent);
							} catch (NumberFormatException e) {
								// Missing or non-numeric id: close without navigating.
							}
						}
					}
					
					// Reached for every eventId while the app is running, including after a failed
					// login check, so this screen never stays open in that case.
					finish();
				}
			}
		}
	}
	
	/**
	 * Returns false, and starts the login screen first, when the user, the token or the account
	 * info is missing, or when the account is marked as logged out.
	 */
	private boolean checkLogin(String eventId,String businessId){
		boolean bCheck = true;
		User user = CurrentUser.getCurrentUser();
		UserAccountInfo userAccount = CurrentUser.getUserAccountInfo();
		String token = CurrentUser.getToken();
		
		if(null == user || CheckUtil.isNull(token) || CheckUtil.isNull(userAccount)){
			goLogin(eventId,businessId);
			bCheck = false;
		}else{
			if(userAccount.isLogout()){
				goLogin(eventId,businessId);
				bCheck = false;
			}
		}
		
		return bCheck;
	}
	
	public void goLogin(String eventId,String businessId){
		Intent iIntent = new Intent(ShareActivity.this, LoginActivity.class);
		iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iIntent.setAction(Intent.ACTION_VIEW);
		iIntent.putExtra("eventId", eventId);
		iIntent.putExtra("businessId", businessId);
		startActivity(iIntent);
	}
}
