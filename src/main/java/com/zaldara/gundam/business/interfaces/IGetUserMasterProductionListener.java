/*
 * Two callbacks, latest and older, each given a BusinessResult and a List of Production; both also
 * inherit the token and Volley error handlers.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetUserMasterProductionListener extends IBusinessResultListener{

	void onGetLatestUserMasterProductionListener(BusinessResult result,
			List<Production> productions);

	void onGetOlderUserMasterProductionListener(BusinessResult result,
			List<Production> productions);

}
