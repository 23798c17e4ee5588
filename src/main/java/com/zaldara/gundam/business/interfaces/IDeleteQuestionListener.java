/*
 * Receives a BusinessResult with a Question, besides the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Question;

public interface IDeleteQuestionListener extends IBusinessResultListener {
	
	public abstract void onDeleteQuestion(BusinessResult result, Question question);
}
