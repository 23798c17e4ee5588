/*
 * Receives a BusinessResult with a List of ImageCount, besides the inherited token and Volley
 * error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.ImageCount;

import java.util.List;

public interface IGetImageCounterListener extends IBusinessResultListener {

	public abstract void onGetImageCounter(BusinessResult result,
			List<ImageCount> counter);

}
