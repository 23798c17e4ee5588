/*
 * Shows a swipeable full-screen pager of images whose keys come from a comma-separated intent
 * extra, plus an overlay with burn and comment buttons and counts. In single mode (the default)
 * the buttons act on the post identified by postId; otherwise they act on the Image behind the
 * current page, which is rebuilt on each page change. Burn clicks change the entity's flag and
 * count locally before the BurningBusiness request runs. Burn and comment counts are requested in
 * batches of nearby image ids, and the ids in each successful reply go into cachedImage so later
 * swipes skip them. updateExtendInfo redraws the overlay from EntityMap after every such event.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BurningBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ImageBusiness;
import com.zaldara.gundam.business.interfaces.IBurningListener;
import com.zaldara.gundam.business.interfaces.IGetImageCounterListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.Image;
import com.zaldara.gundam.domain.ImageCount;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.fragment.ImageDetailFragment;
import com.zaldara.gundam.request.GetImageCounterRequest;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.view.HackyViewPager;
import com.zaldara.gundam.view.ImageWebView;
import com.zaldara.gundam.view.SmoothImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 展示图片的Activity类
 */
public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, IBurningListener, IGetImageCounterListener{
	
	/**
	 * Image keys split from the "picUrls" extra; the array length is the page count, and each
	 * entry is passed to ImageUtil.convertKey2Id to get an image id.
	 */
	private String[] mPicUrls;
	
	/**
	 * Index of the page on screen; set in onPageSelected and read by the adapter's download
	 * lookup, updateExtendInfo and the count fetch.
	 */
	private int mPosition;
	
	private HackyViewPager viewPager;
	
	private TextView pageText;
	
	private ViewPagerAdapter adapter;
	
	/**
	 * Ids of images that came back in a successful counter reply; getImageCount leaves these out
	 * of later requests.
	 */
	private Set<Long> cachedImage = new HashSet<Long>();
	
	private ImageView comment;
	
	private TextView commentCountText;
	
	private ImageView burning;
	
	private LinearLayout countArea;
	
	private TextView burningCountText;
	
	private TextView postContent;
	
	private Post currentPost;
	
	private ImageView download;
	
	private TextView imageCount;
	
	/**
	 * Page shown before the latest swipe; getImageCount compares it with the new position to
	 * choose a fetch direction.
	 */
	private int lastPosition = 0;
	
	/**
	 * holder.currentImage is the Image the buttons act on when not in single mode.
	 */
	private ImageViewHolder holder;
	
	private Handler handler = new Handler();

	private long postId;
	
	/**
	 * True, which is also the default when the extra is absent, binds the buttons to a Post; false
	 * binds them to the Image of the current page.
	 */
	private boolean isSingleModel = true;
	
	/**
	 * When false, initView hides the comment button, burn button and count area.
	 */
	private boolean isInteractive = true;
	
	private RelativeLayout extendInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		// The "picUrls" extra must be present; for example "a,b,c" gives three pages.
		mPicUrls = this.getIntent().getStringExtra("picUrls").split(",");
		this.isSingleModel = this.getIntent().getBooleanExtra("isSingleModel", true);
		this.isInteractive = this.getIntent().getBooleanExtra("isInteractive", true);
		// Defaults to 0 when the intent carries no "postId".
		this.postId = this.getIntent().getLongExtra("postId", 0);
		
		mPosition = this.getIntent().getIntExtra("position", 0);
		
		pageText = (TextView) findViewById(R.id.page_text);
		
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The listener is set only after this call, so the starting page does not go through
		// onPageSelected; initView and initImageCount set up its state instead.
		viewPager.setCurrentItem(mPosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(1);
		
        // initView reads mPosition, postId and both mode flags, so it must run after the extras
        // are read.
        initView();
        initImageCount(mPosition);
        // This lets the first swipe be compared against the starting page.
        lastPosition = mPosition;
        
        // initView leaves extendInfo INVISIBLE, so this call fades the overlay in after 500 ms.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOrHideExtendInfo();
			}
		}, 500L);
	}
	
	private void initView(){
		imageCount = (TextView) findViewById(R.id.image_count);
		showCountImage();
		
		holder = new ImageViewHolder();
		// Both calls leave a non-null currentPost and holder.currentImage, which the tag and icon
		// setup below depends on.
		initCurrentPost();
		initCurrentImage();
		
		extendInfo = (RelativeLayout) findViewById(R.id.extend_info);
		// 默认为消失
		extendInfo.setVisibility(View.INVISIBLE);
		
		comment = (ImageView) findViewById(R.id.comment);
		// Type 1 with a post id opens post comments; type 2 with an image id opens image comments.
		// The tag must match the mode, or the cast fails.
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( isSingleModel ){
					Post post = (Post) v.getTag();
					StartActivityManager.startCommentActivity(ImageDetailActivity.this, 1, post.getPostId());
				} else {
					Image image = (Image) v.getTag();
					StartActivityManager.startCommentActivity(ImageDetailActivity.this, 2, image.getImageId());
				}
			}
		});
		
		burning = (ImageView) findViewById(R.id.burning);
		burning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBurningClick((ImageView) v);
			}
		});
		
		countArea = (LinearLayout) findViewById(R.id.count_area);
		// Reads the comment button's tag instead of its own, so it always targets the same object
		// as the comment button.
		countArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( isSingleModel ){
					Post post = (Post) comment.getTag();
					StartActivityManager.startCommentActivity(ImageDetailActivity.this, 1, post.getPostId());
				} else {
					Image image = (Image) comment.getTag();
					StartActivityManager.startCommentActivity(ImageDetailActivity.this, 2, image.getImageId());
				}
			}
		});
		if (isInteractive){
			// 可以交互
			comment.setVisibility(View.VISIBLE);
			burning.setVisibility(View.VISIBLE);
			countArea.setVisibility(View.VISIBLE);
		} else {
			// 不可以交互
			comment.setVisibility(View.GONE);
			burning.setVisibility(View.GONE);
			countArea.setVisibility(View.GONE);
		}
		
		burningCountText = (TextView) findViewById(R.id.burning_count);
		
		download = (ImageView) findViewById(R.id.download);
		// Saving is done by the fragment registered for mPosition in the adapter's map.
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ImageDetailFragment iamgeImageDetail =  adapter.getCurrentImageDetailFragment();
				iamgeImageDetail.saveImage();
			}
		});
		
		commentCountText = (TextView) findViewById(R.id.comment_count);
		if ( isSingleModel ){
			comment.setTag(currentPost);
			burning.setTag(currentPost);
			
			// The initial icon comes from the post or image object that was just resolved.
			this.settingBurning(currentPost.isBurning());
		} else {
			comment.setTag(holder.currentImage);
			burning.setTag(holder.currentImage);
			
			this.settingBurning(holder.currentImage.isBurning());
		}
		
		postContent = (TextView) findViewById(R.id.post_content);
		postContent.setMovementMethod(ScrollingMovementMethod.getInstance());  // 设置滚动
		// Post text appears only when the post is found in EntityMap; otherwise postContent keeps
		// its layout visibility.
		if ( isSingleModel ){
			Post post = EntityMap.getPost(postId);
			if( CheckUtil.isNotNull(post)){
				String text = post.getText();
				postContent.setText(SpanFactory.decode2Text(text));
				postContent.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows "position/total" only when not in single mode. For example, mPosition 2 of 5 pages
	 * shows "3/5".
	 */
	private void showCountImage(){
		if ( !isSingleModel ){
			imageCount.setText((mPosition + 1 ) + "/" + mPicUrls.length);
			imageCount.setVisibility(View.VISIBLE);
		} else {
			imageCount.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	/**
	 * mPosition is updated first because every later step reads it. lastPosition is set last
	 * because getImageCount compares the new page against the old one.
	 */
	@Override
	public void onPageSelected(int current) {
		mPosition = current;
		showCountImage();
		if ( !isSingleModel ){
			initCurrentImage();
			// initCurrentImage has just replaced holder.currentImage, and this call points both
			// buttons at it and sets the icon.
			updateImageHolder(ImageUtil.convertKey2Id(mPicUrls[mPosition]));
		}
		updateExtendInfo();
		getImageCount(mPosition);
		this.lastPosition = mPosition;
	}
	
	/**
	 * Keeps live fragments keyed by position so the download button can reach the current page's
	 * fragment. Entries are dropped when the pager destroys a page.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Live fragments keyed by page index; getItem adds an entry and destroyItem removes it.
		 */
		private Map<Integer, ImageDetailFragment> map = new HashMap<Integer, ImageDetailFragment>();
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ImageDetailFragment imageDetailFragment = ImageDetailFragment.newInstance(mPicUrls[position], ImageDetailActivity.this);
			map.put(position, imageDetailFragment);
			return imageDetailFragment;
		}

		@Override
		public int getCount() {
			return mPicUrls.length;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			map.remove(position);
		}
		
		public ImageDetailFragment getCurrentImageDetailFragment(){
			// Looks up the fragment for the current page; HashMap.get returns null when no entry
			// is stored for that index.
			return map.get(mPosition);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * When the activity is finishing, passing 0,0 removes the exit transition animation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()){
			this.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Toasts about a burn request. In each mode, two specific codes get a fixed deleted-item text
	 * or the server's message, and any other code reports success or failure from isSuccess.
	 */
	@Override
	public void onBurningListener(BusinessResult result) {
		if ( isSingleModel ){
			if ( result.getCode() == -20019 ){
				Toast.makeText(this, "帖子已被删除", Toast.LENGTH_SHORT).show();
			} else if ( result.getCode() == -21002 ){
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "燃帖"+( result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
			}
		} else {
			if ( result.getCode() == -20026 ){
				Toast.makeText(this, "图片已被删除", Toast.LENGTH_SHORT).show();
			} else if ( result.getCode() == -21003 ){
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "燃图"+( result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same as onBurningListener for unburn requests, except that only the deleted-item code is
	 * special-cased.
	 */
	@Override
	public void onUnburningListener(BusinessResult result) {
		if ( isSingleModel ){
			if ( result.getCode() == -20019 ){
				Toast.makeText(this, "帖子已被删除", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "取消燃帖"+( result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
			}
		} else {
			if ( result.getCode() == -20026 ){
				Toast.makeText(this, "图片已被删除", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "取消燃图"+( result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Toggles burning on the tagged object by flipping the flag and adjusting the count before the
	 * request runs. If an exception is thrown, both are flipped back. For example, a burning post
	 * with count 5 becomes false/4, then reverts to true/5. In image mode the icon is updated
	 * here; in post mode updateExtendInfo at the end redraws it.
	 */
	protected void onBurningClick(ImageView burning) {
		User user = CurrentUser.getCurrentUser();
		if( isSingleModel ){
			Post post = (Post) burning.getTag();
			try {
				if( post.isBurning() ){
					post.setBurning(false);
					post.setBurningCount(post.getBurningCount() - 1);
					BurningBusiness.unburningPost(this, user.getUserId(), post);
				} else {
					post.setBurning(true);
					post.setBurningCount(post.getBurningCount() + 1);
					BurningBusiness.burningPost(this, user.getUserId(), post);
				}
				// Kept so updateExtendInfo shows the toggled values when the post is not in
				// EntityMap.
				currentPost = post;
			} catch (Exception e) {
				post.setBurning(!post.isBurning());
				post.setBurningCount(post.getBurningCount() + (post.isBurning() ? 1 : -1));
				Log.e("activityLog", (post.isBurning() ? "unburning" : "burning") + " request exception " + e.getMessage(), e);
			}
		} else {
			Image image = (Image) burning.getTag();
			try {
				if( image.isBurning() ){
					image.setBurning(false);
					image.setBurningCount(image.getBurningCount() - 1);
					this.settingBurning(false);
					BurningBusiness.unburningImage(this, user.getUserId(), image);
				} else {
					image.setBurning(true);
					image.setBurningCount(image.getBurningCount() + 1);
					this.settingBurning(true);
					BurningBusiness.burningImage(this, user.getUserId(), image);
				}
				
				holder.currentImage = image;
				
			} catch (Exception e) {
				image.setBurning(!image.isBurning());
				image.setBurningCount(image.getBurningCount() + (image.isBurning() ? 1 : -1));
				this.settingBurning(image.isBurning());
				Log.e("activityLog", (image.isBurning() ? "unburning" : "burning") + " request exception " + e.getMessage(), e);
			}
		}
		
		this.updateExtendInfo();
	}
	
	protected void onCommentClick(View comment) {
		if ( isSingleModel ){
			StartActivityManager.startCommentActivity(this, 1, ((Post)comment.getTag()).getPostId());
		} else {
			StartActivityManager.startCommentActivity(this, 2, ((Image)comment.getTag()).getImageId());
		}
	}
	
	/**
	 * Switches the burn icon between the active and white drawables.
	 */
	private void settingBurning(boolean isBurning){
		if ( isBurning ){
			burning.setImageResource(R.drawable.icon_burning_act);
		} else {
			burning.setImageResource(R.drawable.icon_burning_white);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(this, "网络连接错误", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sets the icon from the cached image, or to off when the id is not cached. The tags are
	 * always set to holder.currentImage, whatever the lookup returns.
	 */
	private void updateImageHolder(Long imageId){
		Image image = EntityMap.getImage(imageId);
		// 如果在缓存中存在
		if ( image != null ){
			this.settingBurning(image.isBurning());
		} else {
			this.settingBurning(false);
		}
		burning.setTag(holder.currentImage);
		comment.setTag(holder.currentImage);
	}
	
	/**
	 * Unlike updateImageHolder, this changes only the icon and leaves the tags alone.
	 */
	private void updatePostHolder(Long postId){
		Post post = EntityMap.getPost(postId);
		// 如果在缓存中存在
		if ( post != null ){
			this.settingBurning(post.isBurning());
		} else {
			this.settingBurning(false);
		}
	}

	/**
	 * On success, redraws the burn icon from the cached post or image, if one exists.
	 */
	public void onGetLastestCommentListener(BusinessResult result, List<Comment> lastest) {
		if (result.isSuccess()) {
			if ( isSingleModel ){
				Post post = EntityMap.getPost(currentPost.getPostId());
				//从缓存中取得数据
				if( null != post ){
					updatePostHolder(post.getPostId());
				}
			} else {
				Image image = EntityMap.getImage(holder.currentImage.getImageId());
				if ( null != image ){
					updateImageHolder(image.getImageId());
				}
			}
		}
	}
	
	public void onGetOlderCommentListener(BusinessResult result, List<Comment> older) {
		
	}
	
	/**
	 * Rebinds the tags and the current object to whatever EntityMap now holds for them, then
	 * redraws the overlay.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ( isSingleModel ){
			Post post = EntityMap.getPost(postId);
			if ( post != null ){
				burning.setTag(post);
				comment.setTag(post);
				currentPost = post;
			}
		} else {
			Image image = EntityMap.getImage(holder.currentImage.getImageId());
			if ( image != null ){
				burning.setTag(image);
				comment.setTag(image);
				holder.currentImage = image;
			}
		}
		updateExtendInfo();
	}
	
	/**
	 * If the image is not cached, builds a placeholder from the key with burning false, so the
	 * buttons always have a non-null Image.
	 */
	private void initCurrentImage(){
		holder.currentImage = EntityMap.getImage(ImageUtil.convertKey2Id(mPicUrls[mPosition]));
		if ( holder.currentImage == null ){
			holder.currentImage = new Image();
			holder.currentImage.setImageKey(mPicUrls[mPosition]);
			holder.currentImage.setImageId(ImageUtil.convertKey2Id(mPicUrls[mPosition]));
			holder.currentImage.setBurning(false);
		}
	}
	
	/**
	 * Same fallback for the post: a new Post carrying postId with burning false.
	 */
	private void initCurrentPost(){
		currentPost = EntityMap.getPost(postId);
		if ( currentPost == null ){
			currentPost = new Post();
			currentPost.setPostId(postId);
			currentPost.setBurning(false);
		}
	}
	
	/**
	 * Prefers the EntityMap copy and otherwise keeps the current object. Zero counts hide their
	 * text; for example, a burning count of 3 shows "3 点燃".
	 */
	private void updateExtendInfo(){
		long burnintCount;
		long commentCount;
		if ( isSingleModel ){
			Post post = EntityMap.getPost(postId);
			if ( post != null ){
				currentPost = post;
			}
			burnintCount = currentPost.getBurningCount();
			commentCount = currentPost.getCommentsCount();
			this.settingBurning(currentPost.isBurning());
		} else {
			Image image = EntityMap.getImage(ImageUtil.convertKey2Id(mPicUrls[mPosition]));
			if ( image != null ){
				holder.currentImage = image;
			}
			burnintCount = holder.currentImage.getBurningCount();
			commentCount = holder.currentImage.getCommentsCount();
			this.settingBurning(holder.currentImage.isBurning());
		}
		if ( burnintCount > 0 ){
			burningCountText.setText(burnintCount + " 点燃");
			burningCountText.setVisibility(View.VISIBLE);
		} else {
			burningCountText.setVisibility(View.GONE);
		}
		if ( commentCount > 0 ){
			commentCountText.setText(commentCount + " 评论");
			commentCountText.setVisibility(View.VISIBLE);
		} else {
			commentCountText.setVisibility(View.GONE);
		}
	}
	
	class ImageViewHolder {
		RelativeLayout burningArea;
		ImageView burning;
		Image currentImage;
		TextView burningText;
		RelativeLayout commentArea;
		ImageView comment;
		SmoothImageView imageView;
		ImageWebView imageWebView;
		TextView commentText;
	}
	
	/**
	 * Tells whether a counter reply has already covered this id.
	 */
	private boolean checkCached(Long id){
		return cachedImage.contains(id);
	}
	
	/**
	 * 显示和隐藏扩展信息
	 */
	public void showOrHideExtendInfo(){
		// 不可见时淡入，可见时淡出
		if ( extendInfo.getVisibility() == View.GONE || extendInfo.getVisibility() == View.INVISIBLE ){
			// Visibility is switched when the 200 ms linear fade starts, so a second call during
			// the animation sees the new state and goes the other way.
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setDuration(200);
			fadeInAnimation.setInterpolator(new LinearInterpolator());
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					extendInfo.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			extendInfo.startAnimation(fadeInAnimation);
		} else {
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(200);
			fadeOutAnimation.setInterpolator(new LinearInterpolator());
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					extendInfo.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			extendInfo.startAnimation(fadeOutAnimation);
		}
	}
	
	/**
	 * Collects at most five ids to fetch, starting with the current page and leaving out cached
	 * ids. For example, with 10 pages, moving forward from 2 to 3 with nothing cached gives ids
	 * for pages 3 to 7. Moving back from 6 to 5 gives 5, 4, 3, 2, 1. A position equal to
	 * lastPosition takes the backward branch.
	 */
	private void getImageCount(int position){
		// 图片总长度
		int picLength = mPicUrls.length;
		int x = position;
		List<Long> imageIds = new ArrayList<Long>();
		
		long imageId = ImageUtil.convertKey2Id(mPicUrls[position]);
		if ( !this.checkCached(imageId) ){
			imageIds.add(imageId);
		}
		// 前向
		if ( position > lastPosition ){
			x++;
			// The forward neighbour is used only when it is below picLength - 1; otherwise only
			// the current id, if any, is requested.
			if ( x < (picLength - 1) ){
				imageId = ImageUtil.convertKey2Id(mPicUrls[x]);
				// 如果在缓存中且当前图片也已缓存，则不查询
				if ( this.checkCached(imageId) && imageIds.size() == 0 ){
					return;
				} else {
					imageIds.add(imageId);
				}
			} else {
				this.getImageCounter(imageIds);
				return;
			}
			// 最多查询5个，且距当前位置不超过7
			while ( imageIds.size() < 5 && ( x + 1 ) < ( picLength - 1 ) 
					&& (x + 1 ) - position <= 7){
				x++;
				
				imageId = ImageUtil.convertKey2Id(mPicUrls[x]);
				// 如果在缓存中，则不查询
				if ( !this.checkCached(imageId) ){
					imageIds.add(imageId);
				}
			}
		} else {
			// 向后
			x--;
			// The backward neighbour is used only when its index is above 0; otherwise only the
			// current id, if any, is requested.
			if ( x > 0 ){
				imageId = ImageUtil.convertKey2Id(mPicUrls[x]);
				// 如果在缓存中且当前图片也已缓存，则不查询
				if ( this.checkCached(imageId) && imageIds.size() == 0 ){
					return;
				} else {
					imageIds.add(imageId);
				}
			} else {
				this.getImageCounter(imageIds);
				return;
			}
			// 最多查询5个，且距当前位置不超过7
			while ( imageIds.size() < 5 && ( x - 1 ) > 0 && position - (x - 1) <= 7 ){
				x--;
				imageId = ImageUtil.convertKey2Id(mPicUrls[x]);
				// 如果在缓存中，则不查询
				if ( !this.checkCached(imageId) ){
					imageIds.add(imageId);
				}
			}
		}
		// 如果存在则查询
		this.getImageCounter(imageIds);
	}
	
	/**
	 * 初始化查询数据：当前位置及前后相邻位置，最多五个
	 */
	private void initImageCount(int position){
		// Collects ids by alternating the next and previous pages around the start position. For
		// example, position 5 of 10 gives 5, 6, 4, 7, 3, and position 0 gives 0, 1, 2, 3, 4. The
		// loop checks the limit before adding up to two ids and stops when both ends are reached,
		// so it yields at most five ids, or fewer when there are fewer pages.
		int picLength = mPicUrls.length;
		int x = position;
		int y = position;
		boolean endReached = false;
		boolean startReached = false;
		List<Long> imageIds = new ArrayList<Long>();
		imageIds.add(ImageUtil.convertKey2Id(mPicUrls[position]));
		while ( imageIds.size() < 5 ){
			x++;  // 向下位移
			y--;  // 向上位移
			if ( x < picLength ){
				imageIds.add(ImageUtil.convertKey2Id(mPicUrls[x]));
			} else {
				endReached = true;
			}
			if ( y >= 0 ){
				imageIds.add(ImageUtil.convertKey2Id(mPicUrls[y]));
			} else {
				startReached = true;
			}
			if ( endReached && startReached ){
				break;
			}
		}
		this.getImageCounter(imageIds);
	}
	
	/**
	 * Joins the ids with commas: [7, 8] builds ",7,8", and substring(1) turns it into "7,8". A
	 * null or empty list sends nothing, and request exceptions are logged.
	 */
	private void getImageCounter(List<Long> imageIds){
		if ( imageIds != null && imageIds.size() > 0 ){
			String imageIdsStr = "";
			for ( Long id : imageIds ){
				imageIdsStr += "," +id;
			}
			
			try {
				GetImageCounterRequest request = new GetImageCounterRequest(CurrentUser.getUserId());
				request.setImageIds(imageIdsStr.substring(1));
				ImageBusiness.getImageCounter(this, request);
			} catch (Exception e) {
				Log.e("activityLog", "批量获取图片计数发生异常,imageIds=" + imageIds, e);
			}
			
		}
	}

	/**
	 * On success, records every returned id as cached. It then reloads the current page's image
	 * from EntityMap; the tags are rebound only in image mode, but holder.currentImage is replaced
	 * in both modes. A failed result changes nothing.
	 */
	@Override
	public void onGetImageCounter(BusinessResult result, List<ImageCount> list) {
		if ( result.isSuccess() ){
			if ( CheckUtil.isNotNull(list)){
				for (ImageCount imageCount : list){
					cachedImage.add(imageCount.getImageId());
				}
			}
			Image image = EntityMap.getImage(ImageUtil.convertKey2Id(mPicUrls[mPosition]));
			if ( image != null ){
				if ( !isSingleModel ){
					burning.setTag(image);
					comment.setTag(image);
				}
				holder.currentImage = image;
			}
			updateExtendInfo();
		}
	}

	@Override
	public void onTokenError(BusinessResult result) {
		// A token error logs the user out and opens the login screen.
		CurrentUser.logoutAndStartLogin(this);
	}
	
}
