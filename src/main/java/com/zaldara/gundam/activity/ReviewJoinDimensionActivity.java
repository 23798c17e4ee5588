/*
 * Shows one notice asking to join a dimension and lets the current user approve or reject it. The
 * Notice is read from the intent extra "notice", and initView fills the sender, dimension name and
 * message, then picks which controls to show from the deal status. A button tap sends a request
 * through DimensionBusiness with this activity as listener. onReviewJoinDimensionListener then
 * swaps the buttons for a result line and updates the matching notice in the current user's inbox.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.interfaces.IReviewJoinDimensionListener;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.ReviewJoinDimensionRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReviewJoinDimensionActivity extends BaseActivity implements IReviewJoinDimensionListener {

	private Notice notice;

	private ImageView userAvatar;

	private TextView userName;

	private TextView dimensionName;

	private TextView content;

	private TextView result;

	private TextView agree;

	private TextView reject;

	/**
	 * Decision of the last request sent; the callback reads it to pick the result text and the new
	 * deal status.
	 */
	private boolean checkResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_join_dimension);
		// initData must run first, since initView reads the notice it loads.
		initData();
		initView();
	}

	private void initData() {
		notice = (Notice) getIntent().getSerializableExtra("notice");
	}

	private void initView() {
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		String senderImageKey = notice.getSenderImage();
		if (CheckUtil.isNotNull(senderImageKey)) {
			ImageLoader.getInstance().displayImage(SaniiAPI.getSmallUrlImageKey(senderImageKey), userAvatar);
		} else {
			userAvatar.setImageResource(R.drawable.avatar_default);
		}
		userName = (TextView) findViewById(R.id.user_name);
		userName.setText(notice.getSenderName());

		dimensionName = (TextView) findViewById(R.id.dimension_name);
		String showContent = notice.getShowContent();
		// The dimension name is the show content from its last space onward, space included; for
		// example "Ann applied to Foo" gives " Foo".
		String dimensionNameText = showContent.substring(showContent.lastIndexOf(" "));
		dimensionName.setText(dimensionNameText);

		content = (TextView) findViewById(R.id.content);
		content.setText(notice.getContent());

		result = (TextView) findViewById(R.id.result);
		agree = (TextView) findViewById(R.id.agree);
		reject = (TextView) findViewById(R.id.reject);
		// Deal status 0 means pending and shows both buttons; 1 shows the agreed text and any
		// other value the rejected text, matching the 1 and 2 written after a successful review.
		int dealStatus = notice.getDealStatus();
		if (dealStatus == 0) {
			result.setVisibility(View.GONE);
			agree.setVisibility(View.VISIBLE);
			agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reviewJoinDimension(true);
				}
			});

			reject.setVisibility(View.VISIBLE);
			reject.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reviewJoinDimension(false);
				}
			});
		} else {
			agree.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText((dealStatus == 1) ? "我已同意该申请" : "我已拒绝该申请");
		}
	}

	public void reviewJoinDimension(boolean checkResult) {
		this.checkResult = checkResult;
		ReviewJoinDimensionRequest request = new ReviewJoinDimensionRequest();
		request.setUserId(CurrentUser.getUserId());
		request.setApplyUserId(notice.getSenderId());
		request.setCheckResult(checkResult);
		request.setDimensionId(notice.getTargetId());
		request.setNoticeId(notice.getNoticeId());
		try {
			DimensionBusiness.reviewJoinDimension(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "次元申请审核发生异常", e);
			// A failure while sending goes down the same error path as a failed response.
			onErrorResponse(null);
		}
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onReviewJoinDimensionListener(BusinessResult result) {
		if (result.isSuccess()) {
			agree.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			this.result.setVisibility(View.VISIBLE);
			this.result.setText(checkResult ? "我已同意该申请" : "我已拒绝该申请");
			List<Notice> notices = CurrentUser.getNoticeInbox().getNotices();
			// The id is read from the field before the loop, because the loop variable shadows it.
			Long noticeId = notice.getNoticeId();
			for (Notice notice : notices) {
				if (notice.getNoticeId().equals(noticeId)) {
					// Every inbox notice with the same id gets 1 for agree or 2 for reject, so the
					// inbox shows the decision without reloading.
					notice.setDealStatus(checkResult ? 1 : 2);
				}
			}
		} else {
			onErrorResponse(null);
		}
	}
}
