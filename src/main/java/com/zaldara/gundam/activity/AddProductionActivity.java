/*
 * Lets the user find productions to add. It shows two grids of recommended production names, runs
 * a keyword search through ProductionBusiness, and lists the results in a pull-to-refresh list.
 * The grids are filled from lists cached on CurrentUser, or, when the hot list is not cached yet,
 * by a recommendation request whose callback fills and caches both lists. A search starts from the
 * keyboard's editor action or from a grid tap: it sets isSearchIng and shows the loading dialog,
 * and the query callback or onErrorResponse clears the flag and closes the dialog. Emptying the
 * search box hides the list and brings the grids back.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.ProductListAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByAddListener;
import com.zaldara.gundam.business.interfaces.IQueryProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.request.SearchProductionRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * add production;
 */
public class AddProductionActivity extends BaseActivity implements IGetRecommendProductionByAddListener,
		IQueryProductionListener {

	/**
	 * the box of search keyword
	 */
	private EditText search;

	/**
	 * the production list layout;
	 */
	private PullToRefreshListView productionList;

	/**
	 * the adapter of production list;
	 */
	private ProductListAdapter adapter;

	/**
	 * the production request;
	 */
	private SearchProductionRequest request;

	/**
	 * the loading dialog;
	 */
	private ProgressDialog loading;

	/**
	 * is search ing;
	 */
	private boolean isSearchIng = false;

	/**
	 * the select tags adapter;
	 */
	private SelectTagsAdapter selectTagsAdapter;

	/**
	 * the new can play tags;
	 */
	private SelectTagsAdapter newCanPlayAdapter;

	/**
	 * the hot production;
	 */
	private GridView hotProduction;

	/**
	 * the new play production;
	 */
	private GridView newCanPlayProduction;

	/**
	 * keyword;
	 */
	private String keyword = "";

	/**
	 * hot and new tag layout;
	 */
	private LinearLayout hotTagLayout, newTagLayout;

	/**
	 * no result header;
	 */
	private TextView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_production);
		// init views;
		initView();

		// Only the hot list decides whether to fetch again. When it is cached, the new-play list
		// is shown only if it is cached too; a null new-play list leaves that grid empty.
		List<Production> addProductionHotList = CurrentUser.getAddProductionHotList();
		if (addProductionHotList == null) {
			// A Handler made on the main thread queues the request to run after onCreate has
			// returned and the current message has finished.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					getRecommendProductionByAdd();
				}
			});
		} else {
			this.selectTagsAdapter.clear();
			this.selectTagsAdapter.addAll(addProductionHotList);
			this.selectTagsAdapter.notifyDataSetChanged();

			List<Production> newCanPlayProductionHotList = CurrentUser.getNewCanPlayProductionHotList();
			if (newCanPlayProductionHotList != null) {
				this.newCanPlayAdapter.clear();
				this.newCanPlayAdapter.addAll(newCanPlayProductionHotList);
				this.newCanPlayAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * init all the views;
	 */
	private void initView() {
		productionList = (PullToRefreshListView) findViewById(R.id.product_list);
		adapter = new ProductListAdapter(this, R.layout.product_list_item, 2);
		productionList.setAdapter(adapter);

		search = (EditText) findViewById(R.id.search);

		// no result header;
		header = new TextView(this);
		// This header is built in code and is attached to the list only when a search returns
		// nothing; see onQueryProductionListener.
		int padding = Utils.dip2px(10);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xff6a6b66);
		header.setText("没有找到符合条件的动漫\n我们正在将更多的动漫作品添加进来，尽情期待\n如果你有急需要添加的动漫\n请在意见反馈中告诉我们\nヾ(*´▽‘*)ﾉ");

		// hot and new tag layout;
		hotTagLayout = (LinearLayout) findViewById(R.id.hot_tag_layout);
		newTagLayout = (LinearLayout) findViewById(R.id.new_tag_layout);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty box matters here: it hides the results and shows both tag grids
				// again. Typing text changes nothing until a search returns.
				int length = s.length();
				if (length == 0) {
					productionList.setVisibility(View.GONE);
					hotTagLayout.setVisibility(View.VISIBLE);
					newTagLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The flag drops extra editor actions while a query is in flight. It is cleared in
				// onQueryProductionListener, in onErrorResponse, or when sending fails.
				if (!isSearchIng) {
					search();

					// The analytics event is sent only for a non-empty query, the same condition
					// under which search() actually sends a request, so empty submits are not
					// counted.
					String query = search.getText().toString();
					if (CheckUtil.isNotNull(query)) {
						// add umeng custom event;
						Map<String, String> map = new HashMap<String, String>();
						map.put("model", "添加");
						MobclickAgent.onEvent(N13Application.getContext(), "searchProduction", map);
					}
				}

				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		hotProduction = (GridView) findViewById(R.id.hot_production);
		// Resource 0 is passed because SelectTagsAdapter.getView builds its own TextView and never
		// inflates a layout.
		selectTagsAdapter = new SelectTagsAdapter(this, 0, new ArrayList<Production>());
		hotProduction.setAdapter(selectTagsAdapter);

		newCanPlayProduction = (GridView) findViewById(R.id.new_production);
		newCanPlayAdapter = new SelectTagsAdapter(this, 0, new ArrayList<Production>());
		newCanPlayProduction.setAdapter(newCanPlayAdapter);

		hotProduction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a cell copies its production name into the box and searches for it at
				// once; when results arrive, the grids are hidden.
				Production item = selectTagsAdapter.getItem(position);
				String name = item.getName();
				search.setText(name);
				search();
			}
		});

		newCanPlayProduction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Production item = newCanPlayAdapter.getItem(position);
				String name = item.getName();
				search.setText(name);
				search();
			}
		});
	}

	/**
	 * search
	 */
	private void search() {
		// Focus is cleared and the soft keyboard hidden first, so both go away even when the query
		// is empty and no request is sent.
		search.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

		String query = search.getText().toString();

		try {
			if (CheckUtil.isNotNull(query)) {
				// The dialog is created on the first search and only shown again on later ones.
				if (CheckUtil.isNull(loading)) {
					loading = ProgressDialog.show(this, "", "加载中");
				} else {
					loading.show();
				}

				// The request is built once with the current user id and then reused; only its
				// keywords change between searches.
				if (CheckUtil.isNull(request)) {
					request = new SearchProductionRequest(CurrentUser.getUserId());
				}

				keyword = query;

				request.setKeywords(query);
				isSearchIng = true;
				// The result arrives in onQueryProductionListener, or in onErrorResponse on a
				// network error.
				ProductionBusiness.queryProduction(this, request);
			}
		} catch (Exception e) {
			// If building or sending the request throws, the flag is reset so the user can search
			// again, and the dialog is closed.
			Log.e("activityLog", "搜索动漫发生异常", e);
			isSearchIng = false;
			loading.cancel();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network error ends the search too, so the next Enter searches again.
		isSearchIng = false;
		// loading stays null until the first search shows it, so this check covers errors that
		// arrive before any search has run.
		if (loading != null) {
			loading.cancel();
		}
		super.onErrorResponse(error);
	}

	@Override
	public void finish() {
		// The transition runs after super.finish() so that it affects this activity's exit.
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}

	/**
	 * get recommend production by add;
	 */
	private void getRecommendProductionByAdd() {
		try {
			// This local UserIdRequest is separate from the search request field and is not kept.
			UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());
			ProductionBusiness.getRecommendProductionByAdd(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取热门推荐添加动漫发生异常", e);
		}
	}

	@Override
	public void onGetRecommendProductionByAddListener(BusinessResult result, List<Production> hotProductions,
			List<Production> newCanPlayProductions) {
		// On failure nothing is cached or shown, so the grids stay empty and the next onCreate
		// fetches again because the hot list is still null. On success both lists are cached, so
		// later onCreate calls fill the grids without a request.
		if (result.isSuccess()) {
			// save for current user
			CurrentUser.setAddProductionHotList(hotProductions);
			this.selectTagsAdapter.clear();
			this.selectTagsAdapter.addAll(hotProductions);
			this.selectTagsAdapter.notifyDataSetChanged();

			// save for current user;
			CurrentUser.setNewCanPlayProductionHotList(newCanPlayProductions);
			this.newCanPlayAdapter.clear();
			this.newCanPlayAdapter.addAll(newCanPlayProductions);
			this.newCanPlayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onQueryProductionListener(BusinessResult result, List<Production> list) {
		// The flag is cleared before the result is checked, so both failed and empty searches
		// allow a new one.
		isSearchIng = false;
		if (!result.isSuccess()) {
			loading.cancel();
			Toast.makeText(this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Old results are always cleared, so an empty result leaves only the no-result header in
		// the list.
		adapter.clear();
		ListView listView = productionList.getRefreshableView();
		if (list != null && list.size() > 0) {
			// The header's parent is used as the sign that it is attached. It is removed when
			// results exist and added at most once while they do not.
			if (header.getParent() != null)
				listView.removeHeaderView(header);
			for (Production production : list) {
				adapter.add(production);
			}
		} else {
			if (header.getParent() == null) {
				// A ListView header needs AbsListView.LayoutParams. They are made once, with full
				// width and wrapped height, and kept on the header for later searches.
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
				if (lp == null) {
					lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
					header.setLayoutParams(lp);
				}
				listView.addHeaderView(header);
			}
		}

		// Every successful search, with or without matches, swaps the grids for the list; the text
		// watcher swaps them back when the box is emptied.
		this.hotTagLayout.setVisibility(View.GONE);
		this.newTagLayout.setVisibility(View.GONE);

		this.productionList.setVisibility(View.VISIBLE);
		// The inner ListView from getRefreshableView is made visible as well as the
		// pull-to-refresh wrapper.
		listView.setVisibility(View.VISIBLE);

		adapter.notifyDataSetChanged();
		loading.cancel();
	}

	/**
	 * select tag adapter;
	 */
	public class SelectTagsAdapter extends ArrayAdapter<Production> {

		public SelectTagsAdapter(Context context, int resource, List<Production> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView contentView;
			// A centred, single-line TextView with an end ellipsis is built only when there is no
			// recycled view. A recycled convertView is reused and only gets new text.
			if (convertView == null) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT);

				contentView = new TextView(parent.getContext());
				contentView.setPadding(Utils.dip2px(5), Utils.dip2px(2), Utils.dip2px(5), Utils.dip2px(2));
				contentView.setTextColor(0xff6a6b66);
				contentView.setBackgroundColor(0xffebe8d9);
				contentView.setTextSize(14);
				contentView.setGravity(Gravity.CENTER);
				contentView.setLayoutParams(lp);
				contentView.setSingleLine();
				contentView.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				contentView = (TextView) convertView;
			}

			final Production production = this.getItem(position);

			contentView.setText(production.getName());

			return contentView;
		}
	}
}
