/*
 * Three callbacks: adding a comment gets a bare BusinessResult, while latest and older comment
 * fetches each also receive a List of Comment.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Comment;

import java.util.List;

public interface ICommentListener extends IBusinessResultListener {
	void onAddCommentListener(BusinessResult result);

	void onGetLastestCommentListener(BusinessResult result,
			List<Comment> comments);

	void onGetOlderCommentListener(BusinessResult result,
			List<Comment> comments);

}
