/*
 * Shows the current user's daily tasks and lets a task with status "1" be tapped to claim its
 * reward. Claiming applies the returned experience and level to the cached current user. onCreate
 * builds the list and sends a fetch request. DailyTaskBusiness answers through onGetUserDailyTasks
 * or onIncreaseDailyTaskReward, and both refill the shared listTask through resetDailyTasks;
 * request and network errors go through onError, which hides the progress bar and shows a toast.
 * When the screen closes, finish stores the number of status "1" tasks in CurrentUser.tasksCount.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DailyTaskBusiness;
import com.zaldara.gundam.business.interfaces.IDailyTaskListener;
import com.zaldara.gundam.domain.DailyTask;
import com.zaldara.gundam.domain.IncreaseReward;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.request.GetDailyTaskRequest;
import com.zaldara.gundam.request.IncreaseDailyTaskRewardRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskActivity extends BaseActivity implements IDailyTaskListener {

	ListView listView;

	/**
	 * Also the adapter's backing list, so it is refilled in place with clear and addAll rather
	 * than replaced.
	 */
	List<DailyTask> listTask;

	DailyTaskAdapter adapter;

	TextView textDone;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_task);
		// The views must exist before getUserDailyTasks toggles the progress bar and the
		// empty-state text.
		initMySelf();
		getUserDailyTasks();
	}

	protected void initMySelf() {
		initMySelfData();
		// Data comes first because the adapter created in initMySelfView wraps listTask.
		initMySelfView();
	}

	protected void initMySelfData() {
		listTask = new ArrayList<DailyTask>();
	}

	protected void initMySelfView() {
		listView = (ListView) findViewById(R.id.daily_task_list);
		// The resource ids of 0 are not used to lay out rows, because getView inflates its own row
		// layout.
		adapter = new DailyTaskAdapter(this, 0, 0, listTask);
		listView.setAdapter(adapter);

		textDone = (TextView) findViewById(R.id.daily_task_done);
		loading = (ProgressBar) findViewById(R.id.loading_bar);
	}
	
	@Override
	public void finish() {
		// Counts tasks whose status is "1" when the screen closes; for example, statuses "1", "0"
		// and "1" give 2, and an empty list gives 0.
		int count = 0;
		if(listTask.size() > 0){
			for(DailyTask task : listTask){
				if(task.getStatus().equals("1")){
					count++;
				}
			}
		}
		CurrentUser.tasksCount = count;
		super.finish();
		// Applied right after super.finish, so this exit animation takes the place of the default
		// one.
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	protected void resetDailyTasks(List<DailyTask> tasks) {
		listTask.clear();
		listTask.addAll(tasks);
		adapter.notifyDataSetChanged();
		// The empty-state text is only ever shown here; getUserDailyTasks hides it again before
		// each fetch.
		if (tasks.size() == 0) {
			textDone.setVisibility(View.VISIBLE);
		}
	}

	public void getUserDailyTasks() {
		try {
			loading.setVisibility(View.VISIBLE);
			textDone.setVisibility(View.GONE);
			DailyTaskBusiness.getUserDailyTasks(this,
					new GetDailyTaskRequest(CurrentUser.getUserId()));
		} catch (Exception e) {
			onError("发送请求的时候出现了错误...");
		}
	}

	public void increaseDailyTask(String key) {
		try {
			// No progress bar is shown for a reward claim; the outcome comes back through
			// onIncreaseDailyTaskReward.
			DailyTaskBusiness.getDailyTaskReward(
					this,
					new IncreaseDailyTaskRewardRequest(CurrentUser.getUserId(),
							key));
		} catch (Exception e) {
			onError("发送请求的时候出现了错误...");
		}
	}

	protected void onError(String text) {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		onError("网络链接异常");
	}

	@Override
	public void onGetUserDailyTasks(BusinessResult result, List<DailyTask> tasks) {
		// The bar is hidden on any result, but the list is refreshed only on success, so a failed
		// fetch keeps the previous tasks.
		loading.setVisibility(View.GONE);
		if (result.isSuccess()) {
			resetDailyTasks(tasks);
		}
	}

	@Override
	public void onIncreaseDailyTaskReward(BusinessResult result,
			IncreaseReward increaseReward, List<DailyTask> tasks) {
		if (result.isSuccess()) {
			resetDailyTasks(tasks);
			// Only increase type 1 changes the user's experience and can trigger the level or
			// experience toast.
			if (increaseReward.getIncreaseType() == 1) {
				User user = CurrentUser.getCurrentUser();
				// getCurrentNum is taken as the new total experience, not added to the old value.
				user.setExperience((long) increaseReward.getCurrentNum());
				UserLevel userLevel = increaseReward.getUserLevel();
				
				if(CheckUtil.isNotNull(userLevel)){
					// A level change updates both the user object and CurrentUser's level record
					// and toasts the new limits. An unchanged level toasts the gained experience
					// as a whole number.
					if (user.getLevel() != userLevel.getLevel()) {
						user.setLevel(userLevel.getLevel());
						CurrentUser.changeCurrentUserLevel(userLevel);
	
						Toast.makeText(
								this,
								"恭喜你升到" + userLevel.getLevel() + "级\n当前体力上限："
										+ userLevel.getMaxStrenth() + "\n体力自动增长间隔时间："
										+ userLevel.getStepTime() + "小时",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this,
								"增加了" + (int) increaseReward.getIncreaseNum() + "经验",
								Toast.LENGTH_LONG).show();
					}
				}

			}
			// The cached user is saved after every successful claim, whatever the increase type.
			CurrentUser.saveUser2Cache();
		}
	}

	/**
	 * An inner class, so row clicks can call the activity's increaseDailyTask.
	 */
	public class DailyTaskAdapter extends ArrayAdapter<DailyTask> {

		public DailyTaskAdapter(Context context, int resource,
				int textViewResourceId, List<DailyTask> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DailyTaskHolder holder;
			// A new row is inflated once, with its holder stored as the tag and the click listener
			// attached once; recycled rows reuse both.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.daily_task_list_item, null);
				holder = new DailyTaskHolder();
				convertView.setTag(holder);
				holder.detail = (TextView) convertView
						.findViewById(R.id.daily_task_list_item_detail);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.daily_task_list_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.daily_task_list_item_name);
				holder.process = (TextView) convertView
						.findViewById(R.id.daily_task_list_item_process);
				holder.status = (ImageView) convertView
						.findViewById(R.id.daily_task_list_item_status);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The holder is read at click time, so a recycled row acts on the task it
						// currently shows, as set in holder.task on each bind.
						DailyTaskHolder dth = (DailyTaskHolder) v.getTag();
						if (dth.task.getStatus().equals("1")) {
							increaseDailyTask(dth.task.getTaskKey());
						}
					}
				});
			} else {
				holder = (DailyTaskHolder) convertView.getTag();
			}
			DailyTask task = getItem(position);
			holder.task = task;
			holder.detail.setText(task.getDetailDescript());
			holder.name.setText(task.getTaskName());
			holder.process.setText(task.getProcessDescript());
			// Both branches set the icon and the text colour, so a recycled row never keeps the
			// look of its previous task.
			if (task.getStatus().equals("1")) {
				holder.status.setImageResource(R.drawable.icon_daily_task_done);
				holder.process.setTextColor(0xff28cc7c);
			} else {
				holder.status
						.setImageResource(R.drawable.icon_daily_task_doing);
				holder.process.setTextColor(0xfffd5057);
			}
			return convertView;
		}
	}

	static class DailyTaskHolder {
		public ImageView icon;
		public TextView name;
		public TextView detail;
		public ImageView status;
		public TextView process;

		public DailyTask task;
	}
}
