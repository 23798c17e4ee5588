/*
 * Two callbacks delivering post ids as a List of Long; only the latest-posts callback also carries
 * a Dimension.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Dimension;

import java.util.List;

public interface IDimensionTimelineListener extends IBusinessResultListener {

	void getLatestPostsListener(BusinessResult result,
			List<Long> post_ids, Dimension dimension);

	void getOrderPostsListener(BusinessResult result,
			List<Long> post_ids);

}
