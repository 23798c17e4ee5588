/*
 * Two callbacks, each carrying a BusinessResult and a List of DailyTask; only the reward-increase
 * callback also receives an IncreaseReward.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.DailyTask;
import com.zaldara.gundam.domain.IncreaseReward;

import java.util.List;

public interface IDailyTaskListener extends IBusinessResultListener {

	public abstract void onGetUserDailyTasks(BusinessResult result, List<DailyTask> tasks);
	public abstract void onIncreaseDailyTaskReward(BusinessResult result,IncreaseReward reward, List<DailyTask> tasks);

}
