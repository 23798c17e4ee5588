/*
 * Receives a BusinessResult with a QuestionChallenge, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.QuestionChallenge;

public interface IGetQuestionsListener extends IBusinessResultListener {

	public abstract void onGetQuestions(BusinessResult result,
			QuestionChallenge challenge);

}
