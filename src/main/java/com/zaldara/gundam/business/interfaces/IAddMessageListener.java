/*
 * Receives a bare BusinessResult with no payload, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IAddMessageListener extends IBusinessResultListener{

	public abstract void onAddMessageListener(BusinessResult result);
}
