/*
 * Shows one production passed in the launching intent. The screen is drawn first from that local
 * copy, then refreshed from a detail request whose answer comes back through the listener
 * callback. onCreate reads the production, builds the static views (detail lists grouped by type,
 * click handlers) and fills the basic fields. It then posts the fetch so the fetch runs after
 * onCreate returns. On a successful callback, counts, top users and comments are filled, and the
 * basic fields are redrawn from the server's production. Click handlers set up in initView keep
 * using the intent's production field, which is never replaced.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetProductionDetailListener;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.ProductionDetail;
import com.zaldara.gundam.domain.ProductionDetailInfo;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.enums.ProductionDetailTypeEnum;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetProductionDetailRequest;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the detail listener so that it can pass itself to
 * ProductionBusiness.getProductionDetail and receive the result in onGetProductionDetailListener.
 */
public class ProductionDetailActivity extends BaseActivity implements IGetProductionDetailListener{

    private TextView name;
    private TextView introduction;
    private RoundedImageView cover;
    private LinearLayout expand;
    private ImageView expandStatusClose;
    private ImageView expandStatusOpen;
    private TextView weight;
    private TextView type;
    private TextView source;
    private TextView commentCount;
    private LinearLayout commonCardMasterLayout;
    private LinearLayout cardMasterLayout;
    private LinearLayout commonCardCommentLayout;
    private LinearLayout cardCommentLayout;
    private LinearLayout topUserLayout;
    private LinearLayout commentLayout;
    private TextView commentEmpty;
    private TextView comment;
    private LinearLayout caricatureListLayout;
    private LinearLayout animationListLayout;
    private LinearLayout novelListLayout;
    private LinearLayout caricatureTag;
    private LinearLayout animationTag;
    private LinearLayout novelTag;
    private TextView addQuestion;
    private TextView reviewQuestion;
    private TextView detailCount;
    private TextView masterCount;
    private TextView productionMasterChallenge;
    private TextView productReadChallenge;


    /**
     * Tracks whether the introduction shows in full (99 lines) or collapsed (3 lines); the expand
     * click handler flips it and swaps the two status icons.
     */
    private boolean isExpand = false;
    /**
     * Set once from the intent extra; reloadProduction works on its parameter and does not
     * overwrite this field.
     */
    private Production production;
    /**
     * Indexed by row position 0..2 in the top-user loop, so its length must match that loop's
     * fixed bound of three.
     */
    private int[] rankBg = new int[]{R.drawable.tag_user_top_1,R.drawable.tag_user_top_2,R.drawable.tag_user_top_3};
    /**
     * ARGB text colours paired by index with rankBg, one per rank badge.
     */
    private int[] rankTextColor = new int[]{0xfff39800,0xff9957af,0xff29ccf1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_detail);

