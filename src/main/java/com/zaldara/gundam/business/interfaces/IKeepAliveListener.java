/*
 * Receives a BusinessResult with a KeepAlive, plus the inherited token and Volley error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.KeepAlive;

public interface IKeepAliveListener extends IBusinessResultListener {

	public abstract void onKeepAliveListener(BusinessResult result, KeepAlive ka);

}
