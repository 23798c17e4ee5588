/*
 * Two callbacks, latest and older, each given a BusinessResult and a List of Question, besides the
 * inherited token and Volley error handlers.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Question;

import java.util.List;

public interface IGetUserQuestionListener extends IBusinessResultListener {
	
	public abstract void onGetLatestUserQuestionListener(BusinessResult result,  List<Question> questions);
	public abstract void onGetOlderUserQuestionListener(BusinessResult result, List<Question> questions);

}
