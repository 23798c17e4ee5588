/*
 * Receives a BusinessResult with a Post, besides the inherited token and Volley error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Post;

public interface IAddPostListener extends IBusinessResultListener{

	public abstract void addOriginalPostListener(BusinessResult result , Post post);
}
