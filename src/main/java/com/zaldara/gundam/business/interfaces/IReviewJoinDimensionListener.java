/*
 * Receives only a BusinessResult, plus the inherited token and Volley error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IReviewJoinDimensionListener extends IBusinessResultListener {

	public abstract void onReviewJoinDimensionListener(BusinessResult result);
}
