/*
 * Builds and fills the rows of a post list from posts looked up by id in EntityMap. Each post maps
 * to one of nine row types, a mix of picture layout (none, one, many) and kind (plain, repost,
 * skill post). A row is inflated and wired once per type, and its views are kept in a
 * PostListViewHolder on the row's tag. On every bind the show methods refill that holder from the
 * current post. Clicks read the Post or User stored on view tags and either open screens through
 * StartActivityManager or send burn, delete and report requests whose results come back through
 * the listener methods here.
 */
package com.zaldara.gundam.processor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.adapter.GalleryAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BurningBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.SuggestBusiness;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.business.interfaces.IAddSuggestListener;
import com.zaldara.gundam.business.interfaces.IBurningListener;
import com.zaldara.gundam.business.interfaces.IDeletePostListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AddSuggestRequest;
import com.zaldara.gundam.request.DeletePostRequest;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.CreatedUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.HorizontalListViewPlus;
import com.zaldara.gundam.view.LikeRateTextView;
import com.zaldara.gundam.view.TimelineImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * One instance serves a whole list and is passed as the listener for its own burn, unburn, delete
 * and report requests. Every toast and screen it starts uses the context it was built with.
 */
public class PostInfoProcessor implements IBurningListener, IDeletePostListener, IAddSuggestListener {
	/**
	 * Used for the comment button only when openComment is false. The clicked view's tag then
	 * holds the post that the button belongs to.
	 */
	public static interface CommentClickListener {
		public void onCommentClick(View comment);
	}
	/**
	 * A row type is kind*3 + picture layout, where kind is 0 for plain, 1 for repost and 2 for
	 * skill posts. The TEXT/PIC/PICS values 0..2 are added to the REPOST_TEXT (3) or NUDGE_TEXT
	 * (6) base, which gives 0..8.
	 */
	static final int ITEM_TYPE_TEXT = 0;
	static final int ITEM_TYPE_PIC = 1;
	static final int ITEM_TYPE_PICS = 2;
	static final int ITEM_TYPE_REPOST_TEXT = 3;
	static final int ITEM_TYPE_REPOST_PIC = 4;
	static final int ITEM_TYPE_REPOST_PICS = 5;
	static final int ITEM_TYPE_NUDGE_TEXT = 6;
	static final int ITEM_TYPE_NUDGE_PIC = 7;
	static final int ITEM_TYPE_NUDGE_PICS = 8;
	/**
	 * Read once from resources in the constructor and not used by the code shown here.
	 */
	int imageBackgroundColor;
	Context context;
	/**
	 * When true, the comment button opens the comment screen itself. When false, it forwards to
	 * commentClickListener. The value is read only when a row is first inflated, so rows that
	 * already exist keep their old behaviour.
	 */
	boolean openComment = true;
	CommentClickListener commentClickListener;
	/**
	 * When false, the topic (dimension) header is never shown, even for posts that have a
	 * dimension id.
	 */
	boolean showTopTitle = true;
	/**
	 * Chooses SpanFactory.setCutSpanText over setSpanText for post and reposted text. It is read
	 * on every bind.
	 */
	boolean isCutContent = false;
	/**
	 * When true, a click on a newly inflated row opens the post detail screen. Set it before the
	 * rows are created.
	 */
	boolean isOpenDetail = false;
	public PostInfoProcessor(Context context) {
		super();
		this.context = context;
		imageBackgroundColor = context.getResources().getColor(R.color.image_background);
	}
	/**
	 * Same setup as the one-argument constructor, but it also enables the row click that opens
	 * post details.
	 */
	public PostInfoProcessor(Context context,boolean isOpenDetail) {
		this(context);
		this.isOpenDetail = isOpenDetail;
	}
	/**
	 * Meant to be called from a list adapter's getView. The adapter must also report
	 * getViewTypeCount and getItemViewType from this class, so a recycled convertView always has
	 * the holder layout that matches this post's type. The init methods run only for a new row,
	 * while the show methods run on every bind.
	 */
	public View getView(Long postId, View convertView, ViewGroup parent) {
		Post post = EntityMap.getPost(postId);			
		int type = getItemViewType(postId);
		// Example: a repost of a three-picture post has type 5, so picType is 5 % 3 = 2 (PICS) and
		// special is 5 / 3 = 1 (repost).
		int picType = type%3;
		int special = type/3;
		View itemView;
		final PostListViewHolder holder;
		if (convertView != null) {
			itemView = convertView;
			holder = (PostListViewHolder) itemView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.post_list_item, null);
			holder = new PostListViewHolder();
			if(this.isOpenDetail){
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The holder is read from the tag when the click happens, not captured,
						// because the row may have been rebound to another post since it was
						// created.
						PostListViewHolder holder = (PostListViewHolder) v.getTag();
						Post post = holder.post;
						int initiativeSkillType = post.getInitiativeSkillType();
						Long postId = post.getPostId();
						// For skill type 2, the detail screen opens for the reposted (original)
						// post rather than the wrapper post.
						if(initiativeSkillType==2){
							postId = post.getRepost().getPostId();
						}
						StartActivityManager.startPostInfoActivity(PostInfoProcessor.this.context, postId);
					}
				});
			}
			// The init steps must finish before setTag. Each one adds child views or listeners
			// that are created only once per row, so running them again on a reused row would add
			// them twice.
			initImageLayout(itemView, holder, picType);

			initUserInfoLayout(itemView, holder, inflater, special);
			
			initPostTextLayout(itemView, holder, special);

			initInteractInfo(itemView, holder, special, inflater,post);

			itemView.setTag(holder);
		}
		// These steps run on every bind so that a reused row shows the new post. holder.post is
		// set after them, and the row click reads it.
		showImage(holder, post, picType,special);
		showUserInfo(holder, post, special);
		showTextInfo(holder, post, special);
		showInteractInfo(holder, post, special);
		holder.post = post;
		return itemView;
	}
	/**
	 * Adds the picture views for a new row. Single-picture rows get one TimelineImageView that
	 * opens the image viewer at index 0. Multi-picture rows get a horizontal gallery whose adapter
	 * the holder keeps so showImage can swap in each post's image keys. Text rows add nothing.
	 */
	private void initImageLayout(View itemView, final PostListViewHolder holder,
			int picType) {
		holder.postImageLayout = (RelativeLayout) itemView.findViewById(R.id.post_image_layout);
		if(picType==PostInfoProcessor.ITEM_TYPE_PIC){			
			TimelineImageView pic = new TimelineImageView(context);			
			pic.setShowType(1);
			holder.postImageLayout.addView(pic);
			holder.pic = pic;
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(holder.pic, 0);
				}
			});
		} else if(picType==PostInfoProcessor.ITEM_TYPE_PICS){
			HorizontalListViewPlus imageList = new HorizontalListViewPlus(context,null);
			// The adapter starts with no data. showImage gives it the list of image keys later,
			// and getView turns each key into a small-size image load.
			GalleryAdapter<String> galleryAdapter = new GalleryAdapter<String>(context, 0, null){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						// New cells are square, three quarters of the screen width. With a
						// 1080-pixel screen that is 810 by 810.
						TimelineImageView iv = new TimelineImageView(parent.getContext(), N13Application.screenWidth*3/4, N13Application.screenWidth*3/4);
						iv.setShowType(0);
						convertView = iv;
					}
					String imageKey = getItem(position);
					((TimelineImageView)convertView).setImageKey(imageKey);
					int showWidth = ((TimelineImageView)convertView).getShowWidth();
					int showHeight = ((TimelineImageView)convertView).getShowHeight();
					final ImageView image = (ImageView)convertView;
					ImageSize targetImageSize = new ImageSize(showWidth, showHeight);
					final String url = SaniiAPI.getSmallUrlImageKey(getItem(position));
					// The old bitmap is cleared and the cell is tagged with the URL it now wants,
					// so the load callback can tell whether the cell still wants that image.
					image.setImageBitmap(null);
					image.setTag(url);
					ImageLoader.getInstance().loadImage(url, targetImageSize, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A recycled cell may have started a later load. Only a bitmap whose
							// URI still matches the cell's tag is applied, so an older load that
							// finishes late is dropped.
							if(imageUri.equals(image.getTag())){
								image.setImageBitmap(ImageUtil.getAdaptBitmap(loadedImage));
							}
						}
					});
					return image;
				}
			};
			// The gallery fills the width it needs and has a fixed height equal to the cell size,
			// three quarters of the screen width.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,N13Application.screenWidth*3/4);
			imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Replaces the cell's URL tag with the Post stored on the list, because
					// onImageClick reads a Post from the tag, then puts the URL back for the
					// image load callback.
					ImageView image = (ImageView) view;							
					image.setTag(holder.imageList.getTag());
					onImageClick(image, position);
					image.setTag(SaniiAPI.getSmallUrlImageKey(holder.galleryAdapter.getItem(position)));
				}
			});
			holder.galleryAdapter = galleryAdapter;
			imageList.setAdapter(galleryAdapter);
			holder.postImageLayout.addView(imageList,lp);
			holder.imageList = imageList;
			
			// The count label exists only for multi-picture rows. showImage makes it visible and
			// fills in the number.
			holder.imageCountLayout = (LinearLayout) itemView.findViewById(R.id.image_count_layout);
			holder.imageCount = (TextView) itemView.findViewById(R.id.image_count);
		}
	}
	/**
	 * Builds the author header for a new row. Skill rows (special 2) also get a second header on
	 * the right for the user who pushed the post. Both avatars open the tapped user's profile
	 * through the User that showUserInfo puts on their tags.
	 */
	private void initUserInfoLayout(View itemView,
			PostListViewHolder holder,
			LayoutInflater inflater,
			int special) {
		holder.userInfoLayout = (LinearLayout) itemView.findViewById(R.id.user_info_layout);
		RelativeLayout root = new RelativeLayout(context);
		// Because a root is passed, inflate attaches the layout to root and returns root. So the
		// findViewById lookups below search inside root.
		View originalUserInfo = inflater.inflate(R.layout.post_list_original_user_info, root);
		holder.avatar = (AvatarImageView) originalUserInfo.findViewById(R.id.post_avatar);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostInfoProcessor.this.onAvatarClick(v);
			}
		});
		holder.created = (TextView) originalUserInfo.findViewById(R.id.post_created);
		holder.nickName = (TextView) originalUserInfo.findViewById(R.id.post_nickName);
		holder.likeRate = (LikeRateTextView) originalUserInfo.findViewById(R.id.like_rate);
		// skillIcon and the whole right header exist only for skill rows. showUserInfo uses them
		// only for posts whose type maps to special 2.
		if(special==2){
			holder.skillIcon = (ImageView) originalUserInfo.findViewById(R.id.skill_icon);
			holder.skillIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Toast.makeText(N13Application.getContext(), "是我发布的此技能帖哟", Toast.LENGTH_SHORT).show();
				}
			});
			RelativeLayout right = new RelativeLayout(context);
			View rightlUserInfo = inflater.inflate(R.layout.post_list_right_user_info, right);
			holder.rightAvatar = (AvatarImageView) rightlUserInfo.findViewById(R.id.post_avatar);
			holder.rightName = (TextView) rightlUserInfo.findViewById(R.id.post_nickName);
			holder.rightLikeRate = (LikeRateTextView) rightlUserInfo.findViewById(R.id.like_rate);
			holder.rightCreated = (TextView) rightlUserInfo.findViewById(R.id.post_created);
			holder.rightSkillIcon = (ImageView) rightlUserInfo.findViewById(R.id.skill_icon);
			holder.rightSkillIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Toast.makeText(N13Application.getContext(), "是我助推的哟", Toast.LENGTH_SHORT).show();
				}
			});
			// The right header is added to userInfoLayout before the original author's header,
			// which is added at the end of this method.
			holder.userInfoLayout.addView(right);
			holder.rightUserLayout = right;
			holder.rightAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PostInfoProcessor.this.onAvatarClick(v);
				}
			});
		}
		holder.dimensionInfoLayout = (RelativeLayout) originalUserInfo.findViewById(R.id.dimension_info_layout);
		holder.dimensionName = (TextView) originalUserInfo.findViewById(R.id.dimension_name);
		// The click reads the Long dimension id that showUserInfo puts on the tag for each bound
		// post.
		holder.dimensionInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long dimensionId = (Long) v.getTag();
				StartActivityManager.startDimensionInfoActivity(getContext(), dimensionId);
			}
		});
		holder.userInfoLayout.addView(root);
	}
	/**
	 * repostUserInfo and repostPostText are looked up only for repost rows (special 1). Only those
	 * rows fill them in showTextInfo.
	 */
	private void initPostTextLayout(View itemView, PostListViewHolder holder,
			int special) {
		holder.text = (TextView) itemView.findViewById(R.id.post_text);
		if (special==1) {
			holder.repostUserInfo = (TextView) itemView.findViewById(R.id.repost_user_info);
			holder.repostPostText = (TextView) itemView.findViewById(R.id.repost_post_text);
		}
	}
	/**
	 * Wires the bottom action bar for a new row. Each button reads its target post from its own
	 * tag when clicked, and showInteractInfo sets those tags on every bind. Skill rows also add
	 * the pusher strip.
	 */
	private void initInteractInfo(View itemView, final PostListViewHolder holder,
			int special, LayoutInflater inflater, Post post) {
		holder.interactCount = (TextView) itemView.findViewById(R.id.interact_count);
		if(special==2){			
			holder.nudgeListLayout = (RelativeLayout) itemView.findViewById(R.id.nudge_list_layout);
			// Child 1 to child 3 of this form are the avatar slots, which showInteractInfo casts
			// to AvatarImageView. Child 4 opens the full list of pushers for the post stored in
			// its tag.
			holder.nudgersForm = (LinearLayout) inflater.inflate(R.layout.post_list_item_nudgers, null);
			holder.nudgersCount = (TextView) holder.nudgersForm.findViewById(R.id.post_nudgers_count);			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.nudgersForm.setLayoutParams(llp);
			holder.nudgeListLayout.addView(holder.nudgersForm);			
			for(int i=1;i<=3;i++){
				holder.nudgersForm.getChildAt(i).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						onAvatarClick(v);
					}
				});
			}
			holder.nudgersForm.getChildAt(4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Post ultPost = (Post) v.getTag();
					StartActivityManager.startNudgersActivity(context, ultPost.getPostId());
				}
			});
		}
		holder.burning = (ImageView) itemView.findViewById(R.id.post_burning);
		holder.burning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both views are passed so that the icon and the counts text change together when
				// the burn state flips.
				onBurningClick(holder.burning, holder.interactCount);
			}
		});
		holder.comment = (ImageView) itemView.findViewById(R.id.post_comment);
		if(openComment){
			holder.comment.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					onCommentClick(holder.comment);
				}
			});
		} else {
			// The listener is copied at inflation time, so a later setCommentClickListener call
			// does not reach rows that already exist. A null listener makes the button do nothing.
			final CommentClickListener ocl = commentClickListener;
			holder.comment.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(ocl != null){
						ocl.onCommentClick(v);
					}
				}
			});
		}
		holder.repost = (ImageView) itemView.findViewById(R.id.post_repost);
		holder.repost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostInfoProcessor.this.onRepostClick(v);
			}
		});
		holder.more = (ImageView) itemView.findViewById(R.id.post_more);
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other buttons, "more" is tagged with the row's own post, not the
				// reposted one. For skill posts, delete and report therefore act on the wrapper
				// post.
				Post post = (Post) v.getTag();
				onMoreClick(post);
			}
		});
	}
	/**
	 * Repost rows, and skill rows of skill type 2, take their pictures from the reposted post,
	 * because getItemViewType also counted pictures on that post.
	 */
	private void showImage(final PostListViewHolder holder, Post currentPost,int picType, int special) {
		Post post = currentPost;
		if(special==1){
			post = currentPost.getRepost();
		} else if(special == 2 && currentPost.getInitiativeSkillType()==2){
			post = currentPost.getRepost();
		}
		Integer yn = post.getYn();
		// A yn value of 0 shows a fixed placeholder picture, half a screen high. Only
		// single-picture rows get this. Multi-picture rows fall through to the else branch and are
		// filled as usual.
		if(CheckUtil.isNotNull(yn) && yn==0 && picType == ITEM_TYPE_PIC){
			holder.pic.setImageResource(R.drawable.delete_image);
			holder.pic.getLayoutParams().width = N13Application.screenWidth;
			holder.pic.getLayoutParams().height = N13Application.screenWidth/2;
			holder.pic.setTag(post);
		} else {
			if(picType == ITEM_TYPE_PIC){
				// Only the first key of the comma-separated list is used. getItemViewType chose
				// PIC because the list has exactly one entry.
				final String path = post.getPicUrls().split(",")[0];
				((TimelineImageView)holder.pic).setImageKey(path);
				int height = ((TimelineImageView)holder.pic).getShowHeight();
				int width = ((TimelineImageView)holder.pic).getShowWidth();
				ImageSize targetImageSize = new ImageSize(width, height);
				holder.pic.setImageBitmap(null);
				// The post is put on the tag before the load starts. The callback and onImageClick
				// both read it back from there.
				holder.pic.setTag(post);
				ImageLoader.getInstance().loadImage(SaniiAPI.getUrlByImageKey(path), targetImageSize,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The URL is rebuilt from whatever post the view holds now. If the row was
						// rebound while the load ran, the URLs differ and the bitmap is ignored.
						Post post = (Post) holder.pic.getTag();
						String path = post.getPicUrls().split(",")[0];
						String url = SaniiAPI.getUrlByImageKey(path);
						if(imageUri.equals(url)){														
							holder.pic.setImageBitmap(ImageUtil.getAdaptBitmap(loadedImage));
						}						
					}
				});
			} else if(picType == ITEM_TYPE_PICS){
				// The gallery tag holds the post so that onImageClick can read it when a cell is
				// tapped. The item listener puts it on the tapped cell for that call.
				String[] pics = post.getPicUrls().split(",");
				holder.galleryAdapter.setList(pics);
				holder.galleryAdapter.notifyDataSetChanged();
				holder.imageList.setTag(post);
				holder.imageCountLayout.setVisibility(View.VISIBLE);
				holder.imageCount.setText("共有 "+pics.length+" 张图");
			}
		}
	}
	
	/**
	 * For skill type 2, the left header shows the original author and time of the reposted post,
	 * and the right header shows the user who pushed it and the wrapper post's time. In every
	 * other case, only the left header is filled from the post itself.
	 */
	private void showUserInfo(PostListViewHolder holder, Post post, int special) {
		int initiativeSkillType = post.getInitiativeSkillType();
		if(special==2 && initiativeSkillType==2){
			Post repost = post.getRepost();
			User postUser = repost.getUser();
			String userIcon = postUser.getUserIcon();						
			holder.avatar.setTag(postUser);
			holder.avatar.setRank(Utils.rankOfLevel(postUser.getLevel()));
			holder.avatar.setStar(Utils.starOfLevel(postUser.getLevel()));
			holder.avatar.setAvatarImageByIconKey(userIcon);
			holder.nickName.setText(postUser.getNickName());
			holder.likeRate.setLikeRate(postUser.getLikeRate());
			holder.created.setText(CreatedUtil.getCreatedText(repost.getCreated()));
			
			User rightUser = post.getUser();
			userIcon = rightUser.getUserIcon();						
			holder.rightAvatar.setTag(rightUser);
			holder.rightAvatar.setRank(Utils.rankOfLevel(rightUser.getLevel()));
			holder.rightAvatar.setStar(Utils.starOfLevel(rightUser.getLevel()));
			holder.rightAvatar.setAvatarImageByIconKey(userIcon);
			holder.rightName.setText(rightUser.getNickName());
			holder.rightLikeRate.setLikeRate(rightUser.getLikeRate());
			holder.rightCreated.setText(CreatedUtil.getCreatedText(post.getCreated()));
			holder.rightUserLayout.setVisibility(View.VISIBLE);
		} else {
			// Skill type 1 has no second user, so the right header is hidden. This view exists
			// because such posts always get a special-2 row type.
			if(initiativeSkillType==1){
				holder.rightUserLayout.setVisibility(View.GONE);
			}
			User postUser = post.getUser();
			String userIcon = postUser.getUserIcon();						
			holder.avatar.setTag(postUser);
			holder.avatar.setRank(Utils.rankOfLevel(postUser.getLevel()));
			holder.avatar.setStar(Utils.starOfLevel(postUser.getLevel()));
			holder.avatar.setAvatarImageByIconKey(userIcon);
			holder.nickName.setText(postUser.getNickName());
			holder.likeRate.setLikeRate(postUser.getLikeRate());
			holder.created.setText(CreatedUtil.getCreatedText(post.getCreated()));
		}		
		// The dimension header follows the post whose content is shown, which is the reposted one
		// for skill type 2.
		Post tempPost = post;
		if(post.getInitiativeSkillType()==1){
			holder.skillIcon.setImageResource(R.drawable.icon_ult);
			holder.skillIcon.setVisibility(View.VISIBLE);
		} else if(post.getInitiativeSkillType()==2){
			holder.rightSkillIcon.setImageResource(R.drawable.icon_nudge);
			holder.skillIcon.setImageResource(R.drawable.icon_ult);
			holder.skillIcon.setVisibility(View.VISIBLE);
			holder.rightSkillIcon.setVisibility(View.VISIBLE);
			tempPost = post.getRepost();
		}
		
		Long dimensionId = tempPost.getDimensionId();
		// Only ids above zero count as a topic. The id goes on the tag for the dimension click
		// handler.
		if(dimensionId>0 && showTopTitle){
			holder.dimensionInfoLayout.setVisibility(View.VISIBLE);
			holder.dimensionName.setText(tempPost.getDimensionName());
			holder.dimensionInfoLayout.setTag(dimensionId);
		} else {
			holder.dimensionInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * For skill type 2, the body text comes from the reposted post. Row types for those posts are
	 * always special 2, so the repost block below never runs for them.
	 */
	private void showTextInfo(PostListViewHolder holder, Post currentPost, int special) {
		Post post = currentPost;
		if(currentPost.getInitiativeSkillType()==2){
			post = currentPost.getRepost();
		}
		Long postId = post.getPostId();
		if(isCutContent){
			SpanFactory.setCutSpanText(holder.text, post.getText(),postId);
		} else {
			SpanFactory.setSpanText(holder.text, post.getText());
		}
		// Repost rows add a line naming the original author and, when there is one, the topic the
		// original was shared in. The original's text follows, cut or full to match the main text.
		if(special==1){
			Post repost = post.getRepost();
			// The user and dimension parts come from SpanFactory helpers and are joined into one
			// string. setSpanText then renders the whole line.
			String content = "此信息最初是由";
			content += SpanFactory.getUserTypeContent(repost.getUser());
			if(CheckUtil.isNotNull(repost.getDimensionName())){
				Dimension dimension = new Dimension();
				dimension.setDimensionId(repost.getDimensionId());
				dimension.setName(repost.getDimensionName());
				content += "在"+SpanFactory.getDimensionTypeContent(dimension);
			}
			content += "分享的";
			
			SpanFactory.setSpanText(holder.repostUserInfo, content);
			
			if(isCutContent){
				SpanFactory.setCutSpanText(holder.repostPostText, repost.getText(), repost.getPostId());
			} else {
				SpanFactory.setSpanText(holder.repostPostText, repost.getText());
			}
			
			holder.repostUserInfo.setVisibility(View.VISIBLE);
			holder.repostPostText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The counts, burn icon and the burn, comment and repost tags use the reposted post for skill
	 * type 2, so those actions apply to the original. The more button keeps the wrapper post.
	 */
	private void showInteractInfo(PostListViewHolder holder, Post post, int special) {
		Post tagPost = post;
		if(post.getInitiativeSkillType()==2){
			tagPost = post.getRepost();
		}
		holder.interactCount.setText(getInteractCount(tagPost));
		settingBurning(tagPost, holder.burning);
		holder.burning.setTag(tagPost);
		holder.comment.setTag(tagPost);
		holder.repost.setTag(tagPost);
		holder.more.setTag(post);
		if(special==2){
			List<User> nudgers = tagPost.getNudgers();
			if(nudgers != null && nudgers.size()>0){
				int nudgersCount = nudgers.size();
				holder.nudgersCount.setText(nudgersCount+" 人助推");
				// Worked example: with 5 pushers, mnc is 3, so slot 1 shows index 4, slot 2 shows
				// index 3 and slot 3 shows index 2. With 2 pushers, mnc is 2, so slot 1 is hidden,
				// slot 2 shows index 1 and slot 3 shows index 0.
				int mnc = Math.min(3, nudgersCount);
				// show the last (up to three) nudgers, newest in the first slot
				for(int i=0;i<3;i++){
					AvatarImageView iv = (AvatarImageView) holder.nudgersForm.getChildAt(i+1);
					int idx = 2-i;
					if(idx<mnc){
						User ngr = nudgers.get(nudgersCount-mnc+idx);
						iv.setAvatarImageByIconKey(ngr.getUserIcon());
						iv.setTag(ngr);
						// Visibility is changed only when it differs, which avoids needless layout
						// passes while rows are rebound during scrolling.
						if(iv.getVisibility() != View.VISIBLE)
							iv.setVisibility(View.VISIBLE);
					} else {
						if(iv.getVisibility() != View.GONE)
							iv.setVisibility(View.GONE);
					}					
				}
				holder.nudgersForm.getChildAt(4).setTag(tagPost);
				if(holder.nudgersForm.getVisibility() != View.VISIBLE)
					holder.nudgersForm.setVisibility(View.VISIBLE);
			} else {
				if(holder.nudgersForm.getVisibility() != View.GONE)
					holder.nudgersForm.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Each field is filled only for the row types that use it. Fields for other layouts stay null,
	 * so the show methods must check special and picType before using them.
	 */
	static class PostListViewHolder{
		Post post;
		LinearLayout userInfoLayout;
		RelativeLayout rightUserLayout;
		RelativeLayout dimensionInfoLayout;		
		AvatarImageView avatar;
		TextView created;
		TextView nickName;
		AvatarImageView rightAvatar;
		TextView rightName;
		TextView rightCreated;
		TextView dimensionName;
		ImageView skillIcon;
		ImageView rightSkillIcon;
		LikeRateTextView likeRate;
		LikeRateTextView rightLikeRate;
		
		TextView text;
		
		RelativeLayout postImageLayout;
		ImageView pic;
		HorizontalListViewPlus imageList;
		LinearLayout imageCountLayout;
		TextView imageCount;
		
		TextView repostUserInfo;
		TextView repostPostText;
		
		RelativeLayout nudgeListLayout;
		LinearLayout nudgersForm;
		TextView nudgersCount;
		TextView interactCount;
		
		ImageView burning;
		ImageView comment;
		ImageView repost;
		ImageView more;
		GalleryAdapter<String> galleryAdapter;
	}
	/**
	 * Flips the local burn state and count, and redraws the icon and counts before the request is
	 * sent, so the change shows at once. If sending throws, the flip is undone. Example: a count
	 * of 4 becomes 5 and burning becomes true, then an exception sets it back to 4 and false. The
	 * result arrives later in onBurningListener or onUnburningListener.
	 */
	protected void onBurningClick(ImageView burning,TextView interactCount) {
		User user = CurrentUser.getCurrentUser();
		Post post = (Post) burning.getTag();		
		try {
			if(post.isBurning()){
				post.setBurning(false);
				post.setBurningCount(post.getBurningCount()-1);
				settingBurning(post, burning);
				settingInteractCount(post, interactCount);
				BurningBusiness.unburningPost(this, user.getUserId(), post);
			} else {
				post.setBurning(true);
				post.setBurningCount(post.getBurningCount()+1);
				settingBurning(post, burning);
				settingInteractCount(post, interactCount);
				BurningBusiness.burningPost(this, user.getUserId(), post);
			}
		} catch (Exception e) {
			Log.e("activityLog", (post.isBurning()?"unburning":"burning")+" request exception "+e.getMessage(),e);
			post.setBurning(!post.isBurning());
			post.setBurningCount(post.getBurningCount()+(post.isBurning()?1:-1));
			settingBurning(post, burning);
			settingInteractCount(post, interactCount);
		}
	}
	/**
	 * The context must be an Activity, because it is cast before the comment screen is started.
	 * The 1 is passed as given to startCommentActivity.
	 */
	protected void onCommentClick(View comment) {
		Post post = (Post) comment.getTag();
		StartActivityManager.startCommentActivity((Activity)context, 1, post.getPostId());
	}

	/**
	 * The tag must be a User. showUserInfo and showInteractInfo set it on every avatar they show.
	 */
	protected void onAvatarClick(View avatar) {
		User postUser = (User) avatar.getTag();
		StartActivityManager.startUserDetailActivity(context, postUser.getUserId());
	}
	
	protected void onRepostClick(View repostView) {
		Post repost = (Post) repostView.getTag();
		StartActivityManager.startRepostActivity(context, repost.getPostId());
	}

	/**
	 * Two posts count as changed when any of the burn, comment or repost counts differ. Text,
	 * pictures and other fields are not compared.
	 */
	public boolean isPostChange(Post older, Post lastest){
		return older.getBurningCount()!=lastest.getBurningCount() || 
			   older.getCommentsCount()!=lastest.getCommentsCount() || 
			   older.getRepostsCount()!=lastest.getRepostsCount();
	}
	
	private void settingBurning(Post post, ImageView burning) {
		if(post.isBurning()){
			burning.setImageResource(R.drawable.icon_burning_act);
		} else {
			burning.setImageResource(R.drawable.icon_burning);
		}
	}
	
	/**
	 * Used for network errors from any of the requests this class sends, and shows a generic
	 * connection error toast.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(getContext(), "网络连接错误", Toast.LENGTH_LONG).show(); 
	}
	/**
	 * Code -20019 gets a fixed deleted-post message. Code -21002 shows the server's own message.
	 * Anything else reports success or failure. The local state changed in onBurningClick is left
	 * as it is in every case.
	 */
	@Override
	public void onBurningListener(BusinessResult result) {
		if(result.getCode()==-20019){
			Toast.makeText(getContext(), "帖子已被删除", Toast.LENGTH_SHORT).show();
		} else if(result.getCode()==-21002){
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), "燃帖"+(result.isSuccess()?"成功":"失败"), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onUnburningListener(BusinessResult result) {
		if(result.getCode()==-20019){
			Toast.makeText(getContext(), "帖子已被删除", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), "取消燃帖"+(result.isSuccess()?"成功":"失败"), Toast.LENGTH_SHORT).show();
		}
	}
	public Context getContext() {
		return context;
	}
	public boolean isOpenComment() {
		return openComment;
	}
	public void setOpenComment(boolean openComment) {
		this.openComment = openComment;
	}

	/**
	 * Must match the nine ITEM_TYPE values (0 to 8) so that a list adapter keeps separate recycle
	 * pools for each layout.
	 */
	public int getViewTypeCount() {
		return 9;
	}
	
	/**
	 * The result picks the row layout, so it must stay stable for a post while its row is alive.
	 * It depends on the skill type, whether a repost exists, and the number of pictures.
	 */
	public int getItemViewType(Long postId) {
		Post post = EntityMap.getPost(postId);
		int type = 0;
		int initiativeSkillType = post.getInitiativeSkillType();
		// Skill type 1 is a skill post with no repost. Skill type 2 wraps a repost but still gets
		// the skill layout, not the repost layout.
		if(initiativeSkillType==1){
			type = ITEM_TYPE_NUDGE_TEXT;
		} else if(post.getRepost()!=null){
			if(initiativeSkillType==2)
				type = ITEM_TYPE_NUDGE_TEXT;
			else
				type = ITEM_TYPE_REPOST_TEXT;
			// From here on, pictures are counted on the reposted post, which matches the post that
			// showImage draws from.
			post = post.getRepost();
		}
		String pics = post.getPicUrls();
		if(CheckUtil.isNull(pics)){
			type += ITEM_TYPE_TEXT;
		} else {
			// Null or empty lists, as judged by CheckUtil.isNull, count as text only. Example:
			// "a,b" splits into 2 parts, so the type is PICS. A single key is PIC.
			int count = pics.split(",").length;
			if(count==1){
				type += ITEM_TYPE_PIC;
			} else {
				type += ITEM_TYPE_PICS;
			}
		}
		return type;
	}
	
	/**
	 * Each count is added only when it is above zero, with CountUtil formatting the number. If all
	 * three counts are zero the result is an empty string.
	 */
	private String getInteractCount(Post post) {
		String interactCount = "";
		long burningCount = post.getBurningCount();
		if(burningCount>0){
			interactCount = CountUtil.getCountText(burningCount)+"燃   ";
		}
		long commentsCount = post.getCommentsCount();
		if(commentsCount>0){
			interactCount += CountUtil.getCountText(commentsCount)+"评论   ";
		}
		long repostsCount= post.getRepostsCount();
		if(repostsCount>0){
			interactCount += CountUtil.getCountText(repostsCount)+"转发";
		}
		return interactCount;
	}
	
	/**
	 * The view stays visible in both branches. An empty counts string just clears the text.
	 */
	private void settingInteractCount(Post post, TextView interactCount) {
		String interactCountText = getInteractCount(post);
		if(CheckUtil.isNotNull(interactCountText)){				
			interactCount.setVisibility(View.VISIBLE);
			interactCount.setText(interactCountText);
		} else {
			interactCount.setText("");
			interactCount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The view's tag must be a Post at the moment of the call. A yn value of 0 stops with a
	 * deleted-image toast. The last argument to the viewer is true only when picUrls has no comma,
	 * that is, a single picture.
	 */
	private void onImageClick(View image, int position) {
		Post post = (Post) image.getTag();
		Integer yn = post.getYn();
		if(yn != null && yn==0){
			Toast.makeText(context, "图片已被删除", Toast.LENGTH_LONG).show();
			return ;
		}
		int[] location = new int[2];
		image.getLocationOnScreen(location); 
		String picUrls = post.getPicUrls();
		StartActivityManager.startImageDetailActivity(context,picUrls,post.getPostId(),position,picUrls.contains(",")?false:true);
	}
	
	/**
	 * Binds the compact skill-post layout, which has only the author, time, text and pictures,
	 * with no action bar. Views are created per row type the same way as in getView, and a reused
	 * convertView must come from the same type.
	 */
	public View getUltPostInfoView(Long postId, View convertView) {
		Post post = EntityMap.getPost(postId);
		int type = getItemViewType(postId);
		int picType = type%3;
		int special = type/3;
		View itemView;
		final PostListViewHolder holder;
		if(convertView != null){
			itemView = convertView;
			holder = (PostListViewHolder) itemView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.ult_post_list_item, null);
			holder = new PostListViewHolder();
			holder.avatar = (AvatarImageView) itemView.findViewById(R.id.post_avatar);
			holder.created = (TextView) itemView.findViewById(R.id.post_created);
			holder.nickName = (TextView) itemView.findViewById(R.id.post_nickName);
			holder.text = (TextView) itemView.findViewById(R.id.post_text);
			holder.postImageLayout = (RelativeLayout) itemView.findViewById(R.id.post_image_layout);
			if(picType==ITEM_TYPE_PIC){
				TimelineImageView pic = new TimelineImageView(context);
				pic.setShowType(1);
				holder.postImageLayout.addView(pic);
				holder.pic = pic;
				holder.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onImageClick(holder.pic, 0);
					}
				});
			} else if(picType==ITEM_TYPE_PICS){
				HorizontalListViewPlus imageList = new HorizontalListViewPlus(context,null);
				GalleryAdapter<String> galleryAdapter = new GalleryAdapter<String>(context, 0, null){
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							TimelineImageView iv = new TimelineImageView(parent.getContext(), N13Application.screenWidth*3/4, N13Application.screenWidth*3/4);
							iv.setShowType(0);
							convertView = iv;
						}
						String imageKey = getItem(position);
						((TimelineImageView)convertView).setImageKey(imageKey);
						int showWidth = ((TimelineImageView)convertView).getShowWidth();
						int showHeight = ((TimelineImageView)convertView).getShowHeight();
						final ImageView image = (ImageView)convertView;
						ImageSize targetImageSize = new ImageSize(showWidth, showHeight);
						final String url = SaniiAPI.getSmallUrlImageKey(getItem(position));
						image.setImageBitmap(null);
						image.setTag(url);
						ImageLoader.getInstance().loadImage(url, targetImageSize, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(imageUri.equals(image.getTag())){
									// Unlike the gallery in initImageLayout, the loaded bitmap is
									// set as it is, without ImageUtil.getAdaptBitmap.
									image.setImageBitmap(loadedImage);
								}								
							}
						});
						return image;
					}
				};
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,N13Application.screenWidth*3/4);
				imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ImageView image = (ImageView) view;							
						image.setTag(holder.imageList.getTag());
						onImageClick(image, position);
						image.setTag(SaniiAPI.getSmallUrlImageKey(holder.galleryAdapter.getItem(position)));
					}
				});
				holder.galleryAdapter = galleryAdapter;
				imageList.setAdapter(galleryAdapter);
				holder.postImageLayout.addView(imageList,lp);
				holder.imageList = imageList;
				
				holder.imageCountLayout = (LinearLayout) itemView.findViewById(R.id.image_count_layout);
				holder.imageCount = (TextView) itemView.findViewById(R.id.image_count);
			}
			itemView.setTag(holder);
		}
		showImage(holder, post, picType, special);
		
		// The author shown here always comes from the post itself, even when the pictures came
		// from its repost through showImage.
		User postUser = post.getUser();
		String userIcon = postUser.getUserIcon();
		holder.avatar.setRank(Utils.rankOfLevel(postUser.getLevel()));
		holder.avatar.setStar(Utils.starOfLevel(postUser.getLevel()));
		holder.avatar.setAvatarImageByIconKey(userIcon);
		holder.nickName.setText(postUser.getNickName());
		holder.created.setText(CreatedUtil.getCreatedText(post.getCreated()));
		SpanFactory.setSpanText(holder.text, post.getText());
		return itemView;
	}
	public void setCutContent(boolean isCutContent) {
		this.isCutContent = isCutContent;
	}
	public CommentClickListener getCommentClickListener() {
		return commentClickListener;
	}
	public void setCommentClickListener(CommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}
	
	/**
	 * The poster of the post gets report and delete options, and everyone else gets report only.
	 * Delete asks for confirmation first, and its result comes back through onDeletePost.
	 */
	private void onMoreClick(Post post) {
		final Long postId = post.getPostId();
		// CurrentUser.getUserId() is dereferenced, so a user id must be set before this menu
		// opens.
		if(CurrentUser.getUserId().equals(post.getUserId())){
			final String[] items = new String[]{"举报","删除该帖"};
			new AlertDialog.Builder(context).setTitle("")
			.setItems(items, new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						report(postId);
						break;
					case 1:
						new AlertDialog.Builder(context).setTitle("").setMessage("确定要删除吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {											
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A failure to send is only logged. A failed server result
								// produces no message because onDeletePost acts only on success.
								DeletePostRequest request = new DeletePostRequest(CurrentUser.getUserId());
								request.setPostId(postId);
								try {
									TimelineBusiness.deletePost(PostInfoProcessor.this,request);
								} catch (Exception e) {
									Log.e("activityLog", "deletePost exception "+e.getMessage(),e);
								}
							}										
						}).setNegativeButton("否", null).show();
						break;
					default:
						break;
					}
				}
			}).show();
		} else {
			final String[] items = new String[]{"举报"};
			new AlertDialog.Builder(context).setTitle("")
			.setItems(items, new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						report(postId);
						break;
					default:
						break;
					}
				}
			}).show();
		}
	}
	public boolean isShowTopTitle() {
		return showTopTitle;
	}
	public void setShowTopTitle(boolean showTopTitle) {
		this.showTopTitle = showTopTitle;
	}
	/**
	 * Any request that reports a token error logs the user out and opens the login screen.
	 */
	@Override
	public void onTokenError(BusinessResult result) {
		CurrentUser.logoutAndStartLogin(getContext());
	}
	/**
	 * The row is removed only when the host context implements IListRemovePostInterface. Otherwise
	 * only the success toast appears.
	 */
	@Override
	public void onDeletePost(BusinessResult result, Post post) {
		if(result.isSuccess()){
			Long postId = post.getPostId();
			if(context instanceof IListRemovePostInterface){
				((IListRemovePostInterface)context).removePost(postId);
			}
			Toast.makeText(context, "删除帖子成功", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reports go through the suggestion API as a text naming the reporter's id, nickname and the
	 * post id. Errors while building or sending are only logged.
	 */
	public void report(Long postId) {
		try {
			User user = CurrentUser.getCurrentUser();
			AddSuggestRequest request = new AddSuggestRequest();
			Long userId = user.getUserId();
			String content = "用户ID:"+userId+",昵称:"+user.getNickName()+",举报帖子ID:"+postId;
			request.setContent(content);
			request.setUserName(user.getNickName());
			request.setUserId(userId);
			SuggestBusiness.addSuggestion(this, request);
		} catch (Exception e) {
			Log.e("serviceLog", "report exception "+e.getMessage(),e);
		}
	}
	/**
	 * Shows the report result toast. This is the only feedback the report menu item gives.
	 */
	@Override
	public void onAddSuggestListener(BusinessResult result) {
		Toast.makeText(context, "举报"+(result.isSuccess()?"成功":"失败"), Toast.LENGTH_LONG).show();
	}
}
