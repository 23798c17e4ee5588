/*
 * Shows a post's comments in a list, optionally preceded by one header row that holds the post
 * itself. The comments come from a CommentLine whose size is cached in commentSize. When the
 * header is on, postViewCount (0 or 1) shifts every comment index by one. Each comment row uses
 * one of two view types, with or without an attached picture. The burn button changes the comment
 * locally before it sends the request through BurningBusiness, and this adapter, as the listener,
 * shows toasts for the results. Reply taps go to a ReplyListener.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.business.BurningBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IBurningListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.CommentLine;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.processor.PostInfoProcessor;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CreatedUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.LikeRateTextView;
import com.zaldara.gundam.view.TimelineImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentItemAdapter extends ArrayAdapter<Comment> implements IBurningListener {

    /**
     * Source of the comments; both add methods append to it and then recompute commentSize.
     */
    CommentLine commentLine;

    /**
     * View type ids returned by getItemViewType; they must stay within 0..2 because
     * getViewTypeCount reports 3.
     */
    final int TYPE_HAVE_NOT_PHOTO = 0;

    final int TYPE_HAVE_PHOTO = 1;

    final int TYPE_HEARDER_VIEW = 2;

    /**
     * Cached number of comments. getCount reads it, so every change to commentLine must be
     * followed by recomputing it, as the add methods do.
     */
    int commentSize;

    int avatarSize = Utils.dip2px(35);


    /**
     * Wrapper around the post header view; it is built on the first header request and returned
     * unchanged afterwards.
     */
    private FrameLayout postView;
    private PostInfoProcessor processor;
    private Long postId;
    /**
     * Either 0 or 1, set by setShowPost; it counts the header row in getCount and offsets every
     * comment position.
     */
    private int postViewCount = 0;

    /**
     * This form leaves processor and postId unset, and the header row needs both, so it suits
     * lists that show comments only.
     */
    public CommentItemAdapter(Context context, int resource, CommentLine commentLine) {
        super(context, resource);
        this.commentLine = commentLine;
        this.commentSize = this.commentLine.getComments().size();
    }

    /**
     * Also prepares a PostInfoProcessor for the header row, with comment opening turned off, and
     * keeps the id of the post it renders.
     */
    public CommentItemAdapter(Context context, int resource, CommentLine commentLine, Long postId) {
        super(context, resource);
        this.commentLine = commentLine;
        this.commentSize = this.commentLine.getComments().size();
        this.processor = new PostInfoProcessor(context);
        this.processor.setOpenComment(false);
        this.postId = postId;
    }

    @Override
    public int getCount() {
        // Example: 5 comments with the header shown gives 6 rows.
        return this.commentSize + this.postViewCount;
    }

    @Override
    public Comment getItem(int position) {
        // When the header is shown, row 0 has no comment, so callers must handle null here.
        if (position == 0 && this.postViewCount > 0) return null;
        // With the header shown, row 3 maps to comment index 2.
        return this.commentLine.getComments().get(position - this.postViewCount);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && this.postViewCount > 0) {
            return this.TYPE_HEARDER_VIEW;
        }
        Comment item = this.getItem(position);
        // Pictured comments get their own view type, so rows that carry the extra image view are
        // only recycled for other pictured comments.
        return CheckUtil.isNotNull(item.getPicKey()) ? this.TYPE_HAVE_PHOTO : this.TYPE_HAVE_NOT_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        if (viewType == this.TYPE_HEARDER_VIEW) {
            View convert = null;
            // The header is created once. On the first call postView is null, so processor.getView
            // gets a null convert view and builds a fresh one. Later calls return the cached
            // wrapper and ignore convertView.
            if (this.postView != null) {
                convert = this.postView.getChildAt(0);
            }
            if (this.postView == null) {
                convert = this.processor.getView(this.postId, convert, parent);
                final AbsListView.LayoutParams lp =
                        new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                // The FrameLayout carries list-level layout params and 10dp of bottom padding,
                // which separates the post from the first comment.
                this.postView = new FrameLayout(this.getContext());
                this.postView.setLayoutParams(lp);
                this.postView.setPadding(0, 0, 0, Utils.dip2px(10));
                this.postView.addView(convert);
            }
            return this.postView;
        }
        // New rows get listeners that read the current data from view tags, so the same listeners
        // stay correct after the row is recycled for another position.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext()).inflate(R.layout.comment_list_item, null);
            final CommentViewHolder holder = new CommentViewHolder();
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.comment_avatar);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the comment author's user id, set on every bind.
                    Long tag = (Long) v.getTag();
                    if (tag != null) {
                        StartActivityManager.startUserDetailActivity(CommentItemAdapter.this.getContext(), tag);
                    }
                }
            });
            holder.nickNameView = (TextView) convertView.findViewById(R.id.comment_nickName);
            holder.textView = (TextView) convertView.findViewById(R.id.comment_text);
            holder.createdView = (TextView) convertView.findViewById(R.id.comment_created);
            holder.burningView = (TextView) convertView.findViewById(R.id.comment_burning);
            holder.burningIconView = (ImageView) convertView.findViewById(R.id.comment_burning_icon);
            holder.burningIconView.setImageResource(R.drawable.icon_burning_act);
            holder.burningCountView = (TextView) convertView.findViewById(R.id.comment_burning_count);
            holder.likeRate = (LikeRateTextView) convertView.findViewById(R.id.like_rate);
            holder.burningView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The holder is captured as final, so the click updates this row's own burn
                    // label, icon and count.
                    CommentItemAdapter.this.onBurningClick(holder.burningView, holder.burningIconView,
                            holder.burningCountView);
                }
            });
            holder.replyView = (TextView) convertView.findViewById(R.id.comment_reply);
            holder.replyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommentItemAdapter.this.replyListener != null) {
                        // The reply button's tag is the comment author's User, set on every bind.
                        CommentItemAdapter.this.replyListener.reply((User) v.getTag());
                    }
                }
            });
            // The picture view is added in code, right after the comment text in the right-hand
            // column. Its width is the parent's measured width less 65dp, as converted by
            // Utils.dip2px.
            if (viewType == this.TYPE_HAVE_PHOTO) {
                TimelineImageView image =
                        new TimelineImageView(this.getContext(),
                                parent.getMeasuredWidth() - Utils.dip2px(65),
                                parent.getMeasuredHeight());
                image.setPortraitMargin(0);
                image.setShowType(1);
                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.comment_right_line);
                int indexOfChild = ll.indexOfChild(holder.textView);
                ll.addView(image, indexOfChild + 1);
                holder.imageView = image;
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imgKey = (String) v.getTag();
                        StartActivityManager.startImageDetailActivity(CommentItemAdapter.this.getContext(), imgKey, 0L, 0, false, false);
                    }
                });
            }
            convertView.setTag(holder);
        }
        final CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
        Comment comment = this.getItem(position);
        User commentUser = comment.getUser();
        // Every bind overwrites all row fields, tags included, because a recycled row still holds
        // the previous comment's values.
        holder.avatarView.setRank(Utils.rankOfLevel(commentUser.getLevel()));
        holder.avatarView.setStar(Utils.starOfLevel(commentUser.getLevel()));
        holder.avatarView.setAvatarImageByIconKey(commentUser.getUserIcon());
        holder.avatarView.setTag(commentUser.getUserId());
        holder.likeRate.setLikeRate(commentUser.getLikeRate());
        holder.nickNameView.setText(commentUser.getNickName());
        SpanFactory.setSpanText(holder.textView, comment.getText());
        holder.createdView.setText(CreatedUtil.getCreatedText(comment.getCreated()));
        this.settingBurning(holder.burningView, comment.isBurning());
        holder.replyView.setTag(commentUser);
        // The picture key goes to the view and is also kept as its tag, which the click handler
        // passes to the image detail screen.
        if (viewType == this.TYPE_HAVE_PHOTO) {
            holder.imageView.setImageKey(comment.getPicKey());
            holder.imageView.setTag(comment.getPicKey());
            ImageLoader.getInstance().displayImage(
                    SaniiAPI.getUrlByImageKey(comment.getPicKey()), holder.imageView);
        }
        // The burn button's tag is the Comment itself; onBurningClick reads and changes that
        // object.
        holder.burningView.setTag(comment);
        this.setBurningVisibility(comment.getBurningCount(), holder.burningIconView, holder.burningCountView);
        return convertView;
    }

    /**
     * Shows the count and its icon when the count is positive and hides both otherwise; for
     * example, a count of 3 shows "3". Visibility only changes when the count view is exactly
     * INVISIBLE or VISIBLE, so a GONE count view stays GONE, and the icon follows the count view's
     * state rather than its own.
     */
    protected void setBurningVisibility(long burningCount, ImageView burningIconView, TextView burningCountView) {
        if (burningCount > 0) {
            burningCountView.setText(burningCount + "");
            if (burningCountView.getVisibility() == View.INVISIBLE) {
                burningCountView.setVisibility(View.VISIBLE);
                burningIconView.setVisibility(View.VISIBLE);
            }
        } else {
            if (burningCountView.getVisibility() == View.VISIBLE) {
                burningCountView.setVisibility(View.INVISIBLE);
                burningIconView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Toggles the burn state optimistically. The comment's flag and count change and the row is
     * redrawn before the request is sent, and the server's answer arrives later through
     * onBurningListener or onUnburningListener. Example: an unburned comment with a count of 4
     * becomes burned with 5.
     */
    protected void onBurningClick(TextView burningView, ImageView burningIconView, TextView burningCountView) {
        User currentUser = CurrentUser.getCurrentUser();
        Comment comment = (Comment) burningView.getTag();
        try {
            if (comment.isBurning()) {
                comment.setBurning(false);
                comment.setBurningCount(comment.getBurningCount() - 1);
                this.settingBurning(burningView, false);
                BurningBusiness.unburningComment(this, currentUser.getUserId(), comment);
            } else {
                comment.setBurning(true);
                comment.setBurningCount(comment.getBurningCount() + 1);
                this.settingBurning(burningView, true);
                BurningBusiness.burningComment(this, currentUser.getUserId(), comment);
            }
            this.setBurningVisibility(comment.getBurningCount(), burningIconView, burningCountView);
        } catch (Exception e) {
            // If anything in the try throws, the flag is flipped back and the count moves the
            // other way, so 5 returns to 4. The log label is chosen after the revert, so it names
            // the action that was attempted.
            boolean burning = !comment.isBurning();
            comment.setBurning(burning);
            comment.setBurningCount(comment.getBurningCount() + (burning ? 1 : -1));
            this.settingBurning(burningView, burning);
            this.setBurningVisibility(comment.getBurningCount(), burningIconView, burningCountView);
            Log.e("activityLog",
                    (comment.isBurning() ? "unburning" : "burning") + " request exception " + e.getMessage(),
                    e);
        }
    }

    /**
     * The label shows what a tap would do: cancel when the comment is already burned, burn
     * otherwise.
     */
    private void settingBurning(TextView burningView, boolean burning) {
        if (burning) {
            burningView.setText("取消燃");
        } else {
            burningView.setText("燃");
        }
    }

    /**
     * A null or empty batch returns early and skips the refresh. Otherwise the size cache is
     * updated before notifyDataSetChanged, so getCount includes the new comments.
     */
    public void addLastestComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0) return;
        this.commentLine.addLastestComments(comments);
        commentSize = this.commentLine.getComments().size();
        notifyDataSetChanged();
    }

    /**
     * Same steps as addLastestComments, but the batch is passed to the CommentLine as older
     * comments.
     */
    public void addOlderComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0) return;
        this.commentLine.addOlderComments(comments);
        commentSize = this.commentLine.getComments().size();
        notifyDataSetChanged();
    }

    static class CommentViewHolder {

        public AvatarImageView avatarView;
        public TextView nickNameView;
        public TextView textView;
        public TextView createdView;
        public TextView burningView;
        public TextView replyView;
        public ImageView burningIconView;
        public TextView burningCountView;
        public LikeRateTextView likeRate;
        public TimelineImageView imageView;
    }

    public interface ReplyListener {

        public void reply(User replyUser);
    }

    /**
     * Optional; reply taps are ignored while it is null.
     */
    ReplyListener replyListener;

    public ReplyListener getReplyListener() {
        return replyListener;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The toast is only shown while the adapter still has a context.
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), "网络连接错误", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBurningListener(BusinessResult bResult) {
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), "燃" + (bResult.isSuccess() ? "成功" : "失败"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onUnburningListener(BusinessResult bResult) {
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), "取消燃" + (bResult.isSuccess() ? "成功" : "失败"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public PostInfoProcessor getProcessor() {
        return this.processor;
    }

    /**
     * This does not refresh the list by itself; since getCount reads postViewCount, the caller
     * must call notifyDataSetChanged for the change to show.
     */
    public void setShowPost(boolean showPost) {
        if (!showPost) {
            this.postViewCount = 0;
        } else {
            this.postViewCount = 1;
        }
    }

    @Override
    public void onTokenError(BusinessResult businessResult) {
        // Requires the adapter's context to be a BaseActivity; a token error logs the user out
        // through it.
        BaseActivity activity = (BaseActivity) getContext();
        activity.logout();
    }
}