        // Must run before the title and initView, which both dereference production; a missing
        // extra leaves it null and fails here.
        initData();
        getActionBar().setTitle(production.getName());
        initView();
        initListener();
        reloadProduction(production);
        // A Handler created on the main thread posts to the main looper, so the fetch starts only
        // after onCreate has finished and the first layout is built.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                getProductionDetailInfo();
            }
        });


    }

    private void initData(){
        // Returns null if the intent carries no "production" extra.
        production = (Production)getIntent().getSerializableExtra("production");
    }

	private void initView(){
        introduction = (TextView)findViewById(R.id.introduction);
        name = (TextView)findViewById(R.id.name);
        expand = (LinearLayout)findViewById(R.id.expand);
        detailCount = (TextView)findViewById(R.id.detail_count);
        weight = (TextView)findViewById(R.id.weight);
        type = (TextView)findViewById(R.id.type);
        source = (TextView)findViewById(R.id.source);
        topUserLayout = (LinearLayout)findViewById(R.id.top_user);
        commentCount = (TextView)findViewById(R.id.comment_count);
        masterCount = (TextView)findViewById(R.id.master_count);
        cover = (RoundedImageView)findViewById(R.id.cover);
        expandStatusClose = (ImageView)findViewById(R.id.expand_status_close);
        expandStatusOpen = (ImageView)findViewById(R.id.expand_status_open);
        commonCardMasterLayout = (LinearLayout)findViewById(R.id.common_card_master_layout);
        commonCardCommentLayout = (LinearLayout)findViewById(R.id.common_card_comment_layout);
        cardMasterLayout = (LinearLayout)findViewById(R.id.card_master_layout);
        // The ranking screen gets the id and name of the intent's production.
        cardMasterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startRankingListActivity(ProductionDetailActivity.this,production.getId(),production.getName());
            }
        });
        caricatureListLayout = (LinearLayout)findViewById(R.id.caricature_list_layout);
        animationListLayout = (LinearLayout)findViewById(R.id.animation_list_layout);
        novelListLayout = (LinearLayout)findViewById(R.id.novel_list_layout);
        cardCommentLayout = (LinearLayout)findViewById(R.id.card_comment_layout);
        cardCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both comment entry points, this card and the comment text below, start the same
                // screen with the constant 3 and the production id.
                StartActivityManager.startCommentActivity(ProductionDetailActivity.this, 3,production.getId());
            }
        });
        commentEmpty = (TextView)findViewById(R.id.comment_empty);
        commentLayout = (LinearLayout)findViewById(R.id.comment_layout);
        comment = (TextView)findViewById(R.id.comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startCommentActivity(ProductionDetailActivity.this,3,production.getId());
            }
        });

        // Per-type counts of added rows; after the loop they decide which of the three type tags
        // are visible.
        int caricaturCount=0,animationCount=0,novelCount=0;
        List<ProductionDetail> details =  production.getDetailList();
        // A null or empty detail list shows "0" and adds no rows, so all three tags end up hidden.
        if(details != null && details.size() > 0){
            detailCount.setText(String.valueOf(details.size()));
            LayoutInflater inflater = LayoutInflater.from(this);
            for (ProductionDetail productionDetail: details){
                int detailType = productionDetail.getType();
                // Inflated without a parent; the layout parameters are supplied when the view is
                // added to its group.
                View view = inflater.inflate(R.layout.production_list_detail_item, null);
                LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView nameTextView = (TextView)view.findViewById(R.id.name);
                // Lets long detail names wrap over many lines instead of being cut to one.
                nameTextView.setMaxLines(99);
                nameTextView.setSingleLine(false);
                // Label is name plus weight in parentheses, e.g. name "A" with weight 5 gives
                // "A(5点)".
                nameTextView.setText(productionDetail.getName()+"("
                                +productionDetail.getWeight()+"点)");
                TextView isWatchTextView = (TextView)view.findViewById(R.id.is_watch);
                isWatchTextView.setVisibility(View.GONE);
                // A detail whose type matches none of the three is counted in detailCount but not
                // added to any list.
                if (detailType == ProductionDetailTypeEnum.CARICATURE.getType()){
                    caricatureListLayout.addView(view, LayoutParams);
                    caricaturCount++;
                }else if(detailType == ProductionDetailTypeEnum.ANIMATION.getType()){
                    animationListLayout.addView(view, LayoutParams);
                    animationCount++;
                }else if (detailType == ProductionDetailTypeEnum.NOVEL.getType()){
                    novelListLayout.addView(view, LayoutParams);
                    novelCount++;
                }
            }
        }else{
            detailCount.setText("0");
        }
        caricatureTag = (LinearLayout)findViewById(R.id.caricature_tag);
        animationTag = (LinearLayout)findViewById(R.id.animation_tag);
        novelTag = (LinearLayout)findViewById(R.id.novel_tag);
        // A group's tag is shown only when at least one row went into its list.
        if(caricaturCount == 0){
            caricatureTag.setVisibility(View.GONE);
        }else{
            caricatureTag.setVisibility(View.VISIBLE);
        }
        if(animationCount == 0){
            animationTag.setVisibility(View.GONE);
        }else{
            animationTag.setVisibility(View.VISIBLE);
        }
        if (novelCount == 0){
            novelTag.setVisibility(View.GONE);
        }else{
            novelTag.setVisibility(View.VISIBLE);
        }

        productionMasterChallenge = (TextView)findViewById(R.id.production_master_challenge);

        productReadChallenge = (TextView)findViewById(R.id.product_read_challenge);
        productReadChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the answer screen with mode 0; the master challenge button uses 1.
                StartActivityManager.startAnswerPrepareActivity(ProductionDetailActivity.this,production.getId(),0);
            }
        });

        addQuestion = (TextView)findViewById(R.id.add_question);
        addQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddQuestionDialog(production);
            }
        });

        reviewQuestion = (TextView)findViewById(R.id.review_question);
        reviewQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long productionId = production.getId();
                StartActivityManager.startReviewQuestionActivity(ProductionDetailActivity.this,productionId);
            }
        });

    }

    /**
     * Only the introduction toggle is registered here; every other click handler is set in
     * initView or reloadProduction.
     */
    private void initListener(){
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExpand){
                    isExpand = true;

                    introduction.setMaxLines(99);
                    expandStatusClose.setVisibility(View.GONE);
                    expandStatusOpen.setVisibility(View.VISIBLE);
                }else {
                    isExpand = false;

                    introduction.setMaxLines(3);
                    expandStatusOpen.setVisibility(View.GONE);
                    expandStatusClose.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void reloadProductionDetailInfo(ProductionDetailInfo productionDetailInfo){

        // Concatenation with an empty string turns the count into text.
        commentCount.setText(""+productionDetailInfo.getCommentCount());
        masterCount.setText(String.valueOf(productionDetailInfo.getMasterCount()));

        // Redraws the basic fields with the server's production; this also re-registers the master
        // challenge click with that object.
        reloadProduction(productionDetailInfo.getProduction());

        List<User> topUsers = productionDetailInfo.getTopUser();
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null top-user list would throw here; an empty one yields three placeholder rows.
        int topSize = topUsers.size();
        // Always builds three rows; with fewer users the extra rows hide the user info and show
        // the empty view, e.g. one user gives a filled rank 1 and empty ranks 2 and 3.
        for (int i=0;i<3;i++){
            View itemView = inflater.inflate(R.layout.product_detail_top_user_item, null);
            LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout userInfolaLayout = (LinearLayout)itemView.findViewById(R.id.user_info);
            if(topSize > i){
                User topUser = topUsers.get(i);
                TextView name = (TextView)itemView.findViewById(R.id.name);
                AvatarImageView avatar = (AvatarImageView)itemView.findViewById(R.id.avatar);
                avatar.setRank(Utils.rankOfLevel(topUser.getLevel()));
                avatar.setStar(Utils.starOfLevel(topUser.getLevel()));
                avatar.setAvatarImageByIconKey(topUser.getUserIcon());
                avatar.invalidate();
                name.setText(topUser.getNickName());
            }else {
                TextView empty = (TextView)itemView.findViewById(R.id.empty);
                userInfolaLayout.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
            TextView rankTextView = (TextView)itemView.findViewById(R.id.rank);
            // Badge background, colour and number come from the row position, not the user, so
            // rank 1 always uses the first entries.
            rankTextView.setBackgroundResource(rankBg[i]);
            rankTextView.setTextColor(rankTextColor[i]);
            rankTextView.setText(String.valueOf(i+1));
            topUserLayout.addView(itemView, LayoutParams);
        }
        // The master card becomes visible only after detail data has arrived.
        commonCardMasterLayout.setVisibility(View.VISIBLE);

        List<Comment> comments = productionDetailInfo.getCommentList();
        // Each comment becomes a 15sp TextView with 10dp vertical padding, its text decoded into
        // spans by SpanFactory.
        if (comments.size()>0){
            for (Comment comment:comments){
                TextView textView = new TextView(this);
                textView.setText(SpanFactory.decode2Text(comment.getText()));
                textView.setTextSize(15);
                textView.setPadding(0, Utils.dip2px(10), 0, Utils.dip2px(10));
                commentLayout.addView(textView);
            }
        }else{
            // With no comments the list is hidden and the empty message shown instead.
            commentLayout.setVisibility(View.GONE);
            commentEmpty.setVisibility(View.VISIBLE);
        }
        commonCardCommentLayout.setVisibility(View.VISIBLE);


    }

    public void reloadProduction(final Production production){
        name.setText(production.getName());

        String coverImageKey = production.getImageKey();
        // Each field is set only when its value passes CheckUtil.isNotNull, so on reload a missing
        // value leaves the text shown earlier.
        if(CheckUtil.isNotNull(coverImageKey)){
            ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(coverImageKey), cover);
        }
        weight.setText(""+production.getWeight());
        String typeString = production.getTypeString();
        if (CheckUtil.isNotNull(typeString)){
            // Comma-separated values are shown with pipes, e.g. "a,b" becomes "a | b"; the comma
            // has no special meaning as a regex.
            type.setText(typeString.replaceAll(",", " | "));
        }
        String sourceString = production.getSourceString();
        if(CheckUtil.isNotNull(sourceString)){
            source.setText(sourceString.replaceAll(",", " | "));
        }
        String introductionString = production.getIntroduction();
        if (CheckUtil.isNotNull(introductionString)){
            introduction.setText(introductionString);
        }

        // The read challenge button gets the active style when any detail has status 10 and the
        // gray one otherwise. Padding is set again after each background change because a new
        // background drawable can replace the view's padding.
        if (isAdd(production)){
            productReadChallenge.setBackgroundResource(R.drawable.common_button_selector);
            productReadChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
        }else {
            productReadChallenge.setBackgroundResource(R.drawable.common_button_gray_selector);
            productReadChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
        }

        Integer getWeight = production.getGetWeight();
        // The master challenge is shown only for a positive getWeight; null or 0 hides it.
        if(getWeight != null && getWeight > 0){
            int statusCode = production.getStatus();
            // Status 10 picks the active style; any other status gives the gray style, but the
            // button is still shown and clickable.
            if(statusCode == 10){
                productionMasterChallenge.setBackgroundResource(R.drawable.common_button_selector);
                productionMasterChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            }else{
                productionMasterChallenge.setBackgroundResource(R.drawable.common_button_gray_selector);
                productionMasterChallenge.setPadding(Utils.dip2px(10), Utils.dip2px(2), Utils.dip2px(10), Utils.dip2px(2));
            }
            productionMasterChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 1 marks the master challenge; the id comes from this method's
                    // parameter, not the field.
                    StartActivityManager.startAnswerPrepareActivity(ProductionDetailActivity.this,production.getId(),1);
                }
            });
            productionMasterChallenge.setVisibility(View.VISIBLE);
        }else{
            productionMasterChallenge.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception while building or sending the request is logged and swallowed, so the screen
     * keeps showing only the intent's data.
     */
    public void getProductionDetailInfo(){
        try{
            GetProductionDetailRequest request = new GetProductionDetailRequest();
            // The request pairs the current user's id with the production id.
            request.setUserId(CurrentUser.getUserId());
            request.setProductionId(production.getId());
            ProductionBusiness.getProductionDetail(this,request);
        }catch (Exception e){
            Log.e("activityLog","获取动漫详情发生异常",e);
        }
    }

    @Override
    public void onGetProductionDetailListener(BusinessResult businessResult,ProductionDetailInfo productionDetailInfo) {
        // On failure nothing is updated, and counts, top users and comments stay hidden.
        if (businessResult.isSuccess()){
            reloadProductionDetailInfo(productionDetailInfo);
        }
    }

    @Override
    public void finish() {
        // The transition is applied right after finish so the slide-right exit replaces the
        // default closing animation.
        super.finish();
        PendingTransitionUtil.doPendingTransition(this,PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

    /**
     * True as soon as one detail has status 10; a null or empty list gives false.
     */
    private boolean isAdd(Production production){
        boolean isAdd = false;
        List<ProductionDetail> details = production.getDetailList();
        if (details != null){
            for(ProductionDetail detail : details){
    		    if(detail.getStatus() == 10){
    			    isAdd = true;
    			    break;
    		    }
    	    }
        }
    	
    	return isAdd;
    }
    
    /**
     * Lets the user pick the scope of a new question. Position 0 means the whole production; each
     * later position maps to one detail.
     */
    private void showAddQuestionDialog(final Production production){
    	String[] items = null;
    	final Map<Integer , ProductionDetail> map = new HashMap<Integer , ProductionDetail>();
    	List<ProductionDetail> details = production.getDetailList();
        if(details != null && details.size() > 0){
        	
        	// One extra slot because position 0 is reserved for the whole-production entry, e.g.
        	// two details give three items and map keys 1 and 2.
        	items = new String[details.size() + 1];
        	items[0] = "全部";
        	for (int i = 0 ; i < details.size() ; i++){
                ProductionDetail detail = details.get(i);
                int status = detail.getStatus();
                items[i + 1] = detail.getName();
                // Details with status 0 get a suffix on their label; the map entry is the same
                // either way.
                if(status == 0){
                	items[i + 1] += "(悬赏)";
                }
                // Keys are offset by one so they equal the dialog positions that reach onClick.
                map.put(i + 1, detail);
            }
        }else{
        	items = new String[]{"全部"};
        }
        
        new AlertDialog.Builder(this)
    	.setTitle("选择出题范围")
    	.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The whole-production choice passes detail id 0L together with the same label as
				// item 0.
				if(which == 0){
					StartActivityManager.startAddQuestionActivity(ProductionDetailActivity.this , production.getId() , production.getName() , 0L , "全部");
				}else{
					// Looks up the detail by the clicked position; keys exist for every position
					// from 1 to the list size.
					ProductionDetail productionDetail = map.get(which);
					StartActivityManager.startAddQuestionActivity(ProductionDetailActivity.this , production.getId() , production.getName() 
							, productionDetail.getId() , productionDetail.getName());
				}
			}
		})
		.setNegativeButton("取消", null)
    	.show();
    }

}
