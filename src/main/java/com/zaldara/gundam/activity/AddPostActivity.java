/*
 * Runs the screen for writing a post: text with emoji faces and contact mentions, photos picked
 * from embedded album fragments, a visibility range, and an optional skill ("ULT") flag limited by
 * a cooldown. The first global layout measures the views and picks the starting mode, and later
 * layouts resize the editor when the keyboard appears. Touches are caught in dispatchTouchEvent
 * and drag the photo panel between an expanded state, a collapsed state under the editor, and
 * full-screen text, with FragmentsAnimation easing each move. The photo fragments change the
 * shared selectedImages list through the IAddPhotoFragment callbacks. Sending builds a
 * PostContent, hands it to PostService and closes the activity.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.AddPostImageViewAdapter;
import com.zaldara.gundam.adapter.FaceAdapter;
import com.zaldara.gundam.adapter.ViewPagerAdapter;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.PostContent;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.face.Face;
import com.zaldara.gundam.fragment.IAddPhotoFragment;
import com.zaldara.gundam.fragment.IAddPostFragment;
import com.zaldara.gundam.fragment.PhotoAlbumFragment;
import com.zaldara.gundam.fragment.PhotoDirectoryDetailFragment;
import com.zaldara.gundam.fragment.PhotoDirectoryFragment;
import com.zaldara.gundam.service.PostService;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.FaceUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.ArrowTextView;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.HorizontalListView;
import com.zaldara.gundam.view.PostUltAnimationView;
import com.zaldara.gundam.view.SlidingUpPanelLayout;
import com.zaldara.gundam.view.StrengthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the host that the photo fragments call back into, as the listener for the strength and
 * skill animations that trigger sending, and as the click listener for every emoji grid page.
 */
