/*
 * Receives a BusinessResult, a List of Production and an int sum, besides the inherited error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetRecommendProductionByAddQuestionListener extends IBusinessResultListener {

	public abstract void onGetRecommendProductionByAddQuestionListener(BusinessResult result ,
			List<Production>productions , int sum);

}
