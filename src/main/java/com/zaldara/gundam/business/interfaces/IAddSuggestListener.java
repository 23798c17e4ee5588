/*
 * Receives only a BusinessResult, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IAddSuggestListener extends IBusinessResultListener {
	
	void onAddSuggestListener(BusinessResult result);

}
