/*
 * Receives only a BusinessResult, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface ILogoutListener extends IBusinessResultListener{

	public abstract void logoutListener(BusinessResult result);
}
