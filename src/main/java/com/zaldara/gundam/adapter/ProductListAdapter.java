/*
 * Binds a list of Production items to rows whose controls depend on a mode fixed at construction.
 * getView inflates a row once, caches its widgets in a Holder and attaches click listeners that
 * read the current Production from view tags. On every call it then rebinds cover, name, weight,
 * type and source for the item at that position. In MODEL_ALL and MODEL_LOOK_OTHER the row gets an
 * expandable panel listing the production's details, grouped into caricature, animation and novel
 * containers, plus challenge and question entries; every other mode gets a single action button
 * whose label and target depend on the mode. showAddQuestionDialog and isAdd both work from the
 * production's detail list.
 */
package com.zaldara.gundam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.ProductionDetail;
import com.zaldara.gundam.enums.ProductionDetailTypeEnum;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品列表组装器
 */
public class ProductListAdapter extends ArrayAdapter<Production> {
    //展示所有作品
    public final static int MODEL_ALL = 1;
    //添加作品
    public final static int MODEL_ADD_PRODUCT = 2;
    //出题中心的添加问题
    public final static int MODEL_ADD_COMMON_QUESTION = 3;
    //添加悬赏问题
    public final static int MODEL_ADD_REWARD_QUESTION = 4;
    //审题入口
    public final static int MODEL_REVIEW_QUESTION = 5;

    /**
     * Handled like MODEL_ALL, except that expandActionLayout is hidden when the row is inflated.
     */
    public static final int MODEL_LOOK_OTHER = 6;

    /**
     * Used to inflate rows and detail items, and as the launch context for every activity started
     * from the list.
     */
    private final Context context;
    /**
     * Layout id inflated for each new row; it must contain every view id looked up in getView for
     * the chosen mode, because the lookups are cast and used without null checks.
     */
    private int resource;
    /**
     * Assigned only in the constructor. It decides at inflation which Holder fields get filled
     * and, on every bind, which of them are written; both decisions use the same tests because the
     * unfilled fields stay null.
     */
    private int model;

    public ProductListAdapter(Context context, int resource, int model) {
        // Calls the ArrayAdapter constructor without an item list, so the adapter starts empty and
        // rows come from items added to it later.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.model = model;
    }

