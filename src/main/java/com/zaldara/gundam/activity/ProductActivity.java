package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the products (观物) tab of MainActivity, the screen that hosts ProductFragment: its
 * fragments work only inside MainActivity. The main screen is brought back on top of the stack
 * and recreated on that tab, and this screen closes.
 */
public class ProductActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity opens on the tab given by "currentItem"; 1 is the products tab.
		intent.putExtra("currentItem", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
