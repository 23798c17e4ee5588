/*
 * Receives a BusinessResult with a single Question, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Question;

public interface IGetReviewQuestionListener extends IBusinessResultListener {

	public abstract void onGetReviewQuestionListener(BusinessResult result,
			Question question);

}
