/*
 * Receives a BusinessResult and an id as a boxed Long, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface ILeaveDimensionListener extends IBusinessResultListener {

	public abstract void onLeaveDimensionListener(BusinessResult result, Long id);
}
