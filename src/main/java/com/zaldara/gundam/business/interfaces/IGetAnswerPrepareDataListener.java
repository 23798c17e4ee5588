/*
 * Receives a BusinessResult with an AnswerConfig, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.AnswerConfig;

public interface IGetAnswerPrepareDataListener extends IBusinessResultListener {

	public abstract void onGetAnswerPrepareData(BusinessResult result,
			AnswerConfig answerConfig);
}
