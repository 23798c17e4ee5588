/*
 * Shows the notices of a shared NoticeInbox as list rows and sends row, avatar, target-image and
 * agree taps to a listener or to StartActivityManager. Counts and items are read live from the
 * inbox, so changes to it show once the list refreshes. getView binds every row through a
 * NoticeViewHolder, and getItemViewType groups notice types into 13 view types so the ListView
 * reuses a row only for a notice of the same type. Click listeners are attached once per inflated
 * row and read the current notice from view tags, so reused rows act on whatever notice they now
 * show.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.NoticeInbox;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CreatedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeAdapter extends ArrayAdapter<Notice> {
    private Context context;

    /**
     * Single source of rows; the adapter's own ArrayAdapter list stays empty.
     */
    private NoticeInbox noticeInbox;

    /**
     * Both colours are resolved once in the constructor; getView uses them to mark read and unread
     * rows.
     */
    private int readColor;

    private int unreadColor;

    /**
     * Optional; each click handler checks it for null, so taps do nothing until it is set.
     */
    private OnItemClickListener itemClickListener;

    public NoticeAdapter(Context context, NoticeInbox noticeInbox) {
        // The resource id 0 is never inflated because getView is overridden.
        super(context, 0);
        this.context = context;
        this.noticeInbox = noticeInbox;
        this.readColor = context.getResources().getColor(R.color.bg_color_1);
        this.unreadColor = context.getResources().getColor(R.color.bg_color_3);
    }

    @Override
    public int getCount() {
        return noticeInbox.getNotices().size();
    }

    @Override
    public Notice getItem(int position) {
        return noticeInbox.getNotices().get(position);
    }

    @Override
    public int getPosition(Notice item) {
        return noticeInbox.getNotices().indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed before binding because it decides how the detail line and the agree controls
        // are shown.
        int type = getItemViewType(position);
        NoticeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_list_item, null);
            holder = new NoticeViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.notice_list_item_image);
            // Added only when a row is inflated; the notice comes from the tag set on each bind.
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Notice notice = (Notice) v.getTag();
                    // Only sender type 1 leads to a user page; taps on other senders' avatars are
                    // ignored.
                    if (notice.getSenderType() == 1) {
                        StartActivityManager.startUserDetailActivity(context, notice.getSenderId());
                    }
                }
            });
            holder.text = (TextView) convertView.findViewById(R.id.notice_list_item_text);
            holder.detail = (TextView) convertView.findViewById(R.id.notice_list_item_detail);
            holder.created = (TextView) convertView.findViewById(R.id.notice_list_item_created);
            holder.targetImage = (ImageView) convertView.findViewById(R.id.target_image);
            holder.targetImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Notice notice = (Notice) v.getTag();
                    StartActivityManager.startImageDetailActivity(context, notice.getTargetImage(), 0l,
                            0, false);
                }
            });

            holder.agree = (TextView) convertView.findViewById(R.id.agree);
            // The tag is the holder, not the notice, because holder.notice is swapped on every
            // bind while this tag stays fixed.
            holder.agree.setTag(holder);
            holder.agree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        NoticeViewHolder holder = (NoticeViewHolder) v.getTag();
                        itemClickListener.reviewJoin(holder.notice, true);
                    }
                }
            });

            holder.checkResult = (TextView) convertView.findViewById(R.id.checkResult);

            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        NoticeViewHolder holder = (NoticeViewHolder) v.getTag();
                        itemClickListener.onItemClick(holder.notice);
                    }
                }
            });
        } else {
            // A recycled row already has its views and listeners; only the data below is rebound.
            holder = (NoticeViewHolder) convertView.getTag();
        }

        Notice notice = getItem(position);

        // 用户头像
        if (CheckUtil.isNotNull(notice.getSenderImage())) {
            // Types 1 and 2 load the same small-size image; any other sender type that has an
            // image gets no load here.
            if (notice.getSenderType() == 1) {
                ImageLoader.getInstance().displayImage(
                        SaniiAPI.getSmallUrlImageKey(notice.getSenderImage()), holder.image);
            } else if (notice.getSenderType() == 2) {
                ImageLoader.getInstance().displayImage(
                        SaniiAPI.getSmallUrlImageKey(notice.getSenderImage()), holder.image);
            }
        } else {
            if (notice.getSenderType() == 1) {
                holder.image.setImageResource(R.drawable.avatar_default);
            } else {
                holder.image.setImageResource(R.drawable.icon_system_notice);
            }
        }
        // Reset on every bind so the avatar click handler reads this row's notice, not an earlier
        // one.
        holder.image.setTag(notice);

        String showText = notice.getShowContent();
        String detail = notice.getContent();
        SpanFactory.setSpanText(holder.text, showText);
        if (CheckUtil.isNotNull(detail)) {
            // Types 11 and 12, which also covers notices of type 18 and 19, never show the detail
            // line; the others show it in quotes.
            if (type != 11 && type != 12) {
                SpanFactory.setSpanText(holder.detail, "“" + detail + "”");
                holder.detail.setVisibility(View.VISIBLE);
            } else {
                holder.detail.setVisibility(View.GONE);
            }
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        // Only type-6 rows set the agree and result views; view-type recycling means a type-6 row
        // is reused only for another type-6 notice.
        if (type == 6) {
            int dealStatus = notice.getDealStatus();
            if (dealStatus == 0) {
                holder.agree.setVisibility(View.VISIBLE);

                holder.checkResult.setVisibility(View.GONE);
            } else {
                // Status 1 shows 已同意; any other nonzero status shows 已驳回.
                holder.checkResult.setText(dealStatus == 1 ? "已同意" : "已驳回");
                holder.checkResult.setVisibility(View.VISIBLE);

                holder.agree.setVisibility(View.GONE);
            }
        }

        String targetImage = notice.getTargetImage();
        if (CheckUtil.isNotNull(targetImage)) {
            ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(targetImage, 0),
                    holder.targetImage);
            holder.targetImage.setVisibility(View.VISIBLE);
        } else {
            holder.targetImage.setVisibility(View.GONE);
        }
        // Tagged even when hidden, so the click handler always sees this row's notice.
        holder.targetImage.setTag(notice);

        holder.created.setText(CreatedUtil.getCreatedText(notice.getCreated()));

        // Status 0 counts as unread; every other value gets the read colour.
        if (notice.getStatus() == 0) {
            convertView.setBackgroundColor(unreadColor);
        } else {
            convertView.setBackgroundColor(readColor);
        }

        // Set last so the row and agree click handlers, which read holder.notice, act on the
        // notice just bound.
        holder.notice = notice;
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 through 12, the highest value getItemViewType returns for any type
        // above 11.
        return 13;
    }

    // Types up to 11 map to themselves, 18 and 19 share type 12, the rest fall back to 0
    @Override
    public int getItemViewType(int position) {
        Notice notice = getItem(position);
        int type = 0;
        // For example, type 7 gives view type 7, 19 gives 12, and 15 falls through to 0.
        if (notice.getType() <= 11) {
            type = notice.getType();
        } else {
            if (notice.getType() == 18 || notice.getType() == 19) {
                type = 12;
            }
        }
        return type;
    }

    /**
     * Caches a row's child views and its current notice so rebinding skips repeated findViewById
     * calls.
     */
    static class NoticeViewHolder {
        public ImageView image;

        public TextView text;

        public TextView detail;

        public TextView created;

        public ImageView targetImage;

        public TextView agree;

        public TextView checkResult;

        public Notice notice;

    }

    /**
     * reviewJoin is fired only from the agree control, always with true.
     */
    public interface OnItemClickListener {

        void onItemClick(Notice notice);

        void reviewJoin(Notice notice, boolean agree);
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
