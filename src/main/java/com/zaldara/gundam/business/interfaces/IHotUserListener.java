/*
 * Receives a BusinessResult with a List of User, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

import java.util.List;

public interface IHotUserListener extends IBusinessResultListener {

	public abstract void onGetHotUsers(BusinessResult result, List<User> hotUsers);

}
