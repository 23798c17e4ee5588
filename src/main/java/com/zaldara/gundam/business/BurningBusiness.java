/*
 * Adds or removes a "burning" mark on a post, comment or image. The typed entry points reduce
 * their object to an id and a type code (1 post, 2 comment, 3 image). burning and unburning then
 * build one BurningRequest, choose the endpoint prefix from the type and pass the raw result to
 * onBurningListener or onUnburningListener.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.business.interfaces.IBurningListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.Image;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.BurningRequest;

public class BurningBusiness  {

	public static void burningPost(IBurningListener listener, long userId, Post post) throws Exception {
		burning(listener, userId, post.getPostId(), 1);
	}
	
	public static void burningComment(IBurningListener listener, long userId, Comment comment) throws Exception {
		burning(listener, userId, comment.getCommentId(), 2);
	}
	
	public static void burningImage(IBurningListener listener, long userId, Image image) throws Exception {
		burning(listener, userId, image.getImageId(), 3);
	}
	
	/**
	 * type is sent inside the BurningRequest and also selects the path prefix.
	 */
	public static void burning(final IBurningListener listener, long userId, long businessId, int type) throws Exception {
	
		BurningRequest request = new BurningRequest(userId, businessId, type);
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onBurningListener(result);
			}
		};
		
		// The path is the prefix plus "add"; for example, type 2 gives "comment/burning/add".
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, getMethodByType(type) + "add", request, innerListener, listener);
		
	}
	
	// type: 1 = post, 2 = comment, 3 = image
	private static String getMethodByType(int type) {
		
		// Any type other than 1, 2 or 3 leaves the prefix empty, so the request goes to a bare
		// "add" or "delete" path.
		String method = "";
				
		switch(type) {
			
			case 1: 
				method = "post/burning/";
				break;
			case 2:
				method = "comment/burning/";
				break;
			case 3:
				method = "image/burning/";
				break;
		}
		
		return method;
	}
	
	public static void unburningPost(IBurningListener listener, long userId, Post post) throws Exception {
		unburning(listener, userId, post.getPostId(), 1);
	}
	
	public static void unburningComment(IBurningListener listener, long userId, Comment comment) throws Exception {
		unburning(listener, userId, comment.getCommentId(), 2);
	}
	
	public static void unburningImage(IBurningListener listener, long userId, Image image) throws Exception {
		unburning(listener, userId, image.getImageId(), 3);
	}
	
	/**
	 * Mirrors burning with the same request and prefix, but the path ends in "delete" (type 3
	 * gives "image/burning/delete") and the result goes to onUnburningListener.
	 */
	public static void unburning(final IBurningListener listener, long userId, long businessId, int type) throws Exception {
		
		BurningRequest request = new BurningRequest(userId, businessId, type);
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onUnburningListener(result);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, getMethodByType(type) + "delete", request, innerListener, listener);
		
	}
	
}
