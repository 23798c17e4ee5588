/*
 * Receives a BusinessResult with a Dimension, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Dimension;

public interface IApplyDimensionListener extends IBusinessResultListener {

	public abstract void onApplyDimensionListener(BusinessResult result , Dimension dimension);
}
