/*
 * Receives a bare BusinessResult, besides the inherited token and Volley error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IAddQuestionListener extends IBusinessResultListener{

	public abstract void onAddQuestionListener(BusinessResult result);

}
