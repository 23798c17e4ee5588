/*
 * Two callbacks, latest and older, each receiving a BusinessResult with a List of User followers.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

import java.util.List;

public interface IGetFollowersListener extends IBusinessResultListener {

	void onGetLatestFollowers(BusinessResult result,List<User> followers);

	void onGetOlderFollowers(BusinessResult result, List<User> followers);

}
