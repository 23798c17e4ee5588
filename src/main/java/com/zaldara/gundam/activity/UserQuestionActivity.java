/*
 * Lists the questions posted by the user whose id comes in the "UserId" intent extra, using a
 * pull-to-refresh list. The first load starts from onCreate after 200 ms by calling the pull-down
 * handler directly. A pull-down requests questions newer than the adapter's first row, keyed by
 * Question.getId, and a pull-up requests ones older than its last row. QuestionBusiness reports
 * back through the IGetUserQuestionListener callbacks, which insert at the top or append at the
 * bottom. The success, exception and error paths each end the refresh state.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.QuestionListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IGetUserQuestionListener;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.request.GetUserQuestionRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserQuestionActivity extends BaseActivity implements IGetUserQuestionListener,
		OnRefreshListener2<ListView> {

	private PullToRefreshListView questionList;
	private QuestionListAdapter adapter;
	private TextView empty;
	/**
	 * This id is 0 when the intent carries no "UserId" extra.
	 */
	private Long targetUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_question);

		// 获取用户Id
		this.targetUserId = this.getIntent().getLongExtra("UserId", 0L);

		this.initView();

		// Delays the first load by 200 ms and shows the spinner before it starts.
		this.questionList.postDelayed(new Runnable() {

			@Override
			public void run() {
				questionList.setRefreshing();
				// 手动调用刷新
				onPullDownToRefresh(null);
			}
		}, 200);
	}

	private void initView() {
		this.questionList = (PullToRefreshListView) this.findViewById(R.id.question_list);
		this.adapter = new QuestionListAdapter(this, R.layout.question_list_item);
		this.questionList.setOnRefreshListener(this);
		this.questionList.setAdapter(adapter);
		this.empty = (TextView) this.findViewById(R.id.empty);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			GetUserQuestionRequest requset = new GetUserQuestionRequest();
			requset.setTargetUserId(this.targetUserId);
			requset.setUserId(CurrentUser.getUserId());
			// The id of the first, newest row becomes the minimum id. On an empty list it is 0, so
			// the first page is requested.
			if (this.adapter.getCount() > 0) {
				Question last = this.adapter.getItem(0);
				requset.setMinId(last.getId());
			} else {
				requset.setMinId(0L);
			}
			QuestionBusiness.getLatestUserQuestionList(this, requset);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户出题列表发生异常", e);
			this.questionList.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			GetUserQuestionRequest requset = new GetUserQuestionRequest();
			requset.setTargetUserId(this.targetUserId);
			requset.setUserId(CurrentUser.getUserId());

			// The last row holds the oldest question, so its id becomes the maximum id of the
			// older-page request.
			int srcCount = this.adapter.getCount();
			if (srcCount > 0) {
				//  设置最大Id
				Question last = this.adapter.getItem(srcCount - 1);
				requset.setMaxId(last.getId());
			} else {
				requset.setMinId(0L);
			}
			QuestionBusiness.getOlderUserQuestionList(this, requset);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户观物发生异常", e);
			this.questionList.onRefreshComplete();
		}

	}

	private void checkEmpty() {
		if (this.adapter.getCount() == 0) {
			this.empty.setVisibility(View.VISIBLE);
		} else {
			this.empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The base class handles the error; here only the list's refresh state is ended.
		super.onErrorResponse(error);
		this.questionList.onRefreshComplete();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onGetLatestUserQuestionListener(BusinessResult result, List<Question> list) {
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				int newCount = list.size();
				// Inserting each item at index 0 from the batch's end keeps the batch order: rows
				// [C] with batch [A,B] become [B,C], then [A,B,C].
				if (this.adapter.isEmpty()) {
					this.adapter.addAll(list);
				} else {
					for (int i = newCount - 1; i > -1; i--) {
						this.adapter.insert(list.get(i), 0);
					}
				}
				this.adapter.notifyDataSetChanged();
			}
		}
		// Runs on failure too, so an empty list after a failed first load shows the empty text.
		this.checkEmpty();
		this.questionList.onRefreshComplete();
	}

	@Override
	public void onGetOlderUserQuestionListener(BusinessResult result, List<Question> list) {
		// Older pages only append; the empty view is left as the last newer-page load set it.
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				this.adapter.addAll(list);
			}
			this.adapter.notifyDataSetChanged();
		}
		this.questionList.onRefreshComplete();
	}

}
