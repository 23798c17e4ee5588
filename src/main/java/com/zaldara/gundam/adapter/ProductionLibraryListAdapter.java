/*
 * Builds a fixed eight-row list for a production library screen: even rows are section titles and
 * odd rows each hold a horizontally scrolling gallery of productions. The four production lists
 * come in through setters and stay hidden until setShow(true) makes getCount report rows, after
 * which the caller has to refresh the list. getItemViewType splits rows into title and gallery
 * kinds so recycled views match their row. getView rebinds a recycled gallery row by clearing its
 * inner ProductionGalleryAdapter and loading the list for that position.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.HorizontalListViewPlus;

import java.util.List;

public class ProductionLibraryListAdapter extends ArrayAdapter<List<Production>> {

    private final Context context;
    private int resource;

    /**
     * Gates the whole list: while false getCount returns 0, so no row is built and none of the
     * four lists is read.
     */
    private boolean isShow = false;
    /**
     * Row height for each gallery: one third of the screen width less 60dp, scaled by 1.3, plus
     * 50dp. For a 1080px-wide screen where 60dp is 180px and 50dp is 150px: (1080 - 180) / 3 =
     * 300, times 1.3 = 390, plus 150 gives 540px.
     */
    private int height = ((int) ((N13Application.screenWidth - Utils.dip2px(60)) / 3 * 1.3)) + Utils.dip2px(50);

    private List<Production> hotProductions;
    private List<Production> newMasterProductions;
    private List<Production> newAddProductions;
    private List<Production> waitQuestionProductions;


    public ProductionLibraryListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Eight rows when shown: titles at positions 0, 2, 4 and 6, and galleries at 1, 3, 5 and
        // 7.
        return isShow ? 8 : 0;
    }

    @Override
    public List<Production> getItem(int i) {
        if (i == 1) {
            return hotProductions;
        }
        if (i == 3) {
            return newMasterProductions;
        }
        if (i == 5) {
            return newAddProductions;
        }
        if (i == 7) {
            return waitQuestionProductions;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // 偶数行是标题，奇数行是内容
        if (position == 0 || position == 2 || position == 4 || position == 6) {
            return 0;
        } else {
            return 1;
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setHotProductions(List<Production> hotProductions) {
        this.hotProductions = hotProductions;
    }

    public void setNewMasterProductions(List<Production> newMasterProductions) {
        this.newMasterProductions = newMasterProductions;
    }

    public void setNewAddProductions(List<Production> newAddProductions) {
        this.newAddProductions = newAddProductions;
    }

    public void setWaitQuestionProductions(List<Production> waitQuestionProductions) {
        this.waitQuestionProductions = waitQuestionProductions;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        View rowView = null;
        // Type 0 rows reuse a TextView and type 1 rows a LinearLayout, so the cast of a recycled
        // convertView matches the branch taken.
        if (getItemViewType(position) == 0) {
            //标题
            if (convertView == null) {
                TextView labelTextView = new TextView(this.context);
                labelTextView.setText("热门挑战");
                labelTextView.setTextColor(0xffa09d94);
                labelTextView.setTextSize(15f);
                labelTextView.setPadding(Utils.dip2px(10), Utils.dip2px(5), 0, Utils.dip2px(5));
                rowView = labelTextView;
            } else {
                rowView = convertView;
            }
            // The title is set on every bind, not only on creation, because a recycled title view
            // still shows the text of the row it last served.
            if (position == 0) {
                ((TextView) rowView).setText("热门挑战");
            } else if (position == 2) {
                ((TextView) rowView).setText("最新可玩达人");
            } else if (position == 4) {
                ((TextView) rowView).setText("最新已观挑战");
            } else if (position == 6) {
                ((TextView) rowView).setText("等你出题审题");
            }
        } else {
            //内容
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                LinearLayout linearLayout = new LinearLayout(this.context);
                linearLayout.setBackgroundResource(R.drawable.common_card_bg);
                // Each gallery row gets its own ProductionGalleryAdapter, which also handles item
                // clicks; the Holder keeps it so a recycled row can be refilled without rebuilding
                // its views.
                HorizontalListViewPlus hotList = new HorizontalListViewPlus(getContext(), null);
                ProductionGalleryAdapter hotAdapter = new ProductionGalleryAdapter(this.context, 0);
                hotList.setAdapter(hotAdapter);
                LinearLayout.LayoutParams warpParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        height);
                warpParams1.topMargin = Utils.dip2px(10);
                linearLayout.addView(hotList, warpParams1);
                holder.hotAdapter = hotAdapter;
                rowView = linearLayout;
                rowView.setTag(holder);
                hotList.setOnItemClickListener(hotAdapter);
            } else {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            }
            // The list for this position must be non-null here, since size() is called on it;
            // clear() runs before setList so the reused adapter does not keep the previous
            // section's productions.
            if (position == 1) {
                Production[] productions = new Production[hotProductions.size()];
                holder.hotAdapter.clear();
                holder.hotAdapter.setList(hotProductions.toArray(productions));
            } else if (position == 3) {
                Production[] productions = new Production[newMasterProductions.size()];
                holder.hotAdapter.clear();
                holder.hotAdapter.setList(newMasterProductions.toArray(productions));
            } else if (position == 5) {
                Production[] productions = new Production[newAddProductions.size()];
                holder.hotAdapter.clear();
                holder.hotAdapter.setList(newAddProductions.toArray(productions));
            } else if (position == 7) {
                Production[] productions = new Production[waitQuestionProductions.size()];
                holder.hotAdapter.clear();
                holder.hotAdapter.setList(waitQuestionProductions.toArray(productions));
            }
            holder.hotAdapter.notifyDataSetChanged();
        }
        return rowView;
    }

    static class Holder {
        ProductionGalleryAdapter hotAdapter;
    }
}
