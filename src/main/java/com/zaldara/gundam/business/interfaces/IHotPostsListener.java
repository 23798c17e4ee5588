/*
 * Receives a BusinessResult with post ids as a List of Long.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

import java.util.List;

public interface IHotPostsListener extends IBusinessResultListener {

	public abstract void onGetHotPosts(BusinessResult result,List<Long> post_ids);

}
