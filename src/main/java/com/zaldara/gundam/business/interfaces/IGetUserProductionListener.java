/*
 * Two callbacks, latest and older, each given a BusinessResult and a List of Production, besides
 * the inherited error handlers.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetUserProductionListener extends IBusinessResultListener{
	void onGetLatestUserProduction(BusinessResult result, List<Production> productions);
	void onGetOlderUserProduction(BusinessResult result, List<Production> productions);
}
