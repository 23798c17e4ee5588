/*
 * Receives a BusinessResult with a List of User nudgers, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

import java.util.List;

public interface INudgersListener extends IBusinessResultListener {

	void onGetNudgers(BusinessResult result, List<User> nudgers);

}
