/*
 * Static helpers that send production requests through SaniiAPI.requestAPI and turn each
 * BusinessResult into domain objects for a listener interface supplied by the caller. Every method
 * works in the same order: it builds an anonymous Volley Response.Listener, then issues the
 * request. When the response arrives, that inner listener parses the data with Json2BeanUtil only
 * if result.isSuccess(), then calls one method on the caller's listener with the raw result and
 * the parsed value, which is null on failure. The class keeps no state of its own, and the token
 * is read from CurrentUser when the request is sent, not when the reply arrives. The paired
 * "Latest" and "Older" methods use the same endpoint and differ only in which callback they fire.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IGetAllLibProductionListener;
import com.zaldara.gundam.business.interfaces.IGetAllProductionListener;
import com.zaldara.gundam.business.interfaces.IGetProductionDetailListener;
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByAddListener;
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByAddQuestionListener;
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByReviewQuestionListener;
import com.zaldara.gundam.business.interfaces.IGetUserMasterProductionListener;
import com.zaldara.gundam.business.interfaces.IGetUserProductionListener;
import com.zaldara.gundam.business.interfaces.IQueryProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.ProductionDetailInfo;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetAllProductionRequest;
import com.zaldara.gundam.request.GetProductionDetailRequest;
import com.zaldara.gundam.request.GetRecommendProductionByAddQuestionRequest;
import com.zaldara.gundam.request.GetUserMasterProductionRequest;
import com.zaldara.gundam.request.GetUserProductionRequest;
import com.zaldara.gundam.request.SearchProductionRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONObject;

public class ProductionBusiness {
	/**
	 * 获取用户近期作品列表(首次获取)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getLatestUserProduction(final IGetUserProductionListener listener, GetUserProductionRequest productionRequest)
			throws Exception {
		// Parsing runs inside the response callback, so it happens when the reply is delivered. On
		// a failed result the list stays null but the callback still fires, so implementations of
		// onGetLatestUserProduction must accept a null list.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				listener.onGetLatestUserProduction(result,productions);
			}
		};
		// Uses the same endpoint as getOlderUserProduction. Which page comes back depends only on
		// the fields set in productionRequest; this method only decides that the reply goes to
		// onGetLatestUserProduction.
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "production/user/get", productionRequest,innerListener,listener);
	}
	
	/**
	 * 获取用户近期作品列表(下拉加载)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getOlderUserProduction(final IGetUserProductionListener listener,GetUserProductionRequest productionRequest) throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				// This is the only difference from getLatestUserProduction: the reply goes to
				// onGetOlderUserProduction, so one listener can tell a first load from a paged
				// load.
				listener.onGetOlderUserProduction(result,productions);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "production/user/get", productionRequest,innerListener,listener);
	}
	
	/**
	 * 获取作品列表(首次获取)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getLatestAllProduction(final IGetAllProductionListener listener, GetAllProductionRequest productionRequest)
			throws Exception {
		// Same pattern as the user list, but over "production/all". The list passed on is null
		// whenever isSuccess() is false.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				listener.onGetLatestAllProduction(result,productions);				
			}
		};
		// Shares "production/all" with getOlderAllProduction; the paging position comes only from
		// productionRequest.
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "production/all", productionRequest,innerListener,listener);
	}
	
	/**
	 * 获取作品列表(下拉加载)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getOlderAllProduction(final IGetAllProductionListener listener,GetAllProductionRequest productionRequest) throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				// Routes the "production/all" reply to the paged-load callback instead of the
				// first-load one.
				listener.onGetOlderAllProduction(result,productions);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "production/all", productionRequest,innerListener,listener);
	}
	
	
	
	
	
	/**
	 * 搜索番组
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void queryProduction(final IQueryProductionListener listener,SearchProductionRequest productionRequest) throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			public void onResponse(BusinessResult result) {
				List<Production> productions = null; 
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				listener.onQueryProductionListener(result,productions);
			}
		};
		// Search is the only call in this class sent as POST. The matching productions come back
		// through onQueryProductionListener, and the list is null when the search fails.
		SaniiAPI.requestAPI(CurrentUser.getToken(),
				Request.Method.POST, 
				"production/query", 
				productionRequest,
				innerListener,
				listener);
	}
	
	/**
	 * 获取动画库里的人气番组和推荐的新番
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getRecommendProductionByAdd(final IGetRecommendProductionByAddListener listener,UserIdRequest productionRequest) throws Exception{
	 
	  Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

	   @Override
	   public void onResponse(BusinessResult result) {
	    List<Production> hotProductions = null;
	    List<Production> newCanPlayProductions = null;
	    // Here the data is a JSON object holding two named arrays, not a bare array. optJSONArray
	    // returns null for a missing or non-array key instead of throwing, and that null is handed
	    // to Json2BeanUtil.getProductions.
	    if(result.isSuccess()){
	     hotProductions = Json2BeanUtil.getProductions(result.getDataAsJsonObject().optJSONArray("hotProductions"));
	     newCanPlayProductions = Json2BeanUtil.getProductions(result.getDataAsJsonObject().optJSONArray("newCanPlay"));
	     
	    }
	    // On failure both lists are null together; on success each list reflects its own key.
	    listener.onGetRecommendProductionByAddListener(result, hotProductions, newCanPlayProductions);
	   }
	  };

	  
	  SaniiAPI.requestAPI(CurrentUser.getToken(),
	    Request.Method.GET, 
	    "recommend/production/hot/new", 
	    productionRequest,
	    innerListener,
	    listener);
	 }
	
	
	
	/**
	 * Fetches recommendations for the add-question flow. productionRequest is final because the
	 * response callback reads its type and passes it back, so the caller can tell which type a
	 * reply belongs to. The type is read when the reply arrives, so changing the request object
	 * after the call changes what is reported.
	 */
	public static void getRecommendProductionByAddQuestion(final IGetRecommendProductionByAddQuestionListener listener,final GetRecommendProductionByAddQuestionRequest productionRequest) throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess())
				{
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				
				listener.onGetRecommendProductionByAddQuestionListener(result, productions,productionRequest.getType());
			}
		
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(),
                Request.Method.GET, 
                "recommend/production/byAddQuestion/get", 
                productionRequest,
                innerListener,
                listener);
	}
	
	/**
	 * 获取问题审核时的推荐动画
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getRecommendProductionByReviewQuestion(final IGetRecommendProductionByReviewQuestionListener listener,GetRecommendProductionByAddQuestionRequest productionRequest) throws Exception
	{
		// Takes the same request type as the add-question variant but calls the review-question
		// endpoint, and it does not pass the request type back to the listener.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess())
				{
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				
				listener.onGetRecommendProductionByReviewQuestionListener(result, productions);
			}
		
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(),
                Request.Method.GET, 
                "recommend/production/byReviewQuestion/get", 
                productionRequest,
                innerListener,
                listener);
	}
	
	/**
	 * 获取动画详细信息
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getProductionDetail(final IGetProductionDetailListener listener,GetProductionDetailRequest productionRequest) throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				// The detail data is a single JSON object mapped to one ProductionDetailInfo; the
				// value passed on is null when the request fails.
				ProductionDetailInfo productionDetailInfo = null;
				if(result.isSuccess()){
					productionDetailInfo = Json2BeanUtil.getProductionDetailInfo(result.getDataAsJsonObject());
				}
				listener.onGetProductionDetailListener(result, productionDetailInfo);
			}
			
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"production/detail/get", 
				productionRequest, 
				innerListener, 
				listener);
		
	}
	
	/**
	 * 获取近期制作和做过的动画列表(首次获取)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getLatestUserMasterProduction(final IGetUserMasterProductionListener listener,GetUserMasterProductionRequest productionRequest) throws Exception
	{
		// The first load of the user's master list; the request object decides which records are
		// returned.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				listener.onGetLatestUserMasterProductionListener(result,productions);
			}
			
		};
		
		// Shares "user/master/list" with getOlderUserMasterProduction; only the callback differs.
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"user/master/list", 
				productionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * 获取近期制作和做过的动画列表(下拉加载)
	 * @param listener
	 * @param productionRequest
	 * @throws Exception
	 */
	public static void getOlderUserMasterProduction(final IGetUserMasterProductionListener listener,GetUserMasterProductionRequest productionRequest) throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Production> productions = null;
				if(result.isSuccess()){
					productions = Json2BeanUtil.getProductions(result.getDataAsJsonArray());
				}
				// The paged reply from "user/master/list" goes to its own callback so the caller
				// can append rather than replace.
				listener.onGetOlderUserMasterProductionListener(result,productions);
			}
			
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"user/master/list", 
				productionRequest, 
				innerListener, 
				listener);
	}
	
	/**
	 * Loads four production lists from one response object. All four are null together when the
	 * request fails.
	 */
	public static void getAllLibProduction(final IGetAllLibProductionListener listener,UserIdRequest productionRequest) throws Exception
	{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				List<Production> hotProductions = null;
				List<Production> newMasterProductions =null;
				List<Production> newAddProductions = null;
				List<Production> waitQuestionProductions =null;
				if(result.isSuccess())
				{
					// The data object is fetched once and reused for all four keys. Mind the
					// mapping: "newCanPlay" fills newAddProductions, "newCanMaster" fills
					// newMasterProductions and "rewardProductions" fills waitQuestionProductions.
					JSONObject jsonObject = result.getDataAsJsonObject();
				    hotProductions = Json2BeanUtil.getProductions(jsonObject.optJSONArray("hotProductions"));
				    newAddProductions = Json2BeanUtil.getProductions(jsonObject.optJSONArray("newCanPlay"));
				    newMasterProductions = Json2BeanUtil.getProductions(jsonObject.optJSONArray("newCanMaster"));
				    waitQuestionProductions = Json2BeanUtil.getProductions(jsonObject.optJSONArray("rewardProductions"));
				    
				}
				// The callback takes the lists in the order hot, master, add, wait, which differs
				// from the order they are parsed above. Keep both in step when adding or
				// reordering a list.
				listener.onGettAllLibProduction(result,hotProductions,newMasterProductions,newAddProductions,waitQuestionProductions);
			}
			
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), 
				Request.Method.GET, 
				"/production/lib/all", 
				productionRequest, 
				innerListener, 
				listener);
	}
}
