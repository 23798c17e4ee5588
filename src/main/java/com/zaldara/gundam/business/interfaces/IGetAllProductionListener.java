/*
 * Two callbacks, for latest and older fetches, each given a BusinessResult and a List of
 * Production.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetAllProductionListener extends IBusinessResultListener {

	void onGetLatestAllProduction(BusinessResult result, List<Production> productions);

	void onGetOlderAllProduction(BusinessResult result,  List<Production> productions);
}
