/*
 * Shows productions as fixed-size thumbnail cells with a name and a progress count, and opens a
 * production's detail page when an item is clicked. Each new cell's image is sized to a third of
 * the screen width minus 60 dp. The first position gets its own view type, so the extra left
 * margin it receives at inflation is never reused for any other position.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductionGalleryAdapter extends GalleryAdapter<Production> implements AdapterView.OnItemClickListener {
    final Context context;
    //第一项的视图类型，需要额外的左边距
    final static int TYPE_2 = 1;
    public ProductionGalleryAdapter(Context context, int resource) {
        super(context, resource, null);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = null;
        Holder holder = null;
        // The type is read before inflation because the left margin depends on it.
        int itemType = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            resultView = inflater.inflate(R.layout.user_detail_product_item, null);
            holder = new Holder();
            holder.name = (TextView) resultView.findViewById(R.id.name);
            holder.image = (RoundedImageView) resultView.findViewById(R.id.image_key);
            //计算大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            // If dip2px(60) returns 180 on a 1080 px wide screen, the width is (1080 - 180) / 3 =
            // 300 and the height is 300 * 1.3 = 390, truncated to an int.
            layoutParams.width = (N13Application.screenWidth - Utils.dip2px(60)) / 3;
            layoutParams.height = (int) (layoutParams.width * 1.3);
            layoutParams.rightMargin = Utils.dip2px(10);
            // Margins are set only when the view is created; since position 0 alone has type
            // TYPE_2, a view carrying this margin is handed back only for position 0.
            if (itemType == TYPE_2) {
                layoutParams.leftMargin = Utils.dip2px(10);
            }
            holder.watchPoint = (TextView) resultView.findViewById(R.id.watch_point);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (Holder) resultView.getTag();
        }

        Production production = getItem(position);
        holder.name.setText(production.getName());
        String imageKey = production.getImageKey();
        if (CheckUtil.isNotNull(imageKey)) {
            ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), holder.image);
        }

        // Progress shows as, for example, "(3/10)" for getGetWeight 3 and getWeight 10.
        holder.watchPoint.setText("(" + production.getGetWeight() + "/" + production.getWeight() + ")");
        return resultView;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type count of 2 allows only types 0 and 1, so the superclass value for the other
        // positions must stay in that range.
        if (position == 0) {
            return TYPE_2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position goes straight to getItem, and the detail page receives the Production
        // itself.
        Production production = getItem(position);
        StartActivityManager.startProductionDetailActivity(context, production);
    }

    static class Holder {
        TextView name;
        RoundedImageView image;
        TextView watchPoint;
    }
}
