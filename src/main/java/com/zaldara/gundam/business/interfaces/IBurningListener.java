/*
 * Two callbacks, one for burning and one for unburning, each given only a BusinessResult.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IBurningListener extends IBusinessResultListener {

	public abstract void onBurningListener(BusinessResult result);

	public abstract void onUnburningListener(BusinessResult result);

}
