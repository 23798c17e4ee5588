/*
 * Static helpers for the question flows: adding, reviewing, fetching, answering, deleting and
 * remarking questions. Each issues one request through SaniiAPI.requestAPI and reports to the
 * caller's listener from an anonymous Volley Response.Listener. Parsing happens only when
 * result.isSuccess(). The answer-prepare, question-fetch and answer-submit paths wrap parsing in
 * try/catch and, on any exception, replace the result with
 * BusinessResult.getBuildObjectErrorResult(), so the listener sees a failure. A successful
 * answer-prepare or answer submission pushes any returned UserStrength into CurrentUser before the
 * listener runs. Delete and remark build their requests from the Question and CurrentUser's id,
 * then pass the Question back.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IAddQuestionListener;
import com.zaldara.gundam.business.interfaces.IDeleteQuestionListener;
import com.zaldara.gundam.business.interfaces.IGetAnswerPrepareDataListener;
import com.zaldara.gundam.business.interfaces.IGetQuestionsListener;
import com.zaldara.gundam.business.interfaces.IGetReviewQuestionListener;
import com.zaldara.gundam.business.interfaces.IGetUserQuestionListener;
import com.zaldara.gundam.business.interfaces.IQuestionSubmitListener;
import com.zaldara.gundam.business.interfaces.IRemarkQuestionListener;
import com.zaldara.gundam.business.interfaces.IReviewQuestionListener;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.domain.QuestionChallenge;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AddQuestionRequest;
import com.zaldara.gundam.request.AnswerSubmitRequest;
import com.zaldara.gundam.request.DeleteQuestionRequest;
import com.zaldara.gundam.request.GetAnswerPrepareDataRequest;
import com.zaldara.gundam.request.GetQuestionRequest;
import com.zaldara.gundam.request.GetReviewQuestionRequest;
import com.zaldara.gundam.request.GetUserQuestionRequest;
import com.zaldara.gundam.request.RemarkQuestionRequest;
import com.zaldara.gundam.request.ReviewQuestionRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

public class QuestionBusiness
{
	/**
	 * 添加问题
	 * @param listener
	 * @param questionRequest
	 * @throws Exception
	 */
	public static void addQuestion(final IAddQuestionListener listener, AddQuestionRequest questionRequest)throws Exception
	{
		// Nothing is parsed here: the listener gets only the raw result and must check success
		// itself.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				listener.onAddQuestionListener(result);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"question/add", 
				questionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取可审核的题目
	 * @param listener
	 * @param questionRequest
	 * @throws Exception
	 */
	public static void getReviewQuestion(final IGetReviewQuestionListener listener, GetReviewQuestionRequest questionRequest)throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				// The review endpoint returns one question as a JSON object; the value is null
				// when the request fails.
				Question question = null;
				if(result.isSuccess())
				{
					question = Json2BeanUtil.getQuestion(result.getDataAsJsonObject());
				}
				listener.onGetReviewQuestionListener(result, question);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"question/review/get", 
				questionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取答题前准备数据
	 * @param listener
	 * @param productionId
	 * @throws Exception
	 */
	public static void getAnswerPrepareData(final IGetAnswerPrepareDataListener listener, long productionId)throws Exception
	{
		// The request is built here from CurrentUser's id and the given productionId, so the
		// caller needs no request object. The user id is taken when the call is made.
		GetAnswerPrepareDataRequest answerPrepareDataRequest = new GetAnswerPrepareDataRequest(CurrentUser.getUserId(),productionId);
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				AnswerConfig answerConfig = null;
				if(result.isSuccess())
				{
					// The order matters: parse, read the strength, then push it into CurrentUser.
					// Any exception in these steps replaces result with the build-object error
					// result. For example, if getAnswerConfig returned null, getUserStrength would
					// throw, answerConfig would stay null and the listener would get an error
					// result. If only changeCurrentUserStrength threw, answerConfig would be
					// non-null but result would still report an error.
					try
					{
						answerConfig = Json2BeanUtil.getAnswerConfig(result.getDataAsJsonObject());
						UserStrength userStrength = answerConfig.getUserStrength();
						// A missing strength leaves CurrentUser's strength as it was rather than
						// clearing it.
						if(userStrength != null)
						{
							CurrentUser.changeCurrentUserStrength(userStrength);
						}
					} catch (Exception e)
					{
						result = BusinessResult.getBuildObjectErrorResult();
					}
				}
				listener.onGetAnswerPrepareData(result, answerConfig);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"production/user/detail", 
				answerPrepareDataRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取答题题目
	 * @param listener
	 * @param getQuestionRequest
	 * @throws Exception
	 */
	public static void getQuestions(final IGetQuestionsListener listener, GetQuestionRequest getQuestionRequest)throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				QuestionChallenge questionChallenge = null;
				if(result.isSuccess())
				{
					try
					{
						// A parse failure turns a successful reply into the build-object error
						// result, and the listener receives a null QuestionChallenge.
						questionChallenge = Json2BeanUtil.getQuestionChallenge(result.getDataAsJsonObject());
					} catch (Exception e)
					{
						result = BusinessResult.getBuildObjectErrorResult();
					}
				}
				listener.onGetQuestions(result, questionChallenge);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"question/get", 
				getQuestionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取注册时需要回答的题目
	 * @param listener
	 * @param requestData
	 * @throws Exception
	 */
	public static void getRegisterQuestions(final IGetQuestionsListener listener, UserIdRequest requestData)throws Exception
	{
		// Uses the same parsing, error handling and onGetQuestions callback as getQuestions, so
		// one listener can serve both; only the endpoint and token differ.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				QuestionChallenge questionChallenge = null;
				if(result.isSuccess())
				{
					try
					{
						questionChallenge = Json2BeanUtil.getQuestionChallenge(result.getDataAsJsonObject());
					} catch (Exception e)
					{
						result = BusinessResult.getBuildObjectErrorResult();
					}
				}
				listener.onGetQuestions(result, questionChallenge);
			}

		};
		// Sends the fixed string "noToken" in place of CurrentUser.getToken(), so this call does
		// not read the stored session.
		SaniiAPI.requestAPI("noToken", 
				Request.Method.GET, 
				"question/get/register", 
				requestData, 
				innerListener, 
				listener);
	}
	
	
	
	/**
	 * 答题提交
	 * @param listener
	 * @param submitQuestionRequest
	 * @throws Exception
	 */
	public static void questionSubmit(final IQuestionSubmitListener listener, AnswerSubmitRequest submitQuestionRequest)throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				AnswerConfig answerConfig = null;
				if(result.isSuccess())
				{
					// Same strength update as getAnswerPrepareData. CurrentUser is updated before
					// onQuestionSubmit runs, so the listener already sees the new strength.
					try
					{
						answerConfig = Json2BeanUtil.getAnswerConfig(result.getDataAsJsonObject());
						UserStrength userStrength = answerConfig.getUserStrength();
						if(userStrength != null)
						{
							CurrentUser.changeCurrentUserStrength(userStrength);
						}
					} catch (Exception e)
					{
						result = BusinessResult.getBuildObjectErrorResult();
					}
				}
				listener.onQuestionSubmit(result, answerConfig);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"question/answer/submit", 
				submitQuestionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 注册答题结果提交
	 * @param listener
	 * @param submitQuestionRequest
	 * @throws Exception
	 */
	public static void registerQuestionSubmit(final IQuestionSubmitListener listener, AnswerSubmitRequest submitQuestionRequest)throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				// Always passes null for the AnswerConfig, even on success, so any listener shared
				// with questionSubmit must accept a null config.
				listener.onQuestionSubmit(result, null);
			}

		};
		// Unlike getRegisterQuestions, this registration call does send the stored token.
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"account/register/question", 
				submitQuestionRequest, 
				innerListener, 
				listener);
	}
	
	
	/**
	 * 题目审核
	 * @param listener
	 * @param reviewQuestionRequest
	 * @throws Exception
	 */
	public static void reviewQuestion(final IReviewQuestionListener listener,ReviewQuestionRequest reviewQuestionRequest) throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				// Like addQuestion, nothing is parsed; the listener inspects the raw result.
				listener.onReviewQuestionListener(result);
			}
			
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"question/review", 
				reviewQuestionRequest, 
				innerListener, 
				listener);
		
	}
	
	/**
	 * 获取近期用户出题列表(首次获取)
	 * @param listener
	 * @param questionRequest
	 * @throws Exception
	 */
	public static void getLatestUserQuestionList(final IGetUserQuestionListener listener,GetUserQuestionRequest questionRequest) throws Exception
	{
		// The first load of the user's own questions; the list is null on failure.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Question> questions = null;
				if(result.isSuccess()){
					questions = Json2BeanUtil.getQuestions(result.getDataAsJsonArray());
				}
				listener.onGetLatestUserQuestionListener(result,questions);
			}
			
		};
		
		// Shares "user/question/list" with getOlderUserQuestionList; paging comes only from
		// questionRequest.
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"user/question/list", 
				questionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取近期用户出题列表(下拉加载)
	 * @param listener
	 * @param questionRequest
	 * @throws Exception
	 */
	public static void getOlderUserQuestionList(final IGetUserQuestionListener listener,GetUserQuestionRequest questionRequest) throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Question> questions = null;
				if(result.isSuccess()){
					questions = Json2BeanUtil.getQuestions(result.getDataAsJsonArray());
				}
				// The paged reply goes to a separate callback so the caller can append to its
				// list.
				listener.onGetOlderUserQuestionListener(result,questions);
			}
			
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"user/question/list", 
				questionRequest, 
				innerListener, 
				listener);
	}


	/**
	 * 删除问题
	 * @param listener
	 * @param question
	 * @throws Exception
	 */
	public static void deleteQuestion(final IDeleteQuestionListener listener,final Question question) throws Exception
	{
		// question.getId() is read before any request is sent, so a null question throws from this
		// method itself rather than inside the callback.
		DeleteQuestionRequest deleteQuestionRequest = new DeleteQuestionRequest();
		deleteQuestionRequest.setQuestionId(question.getId());
		deleteQuestionRequest.setUserId(CurrentUser.getUserId());
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				// The same Question instance is handed back so the caller can find the item to
				// remove; this code does not check result first.
				listener.onDeleteQuestion(result, question);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"question/del", 
				deleteQuestionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 标记问题
	 * @param listener
	 * @param question
	 * @param remarkType
	 * @throws Exception
	 */
	public static void remarkQuestion(final IRemarkQuestionListener listener,final Question question,final int remarkType) throws Exception
	{
		RemarkQuestionRequest remarkQuestionRequest = new RemarkQuestionRequest();
		remarkQuestionRequest.setQuestionId(question.getId());
		remarkQuestionRequest.setUserId(CurrentUser.getUserId());
		// remarkType is sent as the request's good field, then passed back to the callback
		// together with the Question.
		remarkQuestionRequest.setGood(remarkType);
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result)
			{
				listener.onRemarkQuestion(result, question,remarkType);
			}

		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.POST, 
				"question/remark", 
				remarkQuestionRequest, 
				innerListener, 
				listener);
	}
}
