// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Opens the WeChat app; false when it cannot be opened. */
	boolean openWXApp();
}
