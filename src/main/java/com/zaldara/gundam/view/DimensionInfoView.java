/*
 * Shows one Dimension's header details and handles the result of applying to join it. reload binds
 * the fields to a Dimension; only its first call looks up the child views by id and attaches click
 * listeners, so the layout must already be inflated inside this LinearLayout before reload is
 * called. The click handlers read the dimension field when clicked, so they act on the most recent
 * reload. onApplyDimensionListener, onErrorResponse and onTokenError are request callbacks, and
 * the first two dismiss the loading dialog when one is set.
 */
package com.zaldara.gundam.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.DimensionInfoActivity;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IApplyDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DimensionInfoView extends LinearLayout implements IApplyDimensionListener {

    /**
     * Latest Dimension passed to reload; the listeners read this field instead of capturing the
     * argument.
     */
    private Dimension dimension;
    /**
     * Caches child view references so findViewById runs only once per view instance.
     */
    class DimensionInfoHolder {
        RoundedImageView avatar;
        TextView name;
        TextView memberCount;
        TextView postCount;
        TextView description;

        LinearLayout kingLayout;
        TextView kingName;
    }
    private DimensionInfoHolder holder;
    private ProgressDialog loading;
    /**
     * Kept from the constructor; the avatar click and apply callbacks cast it to
     * DimensionInfoActivity, so it must be that activity there.
     */
    private Context context;

    public DimensionInfoView(Context context) {
        super(context);
        this.context = context;
    }

    public DimensionInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public DimensionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * First call resolves children and wires listeners; every call then refreshes the image, text
     * and visibility from the given Dimension.
     */
    public void reload(final Dimension dimension) {
        this.dimension = dimension;

        if (holder == null) {
            holder = new DimensionInfoHolder();

            holder.avatar = (RoundedImageView) findViewById(R.id.dimension_avatar);
            holder.name = (TextView) findViewById(R.id.dimension_name);
            holder.memberCount = (TextView) findViewById(R.id.dimension_member_count);
            holder.memberCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityManager.startDimensionUserActivity(context, DimensionInfoView.this.dimension.getDimensionId());
                }
            });
            holder.postCount = (TextView) findViewById(R.id.dimension_post_count);
            holder.description = (TextView) findViewById(R.id.dimension_description);

            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only when the current user owns the dimension does a tap open the album
                    // picker, started for a result from the hosting activity.
                    if (CurrentUser.getUserId().equals(DimensionInfoView.this.dimension.getUserId())) {
                        StartActivityManager.startAlubmActivityForResult((DimensionInfoActivity)context, 2, 1, 1);
                    }
                }
            });

            holder.kingLayout = (LinearLayout) findViewById(R.id.king_layout);
            holder.kingName = (TextView) findViewById(R.id.king_name);

            holder.kingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The owner id comes from the tag set on each reload, so this listener needs
                    // no Dimension reference.
                    Long userId = (Long) v.getTag();
                    StartActivityManager.startUserDetailActivity(context, userId);
                }
            });
        }

        String icon = dimension.getIcon();
        // A non-empty icon key becomes an image URL that ImageLoader fills in asynchronously;
        // otherwise the bundled default avatar is shown.
        if (CheckUtil.isNotNull(icon)) {
            ImageLoader.getInstance().displayImage(SaniiAPI.getStandardUrlByImageKey(icon), holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.icon_dimension_avatar);
        }

        holder.name.setText(dimension.getName());
        holder.memberCount.setText("住民："+CountUtil.getCountText(dimension.getMemberCount()));
        holder.postCount.setText("帖子：" + CountUtil.getCountText(dimension.getPostCount()));

        String kingName = dimension.getUserNickName();
        // A missing owner nickname makes the row INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        if (CheckUtil.isNotNull(kingName)) {
            holder.kingName.setText(dimension.getUserNickName());
            holder.kingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.kingLayout.setVisibility(View.INVISIBLE);
        }

        // Set even when the row is hidden; it is the Long read back by the kingLayout click
        // listener.
        holder.kingLayout.setTag(dimension.getUserId());

        holder.description.setText(dimension.getDescription());
    }

    /**
     * A failed request only dismisses the loading dialog; no message is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (loading != null) {
            loading.cancel();
        }
    }

    @Override
    public void onApplyDimensionListener(BusinessResult result, Dimension dimension) {
        if (result.isSuccess()){
            if (dimension != null) {
                CurrentUser.putUserDimension(dimension);
                reload(dimension);
            }
            Toast.makeText(context, "申请成功", Toast.LENGTH_LONG).show();
            ((DimensionInfoActivity)context).invalidateOptionsMenu();
        } else if (result.getCode() == -20032) {
            ((DimensionInfoActivity)context).invalidateOptionsMenu();
        }
        if (loading != null) {
            loading.cancel();
        }
    }

    @Override
    public void onTokenError(BusinessResult result) {
        // A token error logs the user out and opens the login screen.
        CurrentUser.logoutAndStartLogin(getContext());
    }
}
