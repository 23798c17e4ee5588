package com.zaldara.gundam.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaldara.cim.client.CIMPushManager;
import com.zaldara.cim.client.OnCIMMessageListener;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.activity.BaseActivity;

/**
 * Base of the screens that follow the chat connection. While the screen is in front it watches
 * the network and passes each change to onNetworkChanged, and holds the chat connection for the
 * current user's push account; the subclass answers all the OnCIMMessageListener callbacks.
 */
public abstract class CIMMonitorActivity extends BaseActivity implements OnCIMMessageListener {

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when no network is connected.
			onNetworkChanged(manager.getActiveNetworkInfo());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The connectivity broadcast is sticky, so the current state arrives once at registration.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		CIMPushManager.connect(CurrentUser.getUserPushBindAccount(), this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(networkReceiver);
		CIMPushManager.disconnect(this);
		super.onPause();
	}
}