    /**
     * Reuses convertView and its Holder when one is given; otherwise it builds both. Lookups and
     * listeners are set up only for new rows, while every item-specific value, including the tags
     * the listeners read, is written below on each call, so a recycled row always acts on the item
     * it currently shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = null;
        Holder holder = null;
        Production production = getItem(position);
        if (convertView != null) {
            resultView = convertView;
            holder = (Holder)resultView.getTag();
        }else{
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            resultView = layoutInflater.inflate(resource,null);
            holder = new Holder();
            resultView.setTag(holder);

            holder.rootView = (LinearLayout) resultView.findViewById(R.id.root_view);
            // The listener takes the Holder from the clicked view's tag at click time, so it uses
            // whatever production that Holder was last bound to.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    Production production = holder.production;
                    StartActivityManager.startProductionDetailActivity(context, production);
                }
            });

            holder.name = (TextView) resultView.findViewById(R.id.name);
            holder.master = (TextView) resultView.findViewById(R.id.master);
            holder.cover = (RoundedImageView) resultView.findViewById(R.id.cover);
            holder.weight = (TextView) resultView.findViewById(R.id.weight);

            //文字区域(类型、来源)
            holder.type = (TextView) resultView.findViewById(R.id.type);
            holder.source = (TextView) resultView.findViewById(R.id.source);

            // Action modes get btAction and the other two modes get the expandable panel. The
            // fields of the branch not taken stay null, which is why the binding code repeats the
            // same mode test before touching them.
            if (model != MODEL_ALL && model != MODEL_LOOK_OTHER) {
                //添加或出题按钮
                holder.btAction = (TextView) resultView.findViewById(R.id.bt_action);
                if (model == MODEL_ADD_COMMON_QUESTION || model == MODEL_ADD_REWARD_QUESTION) {
                    // The label is set only once per row, which is enough because model is never
                    // reassigned after construction.
                    holder.btAction.setText("出题");
                } else if (model == MODEL_REVIEW_QUESTION) {
                    holder.btAction.setText("审题");
                } else if (model == MODEL_ADD_PRODUCT) {
                    holder.btAction.setText("添加");
                }
                holder.btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This tag is the Production written at the end of getView on each bind.
                        Production production = (Production) v.getTag();
                        //添加通用问题到出题中心
                        if (model == MODEL_ADD_COMMON_QUESTION || model == MODEL_ADD_REWARD_QUESTION) {
                            // Both question modes share the same scope-picking dialog.
                            showAddQuestionDialog(production);

                        //审题
                        } else if (model == MODEL_REVIEW_QUESTION) {
                            Long productionId = production.getId();
                            StartActivityManager.startReviewQuestionActivity(context, productionId);
                        //添加作品到答题
                        } else if (model == MODEL_ADD_PRODUCT) {
                            // The trailing 0 is the same argument the read-challenge button
                            // passes, while the master challenge passes 1.
                            StartActivityManager.startAnswerPrepareActivity(context, production.getId(), 0);

                        }

                    }
                });
                holder.btAction.setVisibility(View.VISIBLE);
            } else {
                //添加展开按钮
                /*
                布局文件中的关闭和展开状态，其实是控制这两张图片的显示隐藏
                 */
                holder.expandStatusClose = (ImageView) resultView.findViewById(R.id.expand_status_close);
                // Expanding swaps the down icon for the up icon and shows the detail panel. The
                // icons' tags hold the Holder (set below), which is how the listener reaches the
                // sibling views.
                holder.expandStatusClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //展开
                        Holder holder = (Holder) v.getTag();
                        // These Holder fields are read at click time, so it does not matter that
                        // expandStatusOpen and expandDetailLayout are assigned after this listener
                        // is created.
                        ImageView expandStatusClose = holder.expandStatusClose;
                        ImageView expandStatusOpen = holder.expandStatusOpen;
                        LinearLayout expandDetailLayout = holder.expandDetailLayout;
                        //把向下图标隐藏
                        expandStatusClose.setVisibility(View.GONE);
                        //把向上图标展现
                        expandStatusOpen.setVisibility(View.VISIBLE);
                        //展开详情内容
                        expandDetailLayout.setVisibility(View.VISIBLE);
                    }
                });

                holder.expandStatusOpen = (ImageView) resultView.findViewById(R.id.expand_status_open);
                // Collapsing reverses the three visibility changes made by the expand listener.
                holder.expandStatusOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭
                        Holder holder = (Holder) v.getTag();
                        ImageView expandStatusClose = holder.expandStatusClose;
                        ImageView expandStatusOpen = holder.expandStatusOpen;
                        LinearLayout expandDetailLayout = holder.expandDetailLayout;
                        //把向上图标隐藏
                        expandStatusOpen.setVisibility(View.GONE);
                        //把向下图标展现
                        expandStatusClose.setVisibility(View.VISIBLE);
                        //隐藏详情
                        expandDetailLayout.setVisibility(View.GONE);
                    }
                });
                //展开详情总布局
                holder.expandDetailLayout = (LinearLayout) resultView.findViewById(R.id.expand_detail_layout);
                //操作按钮总布局
                holder.expandActionLayout = (LinearLayout) resultView.findViewById(R.id.expand_action_layout);
                //如果是从他人详情点击进来的作品则隐藏操作按钮区域
                if (model == MODEL_LOOK_OTHER) {
                    holder.expandActionLayout.setVisibility(View.GONE);
                } else {
                    holder.expandActionLayout.setVisibility(View.VISIBLE);
                }
                // Both tags must be set before any click reaches the expand listeners, which cast
                // the tag straight to Holder.
                holder.expandStatusClose.setTag(holder);
                holder.expandStatusOpen.setTag(holder);
                // A new row starts with the down icon visible; the visibility of the up icon and
                // the panel is left to the layout.
                holder.expandStatusClose.setVisibility(View.VISIBLE);

                //小说、漫画、动画标题
                holder.novelTag = (LinearLayout) resultView.findViewById(R.id.novel_tag);
                holder.caricatureTag = (LinearLayout) resultView.findViewById(R.id.caricature_tag);
                holder.animationTag = (LinearLayout) resultView.findViewById(R.id.animation_tag);

                //小说、漫画、动画列表容器
                holder.novelListLayout = (LinearLayout) resultView.findViewById(R.id.novel_list_layout);
                holder.caricatureListLayout = (LinearLayout) resultView.findViewById(R.id.caricature_list_layout);
                holder.animationListLayout = (LinearLayout) resultView.findViewById(R.id.animation_list_layout);

                //挑战阅读按钮
                holder.readChallenge = (TextView) resultView.findViewById(R.id.product_read_challenge);
                holder.readChallenge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //传整部作品id，管道全部
                        Production p = (Production)v.getTag();

                        StartActivityManager.startAnswerPrepareActivity(context, p.getId(), 0);
                    }
                });

                //挑战大师
                holder.masterChallenge = (TextView) resultView.findViewById(R.id.production_master_challenge);
                holder.masterChallenge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //传整部作品id，管道全部
                        Production p = (Production)v.getTag();

                        // Same as the read challenge except that the last argument is 1.
                        StartActivityManager.startAnswerPrepareActivity(context, p.getId(), 1);
                    }
                });

                //出题
                holder.addQuestion = (TextView) resultView.findViewById(R.id.add_question);
                holder.addQuestion.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Production production = (Production) view.getTag();

                        // Opens the same scope dialog that btAction uses in the question modes.
                        showAddQuestionDialog(production);
                    }
                });

                //审题
                holder.reviewQuestion = (TextView) resultView.findViewById(R.id.review_question);
                holder.reviewQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Production production = (Production) v.getTag();
                        Long productionId = production.getId();
                        StartActivityManager.startReviewQuestionActivity(context, productionId);
                    }
                });
            }

        }
        // The root click listener reads this field, so it is updated on every bind rather than
        // only at inflation.
        holder.production = production;
        holder.cover.setTag(production);
        //设置作品图片
        String imageKey = production.getImageKey();
        // The cover is requested only when CheckUtil.isNotNull accepts the key; the URL comes from
        // SaniiAPI.getUrlByImageKey, and ImageLoader loads it into the view.
        if(CheckUtil.isNotNull(imageKey)){
            ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey),holder.cover);
        }
        //设置展示信息
        holder.name.setText(production.getName());
        // Level 1 shows the master label. Any other value, including null, hides it with
        // INVISIBLE, which keeps its space in the layout so the other views in the row do not
        // shift.
        if(production.getLevel() != null && production.getLevel() == 1){
            holder.master.setVisibility(View.VISIBLE);
        }else{
            holder.master.setVisibility(View.INVISIBLE);
        }
        //作品进度和总共权重
        holder.weight.setText(production.getGetWeight() + "/" + production.getWeight() + "点");

        //类型和来源以竖线分隔展示
        String type = production.getTypeString();
        if (CheckUtil.isNotNull(type)) {
            // Commas become full-width bars, so "a,b" shows as "a｜b"; the text is set only when
            // CheckUtil.isNotNull accepts the value.
            holder.type.setText(type.replace(",", "｜"));
        }
        String source = production.getSourceString();
        if (CheckUtil.isNotNull(source)) {
            holder.source.setText(source.replace(",", "｜"));
        }

        // Only these two modes filled the panel widgets at inflation, so this gate keeps the other
        // modes away from those null fields.
        if (model == MODEL_ALL || model == MODEL_LOOK_OTHER) {
            // These tags give the challenge listeners the item currently shown in this row.
            holder.readChallenge.setTag(production);
            holder.masterChallenge.setTag(production);
            //为0则认为没有开始答题，必须开始答题才会有进度
            Integer getWeight = production.getGetWeight();
            if (getWeight != null
                    && getWeight > 0) {
                //如果权重不为0，则认为有答题进度
                //判断大师挑战状态
                int status = production.getStatus();
                // Status 10 gives the normal button style and any other status gives the gray one.
                // Padding is set again after each background change because setting a background
                // resource can replace the view's padding with that of the drawable.
                if (status == 10) {
                    holder.masterChallenge.setBackgroundResource(R.drawable.common_button_selector);
                    holder.masterChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
                } else {
                    holder.masterChallenge.setBackgroundResource(R.drawable.common_button_gray_selector);
                    holder.masterChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
                }
                holder.masterChallenge.setVisibility(View.VISIBLE);
            } else {
                //如果没有权重，则直接隐藏
                holder.masterChallenge.setVisibility(View.GONE);
            }

            holder.addQuestion.setTag(production);
            holder.reviewQuestion.setTag(production);

            List<ProductionDetail> details = production.getDetailList();
            // Per-type counts, filled while distributing the details, decide below which group
            // headers are shown.
            int caricaturCount = 0;
            int animationCount = 0;
            int novelCount = 0;
            // The containers are rebuilt only when the detail list has entries; each detail is
            // inflated into a fresh item view and placed by its type.
            if (details != null && details.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);

                //清空列表
                holder.novelListLayout.removeAllViews();
                holder.caricatureListLayout.removeAllViews();
                holder.animationListLayout.removeAllViews();

                for (ProductionDetail productionDetail : details) {
                    //作品类型
                    int detailType = productionDetail.getType();

                    //加载详情条目布局
                    View view = inflater.inflate(R.layout.production_list_detail_item, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //赋值
                    TextView name = (TextView) view.findViewById(R.id.name);
                    // A detail named X with weight 5 reads "X(5点)".
                    name.setText(productionDetail.getName() + "(" + productionDetail.getWeight() + "点)");
                    TextView isWatch = (TextView) view.findViewById(R.id.is_watch);
                    //1代表已观看或已读

                    int warched = productionDetail.getIsWatched();
                    // Only the value 1 shows the watched tag; every other value hides it.
                    if (warched == 1) {
                        //需显示已观看标签
                        isWatch.setVisibility(View.VISIBLE);
                    } else {
                        //不显示已观看标签
                        isWatch.setVisibility(View.GONE);
                    }

                    // A detail whose type matches none of the three enum types is inflated but
                    // neither added nor counted.
                    if (detailType == ProductionDetailTypeEnum.CARICATURE.getType()) {
                        holder.caricatureListLayout.addView(view, layoutParams);
                        //计数+1
                        caricaturCount += 1;
                    } else if (detailType == ProductionDetailTypeEnum.ANIMATION.getType()) {
                        holder.animationListLayout.addView(view, layoutParams);
                        animationCount += 1;
                    } else if (detailType == ProductionDetailTypeEnum.NOVEL.getType()) {
                        holder.novelListLayout.addView(view, layoutParams);
                        novelCount += 1;
                    }
                }
            }

            //漫画列表是否显示
            if (caricaturCount == 0) {
                // Only the group headers are toggled here; a group with a count of 0 hides its
                // header, and the container itself is left as it is.
                holder.caricatureTag.setVisibility(View.GONE);
            } else {
                holder.caricatureTag.setVisibility(View.VISIBLE);
            }

            //动画列表是否显示
            if (animationCount == 0) {
                holder.animationTag.setVisibility(View.GONE);
            } else {
                holder.animationTag.setVisibility(View.VISIBLE);
            }

            //小说列表是否显示
            if (novelCount == 0) {
                holder.novelTag.setVisibility(View.GONE);
            } else {
                holder.novelTag.setVisibility(View.VISIBLE);
            }

            // The read-challenge button gets the normal style when isAdd finds a detail with
            // status 10, and the gray style otherwise.
            if (isAdd(production)) {
                holder.readChallenge.setBackgroundResource(R.drawable.common_button_selector);
                holder.readChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            } else {
                holder.readChallenge.setBackgroundResource(R.drawable.common_button_gray_selector);
                holder.readChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            }
        }

        // btAction is null in MODEL_ALL and MODEL_LOOK_OTHER, because it is looked up only in the
        // action modes.
        if (holder.btAction != null) {
            //根据模式设置按钮样式
            if (model == MODEL_ADD_COMMON_QUESTION || model == MODEL_ADD_REWARD_QUESTION) {
                holder.btAction.setBackgroundResource(R.drawable.common_button_selector);
                holder.btAction.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            } else if (model == MODEL_REVIEW_QUESTION) {
                holder.btAction.setBackgroundResource(R.drawable.common_button_selector);
                holder.btAction.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            } else if (model == MODEL_ADD_PRODUCT) {
                // In add-product mode the style follows isAdd, the same rule used for the
                // read-challenge button; the question and review modes always use the normal
                // style.
                if (isAdd(production)) {
                    holder.btAction.setBackgroundResource(R.drawable.common_button_selector);
                    holder.btAction.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
                } else {
                    holder.btAction.setBackgroundResource(R.drawable.common_button_gray_selector);
                    holder.btAction.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
                }
            }
            // The btAction listener reads this tag to learn which production was clicked.
            holder.btAction.setTag(production);
        }

        return resultView;
    }

    /**
     * 组装出题范围对话框
     * 1、需要点击某一项出题范围，才能出题
     * 2、单击某一项，跳转出题页面
     * 3、把出题范围带到下一个页面
     */
    private void showAddQuestionDialog(final Production production) {
        // Dialog positions line up with the details: index 0 is the whole production and index i+1
        // holds details.get(i), so the map's keys equal the dialog's which values.
        final Map<Integer, ProductionDetail> map = new HashMap<>();
        List<ProductionDetail> details = production.getDetailList();
        String[] name = null;
        if (details != null && details.size() > 0) {
            // One slot more than the number of details, for the leading 全部 entry.
            name = new String[details.size() + 1];
            name[0] = "全部";
            for (int i = 0; i < details.size(); i++) {
                ProductionDetail detail = details.get(i);
                int detailStatus = detail.getStatus();
                name[i+1] = detail.getName();
                // Details with status 0 get the 悬赏 suffix. For example, detail A with status 0 and
                // detail B with status 10 give ["全部", "A(悬赏)", "B"], and choosing which 2 opens
                // the question page for B.
                if (detailStatus == 0) {
                    name[i+1] += "(悬赏)";
                }
                //id从1开始
                map.put(i+1, detail);
            }
        } else {
            //没有管道就只出现“全部”
            name = new String[1];
            name[0] = "全部";
        }

        // An AlertDialog list closes itself when an item is chosen; the cancel button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("选择出题范围")
                .setItems(name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //如果是全部
                        if (which == 0) {
                            // The whole-production choice passes detail id 0L and the name 全部 in
                            // place of a detail.
                            StartActivityManager.startAddQuestionActivity(context, production.getId()
                                    , production.getName(), 0L, "全部");
                        } else {
                            //其他项
                            ProductionDetail productionDetail = map.get(which);
                            StartActivityManager.startAddQuestionActivity(context, production.getId()
                                    , production.getName(), productionDetail.getId(), productionDetail.getName());
                        }
                    }
                })
                .setNegativeButton("取消", null).show();

    }

    /**
     * 判断是否有状态为10的管道
     * 返回true表示有，返回false表示没有
     */
    private boolean isAdd(Production production) {
        // Returns false for a null or empty list; otherwise it stops at the first detail with
        // status 10 and returns true.
        List<ProductionDetail> details = production.getDetailList();
        boolean isAdd = false;
        if (details == null) {
            return isAdd;
        }
        for (ProductionDetail detail : details) {
            Integer detailStatus = detail.getStatus();
            if (detailStatus.intValue() == 10) {
                isAdd = true;
                break;
            }
        }

        return isAdd;
    }

    //组装作品item
    class Holder {
        /**
         * Cached views of one row, filled once when the row is inflated; which fields are non-null
         * depends on the adapter's mode.
         */
        LinearLayout rootView;
        TextView name;
        TextView master;
        RoundedImageView cover;

        TextView weight;

        TextView type;
        TextView source;

        /**
         * Production currently bound to the row, rewritten on every getView call.
         */
        Production production;
        //展开、收起图标
        ImageView expandStatusClose;
        ImageView expandStatusOpen;

        //展开状态内容项
        LinearLayout expandDetailLayout;

        //小说、漫画、动画头部布局
        LinearLayout novelTag;
        LinearLayout caricatureTag;
        LinearLayout animationTag;

        //小说、漫画、动画列表容器
        LinearLayout novelListLayout;
        LinearLayout caricatureListLayout;
        LinearLayout animationListLayout;

        //挑战各入口
        TextView readChallenge;
        TextView masterChallenge;
        TextView addQuestion;
        TextView reviewQuestion;
        //操作按钮区域
        LinearLayout expandActionLayout;

        TextView btAction; //行动按钮
    }
}
