/*
 * Receives a BusinessResult with a ProductionDetailInfo, besides the inherited token and Volley
 * error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.ProductionDetailInfo;

public interface IGetProductionDetailListener extends IBusinessResultListener {
	
	void onGetProductionDetailListener(BusinessResult result, ProductionDetailInfo pd);

}
