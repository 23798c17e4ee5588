/*
 * Receives a BusinessResult, a Question and an int type, plus the inherited error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Question;

public interface IRemarkQuestionListener extends IBusinessResultListener {

	public abstract void onRemarkQuestion(BusinessResult result,
			Question question , int type);

}