public class AddPostActivity extends BaseActivity implements StrengthView.StrengthAnimationListener, PostUltAnimationView.UltAnimationListener, IAddPhotoFragment, AdapterView.OnItemClickListener {
	public static final String INTENT_KEY_DEMENSION = "demensionId";
	public static final String INTENT_KEY_REPOST = "repostId";
	private final String GUIDE_KEY_ULT = "guide_ult_new";
	private final int ANIMATION_DURATION = 200;
	private final int REQUEST_CODE_CONTACT = 11;
	private final int REQUEST_CODE_PUBLIC_RANGE = 12;
	final int MODE_TEXT = 1;
	final int MODE_PICS = 2;
	final int MODE_FACE = 3;
	final int EDITOR_MARGIN = Utils.dip2px(10);
	/**
	 * Starts at 0, which matches no mode constant, so the first changeMode call always applies its
	 * layout.
	 */
	int mode = 0;
	private int coastStrength = 4;
	private Timer timer = null;
	private final long SECOND = 1000;
	private final long MINUTE = SECOND * 60;
	private final long HOUR = MINUTE * 60;
	private final long DAY = HOUR * 24;
	boolean isMoving = false;
	boolean isTopShow = false;
	long downTime = 0;
	/**
	 * 0 means the post is public; updatePostRange shows the public label for any value that is not
	 * positive.
	 */
	long dimensionId;
	/**
	 * A positive value marks a repost; it hides photo picking and the skill button and drops the
	 * photo requirement.
	 */
	Long repostId;
	ArrayList<String> selectedImages = new ArrayList<String>();
	final Rect rootRect = new Rect();
	/**
	 * The sentinel -10000 means no height difference has been recorded yet, so the first layout
	 * pass stores a baseline without calling onLayoutChanged.
	 */
	int heightDiff = -10000;
	int topH;
	/**
	 * The editor form height, measured once; it is the collapsed position of the panel and the
	 * threshold used by the drag logic.
	 */
	int editorLine;
	int fragmentsH;
	/**
	 * Panel top captured on ACTION_DOWN; during a drag the new top is this value plus the finger's
	 * travel.
	 */
	int fragmentBT;
	int defaultSlidingUpH;
	int downY;
	boolean isInit = false;
	/**
	 * True while the photo panel is expanded toward the top; fragments2FF sets it and
	 * fragments2NFF and changeMode clear it.
	 */
	boolean isFF = false;
	boolean isULT = false;
	/**
	 * While true, dispatchTouchEvent swallows every touch.
	 */
	boolean isULTAnimation = false;
	boolean showULTGuide = true;
	LinearLayout topView;
	EditText editor;
	LinearLayout editorForm;
	SlidingUpPanelLayout slidingUP;
	ImageButton modeFace;
	ImageButton modePic;
	ImageButton ultView;
	HorizontalListView imageList;
	TextView postRange;
	AddPostImageViewAdapter imageAdapter;
	TextView topText;
	FrameLayout fragments;
	PhotoAlbumFragment photoAlbumFragment;
	PhotoDirectoryFragment photoDirectoryFragment;
	PhotoDirectoryDetailFragment photoDirectoryDetailFragment;
	/**
	 * The photo fragment currently in front; it receives unselectImage, toTop and isTop calls and
	 * is swapped by the navigation callbacks.
	 */
	IAddPostFragment fragment;
	InputMethodManager inputManager;
	StrengthView strengthView;
	TextView strengthTextView;
	PostUltAnimationView postUltAnimationView;
	private LinearLayout faceChoose;
	private ViewPager vpFace;
	private ArrayList<ImageView> pointViews;
	private LinearLayout layoutPoint;
	private ArrayList<View> pageViews;
	private static List<List<Face>> faces = new ArrayList<List<Face>>();
	/**
	 * Index of the highlighted page dot, so onPageSelected can reset it before lighting the new
	 * one.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it inflates the layout that strengthView and strengthTextView come from.
		initMyself();
		final StrengthView sv = strengthView;
		// With a maximum of 1, strength values are the fraction of the cooldown already recovered.
		sv.setMaxStrength(1);
		// Created on the main thread; the Timer runs on its own thread and posts each tick here,
		// because views may only be changed on the main thread.
		final Handler timerHandler = new Handler();
		TimerTask timerTask;
		final Runnable timerRunnable = new Runnable() {

			@Override
			public void run() {
				// Builds the countdown text. Example: 90,061,000 ms left gives 1 day, then
				// 3,661,000 gives 1 hour, then 61,000 gives 1 minute, leaving 1,000 ms, which is 1
				// second.
				long remain = CurrentUser.getUltRemainTime();
				String r = "技能解冻剩余";
				if (remain > 0) {
					long t;
					if ((t = remain / DAY) > 0) {
						r += t + "天";
						remain -= t * DAY;
					}
					if ((t = remain / HOUR) > 0) {
						r += t + "时";
						remain -= t * HOUR;
					}
					if ((t = remain / MINUTE) > 0) {
						r += t + "分";
						remain -= t * MINUTE;
					}
					t = remain / SECOND;
					// The seconds part is 0 when the leftover under one minute is below 1000 ms,
					// for example in the final second or right on a minute boundary. The bar then
					// animates to the recovered fraction; with a one-hour cooldown and 600 ms left
					// that is about 0.9998.
					if (t == 0) {
						sv.currentStrengthAnimation(sv.getCurrentStrength(), 1 - (float) CurrentUser.getUltRemainTime() / CurrentUser.getUltCoolDownTime());
					}
					r += t + "秒";
				} else {
					// A zero or negative remaining time means the skill can be used again.
					r = "技能准备就绪";
				}
				strengthTextView.setText(r);
			}
		};
		timerTask = new TimerTask() {

			@Override
			public void run() {
				timerHandler.post(timerRunnable);
			}
		};
		timer = new Timer();
		// The first tick comes after 500 ms, then one per second. The timer is cancelled in
		// finish() and onDestroy().
		timer.schedule(timerTask, 500, SECOND);
		// Initial fill of the strength bar, 500 ms after creation. The float cast prevents integer
		// division; with a one-hour cooldown and 15 minutes left it animates from 0 to 0.75.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sv.currentStrengthAnimation(0, 1 - (float) CurrentUser.getUltRemainTime() / CurrentUser.getUltCoolDownTime());
			}
		}, 500);
	}

	/**
	 * Data is read before the views are built because initMyView checks repostId. The faces are
	 * set up last because they need the inflated layout.
	 */
	protected void initMyself() {
		final Intent intent = getIntent();
		initMyData(intent);
		initMyView(intent);
		initFace();
	}

	protected void initMyData(final Intent intent) {
		if (intent != null) {
			dimensionId = intent.getLongExtra(INTENT_KEY_DEMENSION, 0);
			// A missing extra yields 0, which means this is a new post and not a repost.
			repostId = intent.getLongExtra(INTENT_KEY_REPOST, 0);
			// If the target post is itself a repost, the id moves one level down to the post it
			// reposts.
			if (repostId > 0) {
				Post repost = EntityMap.getPost(repostId);
				if (repost != null && repost.getRepost() != null) {
					repostId = repost.getRepost().getPostId();
				}
			}
		}
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// guide
		Map<String, Integer> guideConfig = readGuideConfig();
		if (guideConfig.containsKey(GUIDE_KEY_ULT)) {
			// A stored value of 1 turns the guide on and any other value turns it off; without a
			// stored key the default of true stays.
			showULTGuide = guideConfig.get(GUIDE_KEY_ULT) == 1;
		}
		if (repostId > 0) {
			showULTGuide = false;
		}
	}

