/*
 * Adds and fetches comments on posts (business type 1) or images (type 2) through the server API
 * and refreshes cached users, posts, images and counts from each reply. The asynchronous methods
 * wrap the caller's listener: on success they parse the reply's data, and if parsing throws they
 * log it and hand the listener the build-error result instead. addCommentSync posts directly and
 * blocks until the reply arrives.
 */
package com.zaldara.gundam.business;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.business.interfaces.ICommentListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.ImageCount;
import com.zaldara.gundam.domain.PostCount;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AddCommentRequest;
import com.zaldara.gundam.request.GetCommentRequest;
import com.zaldara.gundam.util.Json2BeanUtil;
import com.zaldara.gundam.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentBusiness {
	
	//update the users, user, post or image
	public static void updateEntity(JSONObject dataObj, int businessType) throws Exception {
		
		// Runs for any business type; the user object is converted only when present, since
		// optJSONObject yields null for a missing key.
		JSONArray usersArray = dataObj.optJSONArray("users");
		Json2BeanUtil.getUsers(usersArray);
		
		JSONObject userObj = dataObj.optJSONObject("user");
		if (userObj != null) {
			Json2BeanUtil.getUser(userObj);
		}
		
		if (businessType == 1) { // post
			JSONObject postObj = dataObj.optJSONObject("post");
			Json2BeanUtil.getPost(postObj);
		} else if (businessType == 2) { // image			
			JSONObject imageObj = dataObj.optJSONObject("image");
			Json2BeanUtil.getImage(imageObj);
		}
		
	}
	
	//update the entity count (e.g. postCount, imageCount...) 
	public static void updateEntityCount(JSONObject dataObj, int businessType) throws Exception {
		// Both branches read the reply's count object; type 1 stores a PostCount and type 2 an
		// ImageCount in EntityMap, and any other type changes nothing.
		if (businessType == 1) { // post
			JSONObject countObj = dataObj.optJSONObject("count");			
			PostCount pc = Json2BeanUtil.getPostCount(countObj);
			EntityMap.updatePostCount(pc);
		} else if (businessType == 2) { // image			
			JSONObject countObj = dataObj.optJSONObject("count");			
			ImageCount ic = Json2BeanUtil.getImageCount(countObj);
			EntityMap.updateImageCount(ic);
		}		
	}
	
	public static void addComment(final ICommentListener listener, AddCommentRequest request)
			throws Exception {
		
		final int businessType = request.getBusinessType();
		
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			
			@Override
			public void onResponse(BusinessResult result) {				
				// Only successful replies carry counts to apply; failed results pass straight to
				// the listener.
				if (result.isSuccess()) {
					try {
						updateEntityCount(result.getDataAsJsonObject(), businessType);
						
					} catch (Exception e) {
						Log.e("ServiceLog",
								"addComment exception " + e.getMessage(), e);
						// Swapping in the build-error result makes isSuccess false, so the caller
						// does not treat a half-applied reply as success.
						result = BusinessResult.getBuildObjectErrorResult();
					}
				}
				listener.onAddCommentListener(result);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST,
				"comment/add", request, innerListener, listener);
		
	}
	
	public static JSONObject addCommentSync(AddCommentRequest request)
			throws Exception {
		
		RequestParams params = Utils.getSyncRequestParams(request);		
		
		HttpUtils http = new HttpUtils();
		// The read timeout of 120000 ms is two minutes, and sendSync blocks the calling thread for
		// the whole exchange.
		http.configSoTimeout(120000);		
		ResponseStream response = http.sendSync(HttpRequest.HttpMethod.POST, SaniiAPI.local("http://api.sample.example/comment/add"), params);
		// Only status 200 is parsed; any other status closes the stream and throws with the code,
		// so a 500 reply throws ResponseStatusCode=500.
		if (response.getStatusCode() == 200) {			
			return Utils.getJSONFromResponse(response);
		} else {
			int statusCode = response.getStatusCode();
			response.close();
			throw new Exception("ResponseStatusCode="+statusCode);
		}		
	}
	
	public static void getLastestComments(final ICommentListener listener, GetCommentRequest request)
			throws Exception {
		
		final int businessType = request.getBusinessType();
		
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			
			@Override
			public void onResponse(BusinessResult result) {
				// Stays null when the reply fails or has no data object; if updateEntity throws
				// after the list is built, the list is still passed along with the build-error
				// result.
				List<Comment> comments = null;
				try {
					if (result.isSuccess()) {
						JSONObject dataObj = result.getDataAsJsonObject();
						
						if (dataObj != null) {
							//build List<Comment> and update usersMap
							JSONObject commentListObj = dataObj.optJSONObject("data");					
							comments = Json2BeanUtil.buildCommentsAndUpdateUsers(commentListObj);
							
							// Runs after the comments are built, refreshing cached users and the
							// post or image for the given business type.
							updateEntity(dataObj, businessType);
						}
					}					
				} catch (Exception e) {
					Log.e("ServiceLog",
							"getLastestComments exception " + e.getMessage(), e);
					result = BusinessResult.getBuildObjectErrorResult();
				}
				listener.onGetLastestCommentListener(result, comments);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET,
				"comment/get", request, innerListener, listener);
		
	}
	
	/**
	 * Same flow and same comment/get endpoint as getLastestComments; only the request and the
	 * callback, onGetOlderCommentListener, differ.
	 */
	public static void getOlderComments(final ICommentListener listener, GetCommentRequest request)
			throws Exception {
		
		final int businessType = request.getBusinessType();
		
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {
			
			@Override
			public void onResponse(BusinessResult result) {
				List<Comment> comments = null;
				try {
					if (result.isSuccess()) {
						JSONObject dataObj = result.getDataAsJsonObject();
						
						if (dataObj != null) {
							//build List<Comment> and update usersMap
							JSONObject commentListObj = dataObj.optJSONObject("data");					
							comments = Json2BeanUtil.buildCommentsAndUpdateUsers(commentListObj);
							
							updateEntity(dataObj, businessType);
						}
					}					
				} catch (Exception e) {
					Log.e("ServiceLog",
							"getLastestComments exception " + e.getMessage(), e);
					result = BusinessResult.getBuildObjectErrorResult();
				}
				listener.onGetOlderCommentListener(result, comments);
			}
		};
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET,
				"comment/get", request, innerListener, listener);	
	}
}
