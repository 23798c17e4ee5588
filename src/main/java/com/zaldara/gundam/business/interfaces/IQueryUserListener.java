/*
 * Receives a BusinessResult with a List of User, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

import java.util.List;

public interface IQueryUserListener extends IBusinessResultListener {

	public abstract void onQueryUserListener(BusinessResult result,
			List<User> users);

}
