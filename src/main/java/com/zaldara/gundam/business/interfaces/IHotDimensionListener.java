/*
 * Receives a BusinessResult with a List of Dimension, plus the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Dimension;

import java.util.List;

public interface IHotDimensionListener extends IBusinessResultListener {

	public abstract void onGetHotDimensions(BusinessResult result ,List<Dimension> dimensions);

}
