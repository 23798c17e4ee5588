/*
 * One callback receiving a BusinessResult and two separate Production lists, passed as wa and ac.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetRecommendProductionByAddListener extends IBusinessResultListener {

	void onGetRecommendProductionByAddListener(BusinessResult result,
			List<Production> wa, List<Production> ac);

}
