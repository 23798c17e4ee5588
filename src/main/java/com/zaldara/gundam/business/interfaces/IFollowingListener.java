/*
 * Four callbacks, for follow, unfollow, black and unblack, each given a BusinessResult and the
 * User concerned, besides the inherited error handlers.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

public interface IFollowingListener extends IBusinessResultListener{
	
	public abstract void onFollowingSomeOne(BusinessResult result,  User user);
	public abstract void unfollowSomeone(BusinessResult result,  User user);
	public abstract void onBlackSomeOne(BusinessResult result,  User user);
	public abstract void unBlackSomeOne(BusinessResult result,  User user);

}
