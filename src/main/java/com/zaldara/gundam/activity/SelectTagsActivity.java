/*
 * Lets the user pick between 5 and 9 interest tags, starting from the hot tags and optionally
 * switching to the full list, then submits them. Tag data and the submit outcome arrive through
 * the ITagListener callbacks onGetAllTagsListener and onSubmitSelectTags, and network failures
 * arrive through onErrorResponse. The selected map is shared state: onTagClick toggles entries,
 * the adapter reads it to colour each cell, and onSubmitClick joins its keys into the request.
 * isSubmit blocks a second submission while one is pending and is cleared on every failure path.
 * Back is disabled, so the screen is left only by a successful submit.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TagBusiness;
import com.zaldara.gundam.business.interfaces.ITagListener;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.request.SelectTagsRequest;
import com.zaldara.gundam.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectTagsActivity extends BaseActivity implements ITagListener {

	TextView loadingRetry; //重试

	ProgressBar loadingBar; //加载进度
	
	GridView hotTagGrid; //热门标签列表
	
	SelectTagsAdapter adapter;
	
	TextView submit; //提交按钮
	
	
	List<InterestTag> hotTags = new ArrayList<InterestTag>(); //热门标签
	
	List<InterestTag> allTags = new ArrayList<InterestTag>(); //所有标签
	
	/**
	 * Used as a set: key and value are both the tag id as a string, so the checks against it must
	 * use the same string form, such as getId()+"".
	 */
	HashMap<String, String> selected = new HashMap<String, String>(); //已选的标签
	
	/**
	 * Set just before the submit call and cleared on any failure, so taps made while a request is
	 * pending are ignored.
	 */
	boolean isSubmit = false; //防止重复提交
	
	/**
	 * 生命周期开始
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyself();
	}
	
	protected void initMyData() {

	}

	protected void initMyView() {
		setContentView(R.layout.activity_select_tags);
		
		loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
		
		hotTagGrid = (GridView)findViewById(R.id.hot_tag_grid);
		// Resource id 0 is passed because getView builds its own TextView and never inflates a
		// layout.
		adapter = new SelectTagsAdapter(this, 0, new ArrayList<InterestTag>());
		hotTagGrid.setAdapter(adapter);
		hotTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InterestTag v = adapter.getItem(position);
				// The id is turned into a string so it matches the keys that getView checks in
				// selected.
				onTagClick(v.getId()+"");
			}
		});
		
		View allTag = findViewById(R.id.all_tag_text);
		allTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllTags();
			}
		});
		
		submit = (TextView)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});
		
		
		loadingRetry = (TextView)findViewById(R.id.loading_retry);
		loadingRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//重试
				loadingBar.setVisibility(View.VISIBLE);
				loadingRetry.setVisibility(View.GONE);
				getTagData();
			}
		});
		
	}

	protected void initMyself() {
		initMyData();
		initMyView();
		getTagData();
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(this != null) {
			Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
		}
		// The retry button appears only when the full tag list has never loaded, because then
		// there is nothing on screen to choose from.
		if(allTags.size() == 0) {
			showRetry();
		}
		
		// Also clears a pending submit, so the user can submit again after a network error.
		isSubmit = false;
	}
	
	protected void showRetry() {
		loadingRetry.setVisibility(View.VISIBLE);
	}
	
	protected void getTagData() {
		try {
			TagBusiness.getTags(this);
		}catch(Exception e) {
			Toast.makeText(this, "网络好像不太好乜，重试一下吧", Toast.LENGTH_LONG).show();
			showRetry();
		}
	}
	
	/**
	 * Fills the grid with the hot tags, resizes it, and only then hides the progress bar and shows
	 * the main content.
	 */
	protected void onGetTagData() {
		//热门标签
		adapter.addAll(hotTags);
		updateGridHeight();
		adapter.notifyDataSetChanged();
		
		loadingBar.setVisibility(View.GONE);
		findViewById(R.id.main).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 标签的选中状态
	 * @param tagId
	 */
	protected void onTagClick(String tagId) {
		if(selected.containsKey(tagId)) {
			selected.remove(tagId);
		}else{
			selected.put(tagId, tagId);
		}
		
		// The button's appearance only signals a valid count from 5 to 9 inclusive; onSubmitClick
		// enforces the same range itself.
		if(selected.keySet().size() >= 5 && selected.keySet().size() <= 9) {
			submit.setBackgroundResource(R.drawable.common_button_selector_p2);
		}else{
			submit.setBackgroundResource(R.drawable.common_button_gray_selector_p2);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 标签提交
	 */
	protected void onSubmitClick() {
		if(!isSubmit) {
			// The empty branch means a count in range falls through to building the request.
			if(selected.keySet().size() >= 5 && selected.keySet().size() <= 9) {
			}else{
				Toast.makeText(this, "请选择5-9个兴趣标签哦", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Joins the keys with commas and cuts off the trailing comma, for example keys "3" and
			// "7" give "3,7," and then "3,7". HashMap order is unspecified, so the ids may appear
			// in any order.
			Iterator<String> iterator = selected.keySet().iterator();
			String ids = "";
			while(iterator.hasNext()) {
				ids += iterator.next() + ",";
			}
			
			ids = ids.substring(0, ids.length() - 1);
			
			SelectTagsRequest request = new SelectTagsRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setTagIds(ids);
			
			try {
				isSubmit = true;
				TagBusiness.submitTags(this, request);
			}catch(Exception e) {
				Toast.makeText(this, "网络好像不太好乜，再提交一下吧", Toast.LENGTH_LONG).show();
				isSubmit = false;
			}
		}
	}
	
	/**
	 * 调整GRID高度
	 */
	protected void updateGridHeight() {
		ViewGroup.LayoutParams params = hotTagGrid.getLayoutParams();
		// Rows are the number of tags divided by 5, rounded up, assuming five tags per row. For
		// example, 12 tags gives 2 + 1 = 3 rows, so the height is 99dp converted to pixels.
		int row = (adapter.getCount() / 5) + (adapter.getCount() % 5 == 0 ? 0 : 1);
		
		params.height = Utils.dip2px(33 * row);
		
	}
	
	protected void showAllTags() {
		//替换成所有标签
		adapter.clear();
		// Replaces the hot tags with the full list and hides both section labels, so the view
		// cannot switch back to hot tags.
		adapter.addAll(allTags);
		adapter.notifyDataSetChanged();
		
		updateGridHeight();
		
		View hotText = findViewById(R.id.hot_tag_text);
		hotText.setVisibility(View.GONE);
		View allText = findViewById(R.id.all_tag_text);
		allText.setVisibility(View.GONE);
	}
	
	public class SelectTagsAdapter extends ArrayAdapter<InterestTag>{

		public SelectTagsAdapter(Context context, int resource, List<InterestTag> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView; 
			if(convertView == null) {
				// Each cell is a TextView built in code at 60x25 dp, and the grid height of 33dp
				// per row leaves room for it.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Utils.dip2px(60), Utils.dip2px(25));
				textView = new TextView(parent.getContext());
				convertView = (View)textView;
				textView.setPadding(Utils.dip2px(2), Utils.dip2px(1), Utils.dip2px(2), Utils.dip2px(1));
				textView.setTextSize(14);
				textView.setGravity(Gravity.CENTER);
				textView.setLayoutParams(lp);
			}else{
				textView = (TextView)convertView;
			}
			
			InterestTag tag = getItem(position);
			textView.setText(tag.getName());
			
			// Selected tags are drawn blue with white text and unselected ones grey with black
			// text. This is why onTagClick calls notifyDataSetChanged after every toggle.
			if(selected.containsKey(tag.getId()+"")) {
				textView.setBackgroundColor(0xff58cbfa);
				textView.setTextColor(0xffffffff);
			}else{
				textView.setBackgroundColor(0xffaeaeae);
				textView.setTextColor(0xff000000);
			}
			
			return convertView;
		}
		
	}
	
	@Override
	public void onGetAllTagsListener(BusinessResult result, List<InterestTag> hots, List<InterestTag> all) {
		if(!result.isSuccess()) {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
			loadingBar.setVisibility(View.GONE);
			showRetry();
			return;
		}
		// The lists are replaced by the callback's references, and onGetTagData then shows the hot
		// tags.
		hotTags = hots;
		allTags = all;
		onGetTagData();
	}

	@Override
	public void onSubmitSelectTags(BusinessResult result) {
		if(result.isSuccess()) {
			//进入首页
			finish();
			StartActivityManager.startMainActivity(this);
		}else{
			isSubmit = false;
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		//不允许手机点back按钮
	}
	
}
