/*
 * Callback pair that delivers a BusinessResult with a list of post ids, with no timestamp
 * attached.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

import java.util.List;

public interface ITimelineListener extends IBusinessResultListener {
    public void getLatestPostsListener(BusinessResult result, List<Long> postIds);
    public void getOrderPostsListener(BusinessResult result,List<Long> postIds);
}
