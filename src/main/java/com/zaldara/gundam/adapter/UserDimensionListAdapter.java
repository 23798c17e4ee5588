/*
 * Lists the current user's own dimensions followed by recommended ones, with one separator row
 * between the two groups, reading all data from CurrentUser rather than from the adapter's own
 * item store. getCount, getItem and getItemViewType map positions from CurrentUser's two counts,
 * so the list reflects new data only after a refresh. getView inflates either the separator layout
 * or a dimension row, binding icon, name, member and post counts, description and an owner marker.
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
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.RoundedImageView;

public class UserDimensionListAdapter extends ArrayAdapter<Dimension> {

    private Context context;

    public UserDimensionListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public int getCount() {
        // Example: 3 own and 2 recommended dimensions give 6 rows; with none of either, the count
        // stays 0 and no separator is shown.
        int count = CurrentUser.getUserDimensionCount() + CurrentUser.getUserRecommendDimensionCount();
        if (count > 0) {
            // 要额外增加一行做为分割行
            count++;
        }
        return count;
    }

    // 我的和推荐的分两段显示，中间隔一行分割行，所以要进行转换
    public Dimension getItem(int i) {
        // With 3 own dimensions, positions 0 to 2 map to own entries 0 to 2, position 3 is the
        // separator, and positions 4 and 5 map to recommended entries 0 and 1 (i - 3 - 1). getView
        // does not call this for the separator row.
        Dimension item;
        int myCount = CurrentUser.getUserDimensionCount();
        if (i > myCount - 1) {
            // 推荐的
            item = CurrentUser.getUserRecommendDimension(i - myCount - 1);
        } else {
            // 我的
            item = CurrentUser.getUserDimension(i);
        }
        return item;
    }
    
    public int getItemViewType(int position) {
        // Type 2 marks the separator at the position right after the own dimensions; every other
        // row is type 1, and both values stay below the view type count.
        if (position == CurrentUser.getUserDimensionCount()) {
            return 2;
        } else {
            return 1;
        }
    }

    public int getViewTypeCount() {
        return 4;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (getItemViewType(position) == 2) {
            if (convertView == null) {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.user_dimension_list_item_recommend_tag, null);
            } else {
                rowView = convertView;
            }
        } else {
            UserDimensionListHolder holder;
            if (convertView == null) {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.user_dimension_list_item, null);
                holder = new UserDimensionListHolder();
                holder.icon = (RoundedImageView) rowView.findViewById(R.id.dimension_avatar);
                holder.name = (TextView) rowView.findViewById(R.id.dimension_name);
                holder.memberCount = (TextView) rowView.findViewById(R.id.dimension_member_count);
                holder.postCount = (TextView) rowView.findViewById(R.id.dimension_post_count);
                holder.description = (TextView) rowView.findViewById(R.id.dimension_description);
                holder.userType = (ImageView) rowView.findViewById(R.id.dimension_user_type);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (UserDimensionListHolder)rowView.getTag();
            }
            Dimension dimension = getItem(position);
            String icon = dimension.getIcon();
            // A missing icon falls back to the default avatar drawable, so a recycled row does not
            // keep another dimension's icon.
            if (CheckUtil.isNotNull(icon)) {
                Utils.setDimensionIcon(holder.icon, icon, 0);
            } else {
                holder.icon.setImageResource(R.drawable.icon_dimension_avatar);
            }
            holder.name.setText(dimension.getName());
            // Member and post counts are unboxed with longValue(), so both must be non-null.
            holder.memberCount.setText("住民：" + CountUtil.getCountText(dimension.getMemberCount().longValue()));
            holder.postCount.setText("帖子：" + CountUtil.getCountText(dimension.getPostCount().longValue()));
            String description = dimension.getDescription();
            if (CheckUtil.isNotNull(description)) {
                holder.description.setText(description);
            } else {
                holder.description.setText("");
            }
            // The owner marker shows only for dimensions whose userId equals the current user's
            // id.
            if (CurrentUser.getUserId().equals(dimension.getUserId())) {
                holder.userType.setVisibility(View.VISIBLE);
            } else {
                holder.userType.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    public void clearTabNotify(View convertView) {
        UserDimensionListHolder holder = (UserDimensionListHolder)convertView.getTag();
    }

    public class UserDimensionListHolder {
        RoundedImageView icon;
        TextView name;
        TextView memberCount;
        TextView postCount;
        TextView description;
        ImageView userType;        
    }
}
