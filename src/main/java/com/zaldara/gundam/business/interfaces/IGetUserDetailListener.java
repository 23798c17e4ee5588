/*
 * Receives a BusinessResult with a UserDetail, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.UserDetail;

public interface IGetUserDetailListener extends IBusinessResultListener {

	void onGetUserDetailListener(BusinessResult result, UserDetail detail);

}
