/*
 * Two callbacks, each receiving a BusinessResult and a RankingList, one for a ranking list and one
 * for the total.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.RankingList;

public interface IRankingListListener extends IBusinessResultListener {
	
	public abstract void onGetRankingList(BusinessResult result, RankingList rankingList);

	public abstract void onGetToltalRankingList(BusinessResult result,
			RankingList total);
}
