/*
 * Receives a BusinessResult and a String, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IHeartbeatListener extends IBusinessResultListener {
	
	void onHeartbeatListener(BusinessResult result, String hb);

}
