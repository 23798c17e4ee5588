/*
 * Receives a BusinessResult with an AnswerConfig, plus the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.AnswerConfig;

public interface IQuestionSubmitListener extends IBusinessResultListener {

	public abstract void onQuestionSubmit(BusinessResult result,
			AnswerConfig answerConfig);

}
