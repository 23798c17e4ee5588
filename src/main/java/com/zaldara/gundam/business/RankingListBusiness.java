/*
 * Two static calls fetch ranking data, one from "production/master/get" and one from the
 * total-ranking endpoint. Both send a GET with the current token and, when successful, map the
 * data object to a RankingList through Json2BeanUtil.getRankingList. The listener gets a null
 * RankingList on failure.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IRankingListListener;
import com.zaldara.gundam.domain.RankingList;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.RankingListRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

public class RankingListBusiness {
	/**
	 * 获取当前集番组排行列表
	 * @param listener
	 * @param rankingListRequest
	 * @throws Exception
	 */
	public static void getRankingList(final IRankingListListener listener,RankingListRequest rankingListRequest)throws Exception{
		// Shares IRankingListListener with getTotalRankingList; which callback method fires tells
		// the listener which ranking arrived.
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				RankingList rankingList = null;
				if(result.isSuccess()){
					rankingList = Json2BeanUtil.getRankingList(result.getDataAsJsonObject());
				}
				listener.onGetRankingList(result,rankingList);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "production/master/get", rankingListRequest,innerListener,listener);
	}
	
	/**
	 * 获取总排行列表
	 * @param listener
	 * @param rankingListRequest
	 * @throws Exception
	 */
	public static void getTotalRankingList(final IRankingListListener listener,RankingListRequest rankingListRequest)throws Exception{
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				RankingList rankingList = null;
				if(result.isSuccess()){
					rankingList = Json2BeanUtil.getRankingList(result.getDataAsJsonObject());
				}
				// Goes to onGetToltalRankingList instead of onGetRankingList, so one listener can
				// hold both rankings apart.
				listener.onGetToltalRankingList(result, rankingList);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "/production/master/total/get", rankingListRequest,innerListener,listener);
	}
}
