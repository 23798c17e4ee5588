/*
 * Receives a BusinessResult with a User, plus the inherited token and Volley error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

public interface ILoginListener extends IBusinessResultListener{

	public abstract void loginListener(BusinessResult result, User user);

}
