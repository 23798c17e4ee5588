/*
 * Receives a BusinessResult and a List of User, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

import java.util.List;

public interface IGetFollowingListener extends IBusinessResultListener {

	void onGetFollowings(BusinessResult result, List<User> followings);

}
