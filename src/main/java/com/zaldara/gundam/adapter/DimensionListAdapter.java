/*
 * Renders each Dimension as a list row with its icon, name, member and post counts, and
 * description. Rows are inflated from the layout resource passed to the constructor, or reused
 * when Android supplies a convert view. Views are looked up by id on every bind instead of being
 * cached in a holder.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.RoundedImageView;

/**
 * 圈子列表适配器
 *
 */
public class DimensionListAdapter extends ArrayAdapter<Dimension> {

    /**
     * Layout inflated for new rows; it must contain every id that getView looks up.
     */
    private int resource;

    private final Context context;

    public DimensionListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        if (convertView != null) {
            row = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, null);
        }
        // Items come from ArrayAdapter's own storage, which the caller fills through its add
        // methods.
        Dimension dimension = getItem(position);
        RoundedImageView avatar = (RoundedImageView) row.findViewById(R.id.dimension_avatar);
        Utils.setDimensionIcon(avatar, dimension.getIcon(), 0);

        TextView dimensionName = (TextView) row.findViewById(R.id.dimension_name);
        dimensionName.setText(dimension.getName());

        TextView memberCount = (TextView) row.findViewById(R.id.dimension_member_count);
        // Each count is appended directly to a fixed label, with no separator between them.
        memberCount.setText("成员" + dimension.getMemberCount());

        TextView postCount = (TextView) row.findViewById(R.id.dimension_post_count);
        postCount.setText("帖子" + dimension.getPostCount());

        TextView description = (TextView) row.findViewById(R.id.description);
        String dimensionDescription = dimension.getDescription();
        // The description text is set when the value passes CheckUtil.isNotNull, and cleared otherwise.
        if (CheckUtil.isNotNull(dimensionDescription)) {
            description.setText(dimensionDescription);
        } else {
            description.setText("");
        }
        return row;
    }

}