	protected void updatePostRange() {
		String text = "";
		// Example: a dimension id the user belongs to shows that dimension's name; an id not found
		// shows a generic label; 0 shows the public label.
		if (dimensionId > 0) {
			Dimension demsion = CurrentUser.getUserDimensionById(dimensionId);
			if (demsion != null) {
				text += demsion.getName();
			} else {
				text += "次元";
			}
		} else {
			text = "公开";
		}
		postRange.setText(text);
	}

	protected void initMyView(final Intent intent) {
		setContentView(R.layout.activity_post_add);
		final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.post_add_form);
		// Runs on every layout pass. The root height minus the visible frame height grows when the
		// soft keyboard covers the window, so a change in this difference makes the editor resize.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rootView.getWindowVisibleDisplayFrame(rootRect);
				int diff = rootView.getRootView().getHeight() - (rootRect.bottom - rootRect.top);
				if (heightDiff > -10000) {
					if (heightDiff != diff) {
						heightDiff = diff;
						onLayoutChanged();
					}
				} else {
					heightDiff = diff;
				}
				// Heights read 0 before the first layout, so they are captured here once. New
				// posts then start in picture mode; reposts start in full-screen text mode.
				if (!isInit) {
					isInit = true;
					topH = topView.getHeight();
					editorLine = editorForm.getHeight();
					fragmentsH = fragments.getHeight();
					defaultSlidingUpH = slidingUP.getHeight();
					if (repostId == 0) {
						changeMode(MODE_PICS, false);
					} else {
						changeMode(MODE_TEXT, false);
						fullScreenText();
					}
				}
			}
		});
		slidingUP = (SlidingUpPanelLayout) rootView.findViewById(R.id.post_add_slid);
		// top view
		topView = (LinearLayout) rootView.findViewById(R.id.post_add_top);
		// Tapping the hint bar collapses the panel from its current top back under the editor.
		topView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragments2NFF(fragments.getTop());
			}
		});
		topText = (TextView) rootView.findViewById(R.id.post_add_top_text);
		postRange = (TextView) rootView.findViewById(R.id.post_range);
		updatePostRange();
		// The chosen range comes back in onActivityResult with request code 12 and result code 1.
		findViewById(R.id.post_right_group).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPostActivity.this, SelectPostRangActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLIC_RANGE);
			}
		});
		// editor
		editorForm = (LinearLayout) rootView.findViewById(R.id.post_add_editor);
		editor = (EditText) findViewById(R.id.post_add_text);
		editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMode(MODE_TEXT, false);
			}
		});
		faceChoose = (LinearLayout) rootView.findViewById(R.id.face_choose);
		modeFace = (ImageButton) editorForm.findViewById(R.id.post_add_face);
		modeFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMode(MODE_FACE, false);
			}
		});
		modePic = (ImageButton) editorForm.findViewById(R.id.post_add_pics);
		modePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the picture button animates the panel into place; the first-layout call
				// sets the height directly.
				changeMode(MODE_PICS, true);
			}
		});
		ultView = (ImageButton) editorForm.findViewById(R.id.post_add_ult);
		ultView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onULTClick();
			}
		});
		ImageButton contact = (ImageButton) editorForm.findViewById(R.id.post_add_contact);
		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen contact comes back in onActivityResult with request code 11.
				StartActivityManager.startContactActivityForResult(AddPostActivity.this, REQUEST_CODE_CONTACT);
			}
		});
		View view = editorForm.findViewById(R.id.post_add_send);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPostClick();
			}
		});
		User user = CurrentUser.getCurrentUser();
		AvatarImageView avatar = (AvatarImageView) editorForm.findViewById(R.id.post_add_avatar);
		avatar.setRank(Utils.rankOfLevel(user.getLevel()));
		avatar.setStar(Utils.starOfLevel(user.getLevel()));
		avatar.setAvatarImageByIconKey(user.getUserIcon());
		AvatarImageView avatarTop = (AvatarImageView) rootView.findViewById(R.id.post_add_top_avatar);
		avatarTop.setAvatarImageByIconKey(user.getUserIcon());
		TextView nickName = (TextView) editorForm.findViewById(R.id.post_add_nickName);
		nickName.setText(user.getNickName());
		// images
		imageAdapter = new AddPostImageViewAdapter(this, 0, selectedImages);
		imageAdapter.setDeleteImageListener(new AddPostImageViewAdapter.DeleteImageListener() {

			@Override
			public void onDeleteImage(String deletePhoto, int index) {
				unselectImage(deletePhoto, index);
			}
		});
		imageList = (HorizontalListView) editorForm.findViewById(R.id.post_add_images);
		imageList.setAdapter(imageAdapter);
		// ULT
		strengthView = (StrengthView) editorForm.findViewById(R.id.post_add_strength);
		strengthTextView = (TextView) editorForm.findViewById(R.id.post_add_strength_text);
		// fragments
		fragments = (FrameLayout) rootView.findViewById(R.id.post_add_fragments);
		// The album fragment is declared in the layout and is the first photo fragment in front.
		photoAlbumFragment = (PhotoAlbumFragment) this.getSupportFragmentManager().findFragmentById(R.id.photo_album_fragment);
		fragment = photoAlbumFragment;
		postUltAnimationView = (PostUltAnimationView) (rootView.findViewById(R.id.post_add_animation));
		// 转发禁用图片选择
		if (repostId > 0) {
			modePic.setVisibility(View.GONE);
			ultView.setVisibility(View.GONE);
			// INVISIBLE keeps the panel's space in the layout, so the measurements taken on the
			// first layout still have values.
			fragments.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Toggles the skill flag. Turning it on during a cooldown shows a toast and sets the flag back
	 * to false; otherwise the icon lights up and the strength bar flashes.
	 */
	private void onULTClick() {
		isULT = !isULT;
		if (isULT) {
			if (CurrentUser.getUltRemainTime() > 0) {
				Toast.makeText(getApplicationContext(), "技能还在冻结中", Toast.LENGTH_LONG).show();
				isULT = isULT ? false : true;
			} else {
				ultView.setImageResource(R.drawable.icon_ult_small_act);
				strengthView.setFlashStrength(1);
				strengthView.flash();
			}
		} else {
			ultView.setImageResource(R.drawable.icon_ult_small);
			strengthView.stopFlash();
		}
	}

	/**
	 * The fragment is told first, by path, and then the strip entry is removed by its position.
	 */
	private void unselectImage(String deletePhoto, int index) {
		fragment.unselectImage(deletePhoto);
		removeImage(index);
	}

	/**
	 * In text mode the editor is refitted to the visible frame each time the keyboard changes it.
	 */
	protected void onLayoutChanged() {
		if (mode == MODE_TEXT) {
			slidingUP.setDark(false);// 全屏不要变暗
			fullScreenText();
		}
	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it clears the expanded flag and the
	 * dimming. Face mode shrinks the main view by the 268dp picker plus both margins; for example
	 * at density 3, a 1600px default height gives 1600 - 60 - 804 = 736.
	 */
	protected void changeMode(int newMode, boolean animation) {
		if (mode != newMode) {
			mode = newMode;
			isFF = false;
			slidingUP.setDark(false);
			if (mode == MODE_TEXT) {
				lightView(modePic, false);
				lightView(modeFace, false);
				faceChoose.setVisibility(View.GONE);
			} else if (mode == MODE_PICS) {
				if (animation) {
					FragmentsAnimation animation2 = new FragmentsAnimation();
					// The third value, 1, makes the animation scroll the fragment to the top and
					// reset the editor height when it ends.
					animation2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { fragments.getTop(), editorLine + EDITOR_MARGIN * 2, 1 });
				} else {
					slidingUP.setMainViewHeight(editorLine);
				}
				lightView(modeFace, false);
				lightView(modePic, true);
				inputManager.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				faceChoose.setVisibility(View.GONE);
			} else if (mode == MODE_FACE) {
				lightView(modePic, false);
				lightView(modeFace, true);
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(editor.getWindowToken(), 0); // 强制隐藏键盘
				}
				faceChoose.setVisibility(View.VISIBLE);
				slidingUP.setMainViewHeight(defaultSlidingUpH - EDITOR_MARGIN * 2 - Utils.dip2px(268));
			}
		}
	}

	/**
	 * Only the picture and face buttons change icon; any other id leaves the view as it is.
	 */
	protected void lightView(ImageButton view, boolean light) {
		if (light) {
			switch (view.getId()) {
			case R.id.post_add_pics:
				view.setImageResource(R.drawable.icon_camera_act);
				break;
			case R.id.post_add_face:
				view.setImageResource(R.drawable.icon_face_act);
				break;
			}
		} else {
			switch (view.getId()) {
			case R.id.post_add_pics:
				view.setImageResource(R.drawable.icon_camera);
				break;
			case R.id.post_add_face:
				view.setImageResource(R.drawable.icon_face);
				break;
			}
		}
	}

	/**
	 * fragments转编辑
	 * 
	 * @param y
	 */
	private void fragments2FF(int y) {
		// Animates only when y is below topH. The end action 0 means nothing runs after the move.
		if (!isFF) {
			isFF = true;
		}
		if (y > topH) {
			// 变为编辑状态
			FragmentsAnimation animation = new FragmentsAnimation();
			animation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { y, topH, 0 });
		}
	}

	/**
	 * fragments转非编辑
	 * 
	 * @param y
	 */
	private void fragments2NFF(int y) {
		if (isFF) {
			isFF = false;
		}
		// y到底部的动画
		if (y > rootRect.bottom) {
			y = rootRect.bottom;
		}
		FragmentsAnimation animation = new FragmentsAnimation();
		animation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { y, editorLine + EDITOR_MARGIN * 2, 1 });
	}

	private void fullScreenText() {
		// The visible frame height less both margins; for example with a top of 75, a bottom of
		// 1920 and a 30px margin this is 1785.
		slidingUP.setMainViewHeight(rootRect.bottom - rootRect.top - EDITOR_MARGIN * 2);
	}

	private void editorLineText() {
		slidingUP.setMainViewHeight(editorLine);
	}

	/**
	 * 显示fragments页面的提示文案
	 */
	private void showTop() {
		// The preview shows the decoded text with line breaks turned into spaces so it fits on one
		// line, and falls back to the hint when the text is empty. It slides down from -topH.
		if (!isTopShow) {
			String text = SpanFactory.decode2Text(editor.getText().toString());
			text = text.replaceAll("[\\\r\\\n]", " ");
			if (CheckUtil.isNull(text)) {
				text = editor.getHint().toString();
			}
			topText.setText(text);
			topView.clearAnimation();
			topView.setVisibility(View.VISIBLE);
			isTopShow = true;
			TranslateAnimation animation = new TranslateAnimation(0f, 0f, -topH, 0);
			animation.setDuration(ANIMATION_DURATION);
			animation.setInterpolator(new LinearInterpolator());
			topView.startAnimation(animation);
		}
	}

	/**
	 * 消失fragments页面的提示文案
	 */
	private void unshowTop() {
		// The view is hidden only when the animation ends, so the slide-up stays visible.
		if (isTopShow) {
			topView.clearAnimation();
			isTopShow = false;
			TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0, -topH);
			animation.setDuration(ANIMATION_DURATION);
			animation.setInterpolator(new LinearInterpolator());
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topView.setVisibility(View.INVISIBLE);
				}
			});
			topView.startAnimation(animation);
		}
	}

	private void fragmentsTop(int top) {
		slidingUP.onPanelDragged(top);
		slidingUP.invalidate();
	}

	/**
	 * Clamps the top between topH and the visible bottom and returns true only when the top lies
	 * strictly inside that range. The hint shows above topH*3 and hides below topH*5; with topH
	 * 150 it appears under 450, disappears past 750, and keeps its state in between so it does not
	 * flicker.
	 */
	public boolean moveFragments(int top) {
		boolean ok = false;
		if (top <= topH) {
			fragmentsTop(topH);
		} else if (top >= rootRect.bottom) {
			fragmentsTop(rootRect.bottom);
		} else {
			if (!isTopShow && top < topH * 3) {
				showTop();
			} else if (isTopShow && top > topH * 5) {
				unshowTop();
			}
			fragmentsTop(top);
			ok = true;
		}
		return ok;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isULTAnimation) {
			return true;
		}
		int y = (int) event.getRawY();
		// Dragging is handled only outside text and face mode, which covers picture mode and the
		// mode 0 before the first layout.
		if (mode != MODE_TEXT && mode != MODE_FACE) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				downTime = new Date().getTime();// 开始时间
				fragmentBT = fragments.getTop();
				break;
			case MotionEvent.ACTION_UP:
				if (isMoving) {
					// 放下后
					isMoving = false;
					// A release within 200 ms counts as a flick. Example: collapsed, fragmentBT
					// 800, and a finger travel of -120 in 150 ms gives fragments2FF(680).
					if (new Date().getTime() - downTime <= 200) {
						// 碰撞时间小于200ms，用瞬时弹力计算
						int length = y - downY;
						if (isFF && length >= 50) {
							// 到非编辑
							fragments2NFF(fragmentBT + length);
							return true;
						} else if (!isFF && length <= -50) {
							// 到编辑
							fragments2FF(fragmentBT + length);
							return true;
						}
					}
					// 位移计算
					int top = y - downY + fragmentBT;
					if (top <= editorLine / 2) {
						fragments2FF(top);
					} else if (top > editorLine / 2 && top <= editorLine) {
						fragments2NFF(top);
					} else if (top >= editorLine && top < editorLine + 100) {
						fragments2NFF(top);
					} else {
						fragments2Text(top);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isMoving) {
					// A drag starts only after 10px of travel. When collapsed, touches above the
					// editor line are ignored. When expanded, upward moves are ignored, and so are
					// moves while the fragment's content is not at its top, so the content scrolls
					// instead.
					if (Math.abs(downY - y) < 10 || !isFF && (y < editorLine || downY < editorLine)
							|| isFF && (y < downY || !fragment.isTop())) {
						break;
					}
					isMoving = true;
					// The reference point is reset here so the panel does not jump by the 10px
					// threshold.
					downY = y;
					slidingUP.setDark(true);
				}
				int toTop = y - downY + fragmentBT;
				// When collapsed, a move past topH is still consumed even though moveFragments
				// clamps it and returns false.
				if (!isFF && toTop <= topH) {
					moveFragments(toTop);
					return true;
				}
				if (moveFragments(toTop)) {
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private void fragments2Text(int y) {
		if (mode != MODE_TEXT) {
			FragmentsAnimation animation = new FragmentsAnimation();
			// End action 2 switches to text mode once the panel reaches the bottom.
			animation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { y, rootRect.bottom - rootRect.top, 2 });
		}
	}

	/**
	 * The timing loop runs on a pool thread and each step moves the panel on the main thread
	 * through onProgressUpdate. Parameters are start, end and an end action: 0 for none, 1 to
	 * collapse, 2 for text mode.
	 */
	protected class FragmentsAnimation extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Quadratic ease-out. Example: b 800, c -600, d 200, t 100 gives 800 - 450 = 350, so 75%
		 * of the distance is covered in half the time.
		 */
		private float easeOut(float t, float b, float c, float d) {
			return -c * (t /= d) * (t - 2) + b;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// params: 起点, 终点, 结束后的动作
			float startY = params[0];
			float endY = params[1];
			float t = 0;
			float d = endY - startY;
			// Steps at t = 0, 20, … 180, which is ten frames 20 ms apart. An interruption breaks
			// out of the loop early.
			while (t < ANIMATION_DURATION) {
				try {
					float y = easeOut(t, startY, d, ANIMATION_DURATION);
					publishProgress((int) y);
					Thread.sleep(20);
					t += 20;
				} catch (Exception e) {
					break;
				}
			}
			// The loop stops before t reaches the duration, so the exact end position is sent
			// separately.
			publishProgress((int) endY);
			return params[2];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			moveFragments(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != 0) {
				if (result == 1) {
					fragment.toTop();
					editorLineText();
				} else if (result == 2) {
					changeMode(MODE_TEXT, false);
				}
			}
			super.onPostExecute(result);
		}

	}

	public interface ScrollY {
		void toTop();

		boolean isTop();
	}

	/**
	 * Checks run in order: empty text, then a new post with no photo, then the skill case. A skill
	 * post re-checks the cooldown, drains the bar to 0 with this activity as the listener, and
	 * records the use time; sending waits for onAnimationDone. Any exception shows a failure
	 * toast.
	 */
	public void onPostClick() {
		try {
			String text = SpanFactory.getEncodeText(editor);
			if (CheckUtil.isNull(text)) {
				Toast.makeText(this, "内容不可为空", Toast.LENGTH_SHORT).show();
			} else if (repostId == 0 && selectedImages.size() == 0) {
				Toast.makeText(this, "至少要上传一张图片", Toast.LENGTH_SHORT).show();
			} else if (isULT) {
				if (CurrentUser.getUltRemainTime() > 0) {
					Toast.makeText(getApplicationContext(), "技能冷冻中，还无法发送技能帖", Toast.LENGTH_LONG).show();
				} else {
					strengthView.stopFlash();
					strengthView.currentStrengthAnimation(strengthView.getCurrentStrength(), 0, this);
					// Storing the use time starts a new cooldown, which the countdown timer picks
					// up on its next tick.
					CurrentUser.setUltLastTime(new Date().getTime());
				}
			} else {
				doPost();
			}
		} catch (Exception e) {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUltAnimationDone() {
		doPost();
	}

	@Override
	public void onAnimationDone() {
		doPost();
	}

	/**
	 * The photo paths keep the order in which they were selected and are attached only when there
	 * is at least one. The dimension id is always set, with 0 for public. The service gets the
	 * post under the key "postContent" and the activity closes without waiting.
	 */
	private void doPost() {
		String text = SpanFactory.getEncodeText(editor);
		User user = CurrentUser.getCurrentUser();
		Intent intent = new Intent(AddPostActivity.this, PostService.class);
		PostContent post = new PostContent();
		post.setUserId("" + user.getUserId());
		post.setText(text);
		post.setUlt(isULT);
		if (repostId > 0) {
			post.setRepostId(repostId);
		}
		if (selectedImages.size() > 0) {
			String[] pics = new String[selectedImages.size()];
			int i = 0;
			for (String sp : selectedImages) {
				pics[i] = sp;
				i++;
			}
			post.setPicPath(pics);
		}
		post.setDimensionId(dimensionId);
		intent.putExtra("postContent", post);
		startService(intent);
		finish();
	}

	/**
	 * A path that is not in the list is ignored. The strip is hidden once it becomes empty.
	 */
	public void removeImage(String unselected) {
		int idx = selectedImages.indexOf(unselected);
		if (idx >= 0) {
			selectedImages.remove(idx);
			int count = selectedImages.size();
			if (imageList.getVisibility() == View.VISIBLE && count == 0) {
				imageList.setVisibility(View.GONE);
			}
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The index must be valid; ArrayList.remove throws for an index out of range.
	 */
	public void removeImage(int index) {
		selectedImages.remove(index);
		int count = selectedImages.size();
		if (imageList.getVisibility() == View.VISIBLE && count == 0) {
			imageList.setVisibility(View.GONE);
		}
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 1) {
			addContact(data);
			onLayoutChanged();
		} else if (requestCode == REQUEST_CODE_PUBLIC_RANGE && resultCode == 1) {
			dimensionId = data.getLongExtra("dimensionId", 0);
			updatePostRange();
		}
	}

	private void addContact(Intent data) {
		if (data != null) {
			User user = (User) data.getSerializableExtra("contactUser");
			if (user != null) {
				SpanFactory.addContactSpan(editor, user);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Timer.cancel has no effect after the first call, so cancelling again in onDestroy is
		// harmless.
		strengthView.stopFlash();// 停止flash
		timer.cancel();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: close the face picker, then collapse an expanded panel, then
		// ask for confirmation if there is text or a photo, and otherwise move the task to the
		// back, finishing only if that fails.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (faceChoose.isShown()) {
				changeMode(MODE_TEXT, false);
				fullScreenText();
			} else if (isFF) {
				fragments2NFF(topH);
			} else if (selectedImages.size() > 0 || CheckUtil.isNotNull(editor.getText().toString().trim())) {
				new AlertDialog.Builder(this).setTitle("").setMessage("确定要放弃当前编辑的内容么？").setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("否", null).show();
			} else {
				if (!moveTaskToBack(false)) {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The guide waits for window focus so the target views are laid out before the arrows are
		// placed.
		if (hasFocus) {
			// load guide
			if (showULTGuide) {
				showULTGuide();
			}
		}
	}

	protected void showULTGuide() {
		String data = "";
		// Entries are separated by "|"; each starts with a target view id, then the message, then
		// the arrow direction (up, down or none) as the last comma field. The third message runs
		// across the appended lines up to its "down".
		data += String.format("%s,帖子只想给粉丝看\n还是想分享进次元\n点击这里设置,up", R.id.post_range);
		data += String.format("|%s,想提醒小伙伴关注此帖\n可以点击这里,down", R.id.post_add_contact);
		data += String.format("|%s,点亮按钮分享，此帖会拥有技能", R.id.post_add_ult);
		data += "\n不仅你的粉丝可以看到";
		data += "\n系统还会把此帖随机推送给其他小伙伴";
		data += "\n被推送的小伙伴如果喜欢你分享的内容";
		data += "\n他们会助推你的帖子，让更多人看到";
		data += "\n助推的越多，你能收获的经验就越多,down";
		data += String.format("|%s,分享技能帖后技能会进入冷却时间\n冷却时间会随着时间自动恢复,none", R.id.post_add_strength);
		// steps
		List<ArrowTextView.ArrowText[]> steps = getArrowTextSteps(data);
		// play step
		ViewGroup root = (ViewGroup) findViewById(R.id.post_add_form);
		playArrowTextSteps(steps, root);
		// no more guide
		showULTGuide = false;
		// Saving 0 makes the check in initMyData turn the guide off for later visits.
		saveGuideConfig(GUIDE_KEY_ULT, 0);
	}

	@Override
	public void selectPhoto(String photo, int from) {
		selectedImages.add(photo);
		int count = selectedImages.size();
		if (imageList.getVisibility() == View.GONE && count > 0) {
			imageList.setVisibility(View.VISIBLE);
		}
		imageAdapter.notifyDataSetChanged();
		// Selections reported with from value 1 or 3 collapse an expanded panel.
		if ((from == 3 || from == 1) && isFF) {
			fragments2NFF(topH);
		}
	}

	@Override
	public void unselectPhoto(String photo) {
		removeImage(photo);
	}

	@Override
	public void selectPhotoSubmit() {
	}

	@Override
	public void quick2directory() {
		if (photoDirectoryFragment == null) {
			photoDirectoryFragment = new PhotoDirectoryFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.photo_album_fragment, photoDirectoryFragment);
		ft.addToBackStack("quick2directory");
		ft.commit();
		fragment = photoDirectoryFragment;
		fragments2FF(fragmentBT);
	}

	@Override
	public void directory2quick() {
		getSupportFragmentManager().popBackStack();
		// onResume is called directly so the album can refresh after the stacked fragment is
		// popped.
		photoAlbumFragment.onResume();
		fragment = photoAlbumFragment;
	}

	@Override
	public void directory2detail(String name, String path) {
		// The detail fragment is created once and reused, and it loads the chosen folder each
		// time.
		if (photoDirectoryDetailFragment == null) {
			photoDirectoryDetailFragment = new PhotoDirectoryDetailFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.photo_album_fragment, photoDirectoryDetailFragment);
		ft.addToBackStack("directory2detail");
		ft.commit();
		fragment = photoDirectoryDetailFragment;
		photoDirectoryDetailFragment.loadDetail(name, path);
	}

	@Override
	public void detail2directory() {
		getSupportFragmentManager().popBackStack();
		fragment = photoDirectoryFragment;
	}

	@Override
	public int getSelectedIndex(String path) {
		// Returns -1 for a path that is not selected.
		return selectedImages.indexOf(path);
	}

	@Override
	public int getSelectedSize() {
		return selectedImages.size();
	}

	@Override
	public void clearSelected() {
		selectedImages.clear();
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public int getSelectMode() {
		return 2;
	}

	@Override
	public int getMaxSelect() {
		return 999;
	}

	private void initFace() {
		// Builds one 4-column, transparent grid page per face group, with this activity handling
		// item clicks, and a page-dot indicator under the pager.
		faces = FaceUtil.getFaces(this);
		vpFace = (ViewPager) findViewById(R.id.vp_face);
		pageViews = new ArrayList<View>();
		for (int i = 0; i < faces.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(this, faces.get(i));
			view.setAdapter(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(4);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(android.view.Gravity.CENTER);
			pageViews.add(view);
		}
		vpFace.setAdapter(new ViewPagerAdapter(pageViews, this));
		vpFace.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				pointViews.get(currIndex).setBackgroundResource(R.drawable.d);
				currIndex = index;
				pointViews.get(index).setBackgroundResource(R.drawable.d_selected);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		initPoint();
	}

	/**
	 * Adds one 8x8px dot per page with 10px side margins, in raw pixels, and lights the first dot
	 * to match page 0.
	 */
	private void initPoint() {
		layoutPoint = (LinearLayout) findViewById(R.id.iv_image);
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layoutPoint.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.d_selected);
			}
			pointViews.add(imageView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Face en = (Face) parent.getAdapter().getItem(position);
		String face_text = en.getCharacter();
		int index = editor.getSelectionStart();
		int endSelection = editor.getSelectionEnd();// 获取光标的结束位置
		if (index < 0) {
			editor.append(face_text);
		} else {
			editor.getText().replace(Math.min(index, endSelection), Math.max(index, endSelection), face_text, 0, face_text.length());
		}

	}
}
