/*
 * Shows and posts comments for one business item, identified by the type and id passed in the
 * intent. Comment pages are loaded through CommentBusiness, which reports back through the
 * ICommentListener callbacks. A footer switches between a loading spinner and a load-more button.
 * Text-only comments are sent directly; comments with a photo go through AddPhotoCommentTask,
 * which uploads the image first. The activity also lets the user drag the whole page to dismiss
 * it. A layout listener keeps listScrollState and the cached fill flag current, and
 * dispatchTouchEvent reads them to decide whether a vertical drag moves the page instead of the
 * list.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.CommentItemAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CommentBusiness;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.ICommentListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.CommentLine;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.request.AddCommentRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.CommentInputView;

import java.util.List;

import org.json.JSONObject;

/**
 * 评论详情页
 */
public class CommentActivity extends BaseActivity implements
		ICommentListener, CommentItemAdapter.ReplyListener,CommentInputView.IAddCommentListener {
	/**
	 * Intent extra keys read in initMyData. Callers must use them to choose which item's comments
	 * are shown.
	 */
	public static final String INTENT_KEY_BUSINESS_TYPE = "businessType";
	public static final String INTENT_KEY_BUSINESS_ID = "businessId";
	/**
	 * Spinner size, 15dp converted to pixels. After the first load the loading footer is shrunk to
	 * twice this height.
	 */
	private final int LOADING_SIZE = Utils
			.dip2px(15);
	private final int ANIMATION_DURATION = 200;
	/**
	 * The list position as last measured by checkListScrollState. dispatchTouchEvent starts a page
	 * drag downward only at TOP, and upward only at BOTTOM.
	 */
	private final int SCROLL_STATE_TOP = 1;
	private final int SCROLL_STATE_MIDDLE = 2;
	private final int SCROLL_STATE_BOTTOM = 3;
	LinearLayout rootView;
	CommentInputView commentInput;
	ListView list;
	FrameLayout loading;
	LinearLayout loadMore;
	View headView;
	/**
	 * Built from the business id, type and user. It supplies the requests for the latest and older
	 * pages, and the adapter shares it.
	 */
	CommentLine line;
	CommentItemAdapter adapter;
	InputMethodManager inputManager;
	int businessType = 1;
	long businessId = 0;

	int listScrollState = SCROLL_STATE_TOP;

	Boolean isPhotoUploading = false;
	/**
	 * Text of the last submitted comment. It is kept so it can be put back into the input if
	 * posting fails, and AddPhotoCommentTask reads it in the background.
	 */
	CharSequence commentContent;
	String selectPhotoUri;
	/**
	 * Height last given to the empty-state header. The -1000 start value differs from any real
	 * height, so the first layout with a header always resizes it.
	 */
	int listH = -1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initMyself();
	}

	/**
	 * Data must be set up before the views, because the adapter needs line. Views must exist
	 * before the fetch, because the callbacks change the list footers.
	 */
	protected void initMyself() {
		initMyData();
		initMyView();
		getLastestComments();
	}

	protected void initMyData() {
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			// When an intent is present, missing extras become 0 and replace the field defaults.
			businessType = intent.getIntExtra(INTENT_KEY_BUSINESS_TYPE, 0);
			businessId = intent.getLongExtra(INTENT_KEY_BUSINESS_ID, 0);
		}
		line = new CommentLine(businessId, businessType,
				CurrentUser.getUserId());
	}

	protected void initMyView() {
		rootView = (LinearLayout) findViewById(R.id.root_view);

		// Runs after every layout pass. It marks the fill flag dirty and recomputes it, refreshes
		// the scroll state, and resizes the empty-state header when the list height changes.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						itemFullHeightDirty = true;
						checkitemFullHeight();
						checkListScrollState();
						int h = list.getBottom() - list.getTop();
						if (h != listH) {
							// listH is updated only while a header exists, so a height change with
							// no header is picked up the next time one is shown.
							if (list.getHeaderViewsCount() > 0) {
								listH = h;
								AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headView
										.getLayoutParams();
								lp.height = listH;
								headView.setLayoutParams(lp);
							}

						}
					}
				});

		commentInput = (CommentInputView) rootView
				.findViewById(R.id.comment_input);
		commentInput.setOnAddCommentListener(this);
		list = (ListView) rootView.findViewById(R.id.comment_list);
		list.setVerticalScrollBarEnabled(false);
		// The full-screen spinner footer is added before setAdapter, because older ListView
		// versions accept footers only before the adapter is set.
		addFooterLoading();
		adapter = new CommentItemAdapter(this, R.layout.comment_list_item, line);
		adapter.setReplyListener(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onListViewScroll(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Inflated once and reused. It becomes a footer only when checkShowLoadMore sees a full
		// page.
		loadMore = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.comment_load_more, null);
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOlderComments();
			}
		});
	}

	/**
	 * Errors thrown while building or sending the request are shown as a toast. The response
	 * arrives later in onGetLastestCommentListener.
	 */
	public void getLastestComments() {
		try {
			CommentBusiness.getLastestComments(this, line.getLastestRequest());
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void getOlderComments() {

		try {
			// Swaps the load-more button for the spinner. The spinner stays until
			// onGetOlderCommentListener calls checkShowLoadMore.
			if (list.getFooterViewsCount() > 0) {
				list.removeFooterView(loadMore);
			}
			list.addFooterView(loading);
			CommentBusiness.getOlderComments(this, line.getOlderRequest());
		} catch (Exception e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public Context getContext() {
		return getApplicationContext();
	}

	/**
	 * 更多按钮显示
	 */
	private void checkShowLoadMore(int responseSize) {

		// Always removes the spinner. A page of 20 or more may have more behind it, so the button
		// is offered: a page of 20 shows it, a page of 7 does not.
		if (list.getFooterViewsCount() > 0) {
			list.removeFooterView(loading);
		}
		if (responseSize >= 20) {
			list.addFooterView(loadMore);
		}
	}

	/*
	 * 添加评论回调
	 */
	@Override
	public void onAddCommentListener(BusinessResult result) {

		String msg;
		// Only success reloads the newest comments. Codes -20019 and -20026 get fixed messages;
		// any other failure shows the server message.
		if (result.isSuccess()) {
			msg = "评论成功";
			getLastestComments();
		} else if (result.getCode() == -20019) {
			msg = "帖子已被删除";
		} else if (result.getCode() == -20026) {
			msg = "图片已被删除";
		} else {
			msg = result.getMessage();
		}

		// On failure the cleared text is put back so the user can resend.
		if (!result.isSuccess()) {
			commentInput.resetCommentText(commentContent);
			commentInput.checkCanSubmit();
		}
		Toast.makeText(CommentActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 获得最新评论回调
	 */
	@Override
	public void onGetLastestCommentListener(BusinessResult result,
			List<Comment> lastest) {

		if (result.isSuccess()) {
			// The first successful load removes the full-screen spinner and shrinks its height to
			// two spinner sizes (15dp becomes 30dp), so later paging shows a small footer row.
			if (list.getFooterViewsCount() > 0) {
				AbsListView.LayoutParams lp;
				list.removeFooterView(loading);
				lp = (AbsListView.LayoutParams) loading.getLayoutParams();
				lp.height = LOADING_SIZE * 2;
			}
			// Removes any earlier empty-state header before the new data is shown.
			if (list.getHeaderViewsCount() > 0) {
				list.removeHeaderView(headView);
			}
			checkShowLoadMore(lastest.size());
			adapter.addLastestComments(lastest);
			// With no comments, a placeholder TextView as tall as the list is added as a header,
			// so the message is centred on screen.
			if (lastest.size() == 0) {
				AbsListView.LayoutParams lp;
				int h = list.getBottom() - list.getTop();
				TextView head = new TextView(getApplicationContext());
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,h);
				head.setLayoutParams(lp);
				head.setGravity(Gravity.CENTER);
				head.setText("暂时没有评论，快来抢沙发吧！");
				head.setTextColor(getResources().getColor(R.color.font_color_default));
				headView = head;
				list.addHeaderView(headView);
			}
			// New rows change how much of the list is filled, so the next layout pass recomputes
			// it.
			itemFullHeightDirty = true;
		} else {
			Toast.makeText(getContext(), result.getFullMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 获得更多评论回调
	 */
	@Override
	public void onGetOlderCommentListener(BusinessResult result,
			List<Comment> older) {
		if (result.isSuccess()) {
			checkShowLoadMore(older.size());
			adapter.addOlderComments(older);
			itemFullHeightDirty = true;
		} else {
			Toast.makeText(getContext(), result.getFullMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 添加评论,判断评论中是否有内容去上传图片
	 */
	@Override
	public void addComment() {

		// Empty text does nothing. Without a photo, the request is sent asynchronously; with a
		// photo, the task takes over. Either way the input is cleared before any result arrives.
		String text = commentInput.getCommentText();
		boolean notNull = CheckUtil.isNotNull(text);
		try {
			if (notNull) {
				commentContent = text;

				selectPhotoUri = commentInput.getSelectPhotoUri();
				if (CheckUtil.isNull(selectPhotoUri)) {
					AddCommentRequest request = new AddCommentRequest(CurrentUser.getUserId());
					request.setBusinessId(businessId);
					request.setBusinessType(businessType);
					request.setText(text);
					CommentBusiness.addComment(this, request);
				} else {
					// The task reads selectPhotoUri and commentContent, which were set just above.
					AddPhotoCommentTask task = new AddPhotoCommentTask();
					task.execute("");
				}
				commentInput.clearCommentText();
				commentInput.hideSoftInput();
				commentInput.hideExtendView();
			}
		} catch (Exception e) {
			Toast.makeText(this, "发表评论失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e("activityLog", "发表评论失败,text=" + text, e);
		}
	}

	/*
	 * 添加底部正在加载
	 */
	protected void addFooterLoading() {
		// Starts as tall as the screen minus the root padding, so the first spinner sits centred
		// on an empty page.
		loading = new FrameLayout(getApplicationContext());
		AbsListView.LayoutParams lp;
		lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				N13Application.screenHeight - rootView.getPaddingTop()
						- rootView.getPaddingBottom());
		loading.setLayoutParams(lp);
		ProgressBar progress = new ProgressBar(getApplicationContext());
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LOADING_SIZE, LOADING_SIZE);
		flp.gravity = Gravity.CENTER;
		progress.setLayoutParams(flp);
		loading.addView(progress);
		list.addFooterView(loading);
	}

	protected void onListViewScroll(int scrollState) {

		// The position is rechecked only when scrolling stops, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			checkListScrollState();
		}
	}

	protected void checkListScrollState() {

		// TOP means the first row's top edge sits at the list top.
		if (list.getFirstVisiblePosition() == 0) {
			View firstChildView = list.getChildAt(0);
			int fcTop = firstChildView.getTop();
			if (fcTop == 0) {
				listScrollState = SCROLL_STATE_TOP;
				return;
			}
		}
		// BOTTOM needs the last adapter position to be visible. Its view must be a footer view (or
		// there are no footers), and its bottom must equal the list height. Anything else is
		// MIDDLE.
		if (list.getLastVisiblePosition() == list.getCount() - 1) {
			View lastChildView = list.getChildAt(list.getChildCount() - 1);
			int footerCount = list.getFooterViewsCount();
			if (footerCount == 0
					|| (footerCount > 0 && (lastChildView == loadMore || lastChildView == loading))) {
				int listHeight = list.getBottom() - list.getTop();
				int lcBottom = lastChildView.getBottom();
				if (lcBottom == listHeight) {
					listScrollState = SCROLL_STATE_BOTTOM;
					return;
				}
			}
		}
		listScrollState = SCROLL_STATE_MIDDLE;
	}

	/**
	 * Cached answer to whether the content overflows the list. It is recomputed only when dirty,
	 * which is set after data changes and on each layout.
	 */
	boolean itemFullHeightDirty = false;
	boolean itemFullHeight = false;
	protected boolean checkitemFullHeight() {

		if (itemFullHeightDirty) {
			itemFullHeight = true;
			// Returns false when everything fits: first and last rows visible, the last child ends
			// within the list height, and the first child's top is 0. An empty list also returns
			// false. For example, a last child bottom of 400 in an 800px list gives false, so an
			// upward drag can dismiss the page.
			if (list.getCount() > 0) {
				if (list.getFirstVisiblePosition() == 0
						&& list.getLastVisiblePosition() == list.getCount() - 1) {
					View lastChildView = list
							.getChildAt(list.getChildCount() - 1);
					int count = list.getFooterViewsCount();
					if (count == 0
							|| (count > 0 && (lastChildView == loadMore || lastChildView == loading))) {
						int listHeight = list.getBottom() - list.getTop();
						int lcBottom = lastChildView.getBottom();
						if (lcBottom <= listHeight) {
							if (list.getChildAt(0).getTop() == 0) {
								itemFullHeight = false;
							}
						}
					}
				}
			} else {
				itemFullHeight = false;
			}
			itemFullHeightDirty = false;
		}
		return itemFullHeight;
	}

	/**
	 * Drag state. notMoving marks a gesture that began on the input view, downY is the anchor,
	 * isMoving marks an active page drag, and directionUp is its direction.
	 */
	boolean notMoving = false;
	int downY = 0;
	boolean isMoving = false;
	boolean directionUp = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		boolean isHandled = true;
		int y = (int) event.getRawY();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			downY = y;
			// Gestures that start on the input view are passed through and never drag the page.
			if (commentInput.inRange(event)) {
				notMoving = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			notMoving = false;
			// After a page drag, the translation is reset and an animation of ANIMATION_DURATION
			// ms runs from the finger offset back to 0, so the page snaps back smoothly.
			if (isMoving) {
				isMoving = false;
				rootView.clearAnimation();
				rootView.setTranslationY(0);

				TranslateAnimation animation = new TranslateAnimation(0, 0, y
						- downY, 0);
				animation.setDuration(ANIMATION_DURATION);
				animation.setInterpolator(new LinearInterpolator());
				rootView.startAnimation(animation);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (notMoving) {
				return super.dispatchTouchEvent(event);
			} else if (!isMoving) {
				// Moves under 10px are treated as jitter and left to the list.
				if (Math.abs(downY - y) < 10) {
					break;
				}
				directionUp = y - downY < 0;
				// A downward drag starts only at TOP. An upward drag starts at BOTTOM or when the
				// content does not fill the list. downY is reset so the offset counts from where
				// the drag began.
				if (listScrollState == SCROLL_STATE_TOP && !directionUp) {
					isMoving = true;
					downY = y;
				} else if (directionUp
						&& (listScrollState == SCROLL_STATE_BOTTOM || (!checkitemFullHeight()))) {
					isMoving = true;
					downY = y;
				} else {
					break;
				}
			}
			int top = y - downY;
			// Moving back past the start pins the offset at 0 and re-anchors there.
			if ((directionUp && top > 0) || (!directionUp && top < 0)) {
				top = 0;
				downY = y;
			}
			// Dragging past half the list height closes the page. For example, in a 1000px list,
			// an upward offset of -501 is below -500 and finishes with the up-out animation.
			int half = (list.getBottom() - list.getTop()) / 2;
			if (top < -half) {
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.comment_up_out);
				return true;
			} else if (top > half) {
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.comment_down_out);
				return true;
			}
			// Otherwise the page follows the finger, and the event is consumed so the list does
			// not scroll.
			rootView.setTranslationY(top);
			return true;
		default:
			break;
		}
		isHandled = super.dispatchTouchEvent(event);
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		commentInput.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes the input's extended panel if it is open. Otherwise it closes the page
		// with the down-out animation, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (commentInput.isShowExtendView()) {
				commentInput.hideExtendView();
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.comment_down_out);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void reply(User toUser) {
		commentInput.reply(toUser);
	}

	/**
	 * 发表有图评论
	 */
	public class AddPhotoCommentTask extends
			AsyncTask<String, Void, BusinessResult> {

		@Override
		protected BusinessResult doInBackground(String... params) {

			// Stays null when no photo was chosen, so the comment is sent without an image key.
			String picKey = null;
			try {
				if (CheckUtil.isNotNull(selectPhotoUri)){
					JSONObject json = ImageUploader.uploadSync(CurrentUser.getCurrentUser(), selectPhotoUri);
					BusinessResult result = new BusinessResult(json);
					// If the upload fails, that result is returned and no comment is posted.
					if (!result.isSuccess()){
						Log.e("serviceLog", "uploadImage failure " + result.getFullMessage());
						return result;
					}
					// The "data" field of the upload response is the key attached to the comment.
					picKey = json.getString("data");
				}
				AddCommentRequest request = new AddCommentRequest(CurrentUser.getUserId());
				request.setBusinessId(businessId);
				request.setBusinessType(businessType);
				request.setText(commentContent.toString());
				request.setPicKey(picKey);
				JSONObject json = CommentBusiness.addCommentSync(request);
				BusinessResult result = new BusinessResult(json);
				if (result.isSuccess()){
					// Entity counts are updated only on success, from the "data" object of the
					// response.
					CommentBusiness.updateEntityCount(json.optJSONObject("data"), businessType);
				}
				return result;
			} catch (Exception e){
				// Any exception becomes a failure result, so onPostExecute handles every outcome
				// the same way.
				return BusinessResult.getExceptionResult(e);
			}
		}

		@Override
		protected void onPreExecute() {
			commentInput.loadingUploadImage();
		}

		@Override
		protected void onPostExecute(BusinessResult result) {

			String toastMsg;
			// Runs on the main thread. On success the photo is dropped and the list reloaded. On
			// failure the text is restored while the selected photo is kept, so the user can
			// retry.
			if (result.isSuccess()) {
				toastMsg = "发送评论成功";
				selectPhotoUri = null;
				commentInput.deleteImage();
				getLastestComments();
			} else {
				commentInput.resetCommentText(commentContent);
				toastMsg = result.getFullMessage();
			}
			commentInput.setIsPhotoUploading(false);
			commentInput.checkCanSubmit();
			Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG)
					.show();
		}
	}

}
