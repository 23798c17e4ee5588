/*
 * Callback pair that delivers a BusinessResult with post ids, each with a long timestamp: a fetch
 * time or an earlier cutoff.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

import java.util.List;

public interface ITimelineByTimeListener extends IBusinessResultListener {
    public void getLatestPostsListener(BusinessResult result, List<Long> postIds,long fetchTime);
    public void getOrderPostsListener(BusinessResult result,List<Long> postIds,long beforeTime);
}
