/*
 * Shows the current user's dimensions in a grid, plus a separate public option, and returns the
 * chosen dimension id to the calling screen. onCreate runs initMyself, which calls initMyData
 * (empty here) and then initMyView to build the grid and click handlers. Every choice goes through
 * selectRange, which stores the id under RESULT_KEY, sets RESULT_CODE as the result and closes the
 * screen.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.util.Utils;

import java.util.List;

public class SelectPostRangActivity extends BaseActivity {

	public static final String RESULT_KEY = "dimensionId";
	
	public static final int RESULT_CODE = 1;
	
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
		setContentView(R.layout.activity_post_range);
		
		GridView grid = (GridView)findViewById(R.id.dimension_grid);
		// The adapter is backed by the list from CurrentUser.getUserDimensionList(), so grid
		// positions line up with that list's indexes.
		SelectPostRangeAdapter adapter = new SelectPostRangeAdapter(this, R.layout.select_range_grid_item, CurrentUser.getUserDimensionList());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the list again by position rather than from the adapter, which relies on
				// CurrentUser returning the same list, in the same order, that the adapter was
				// built with.
				long dimensionId = CurrentUser.getUserDimensionList().get(position).getDimensionId();
				selectRange(dimensionId);
			}
		});
		
		View publicRange = findViewById(R.id.public_range);
		publicRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is the id returned for the public range, so the caller has to treat 0 as
				// "public" rather than as a real dimension.
				selectRange(0L);
			}
		});
	}
	
	protected void initMyself() {
		initMyData();
		initMyView();
	}
	
	protected void selectRange(long dimensionId) {
		//设置选择结果
		Intent intent = new Intent();
		intent.putExtra(RESULT_KEY, dimensionId);
		// The result code is 1, not RESULT_OK, so the caller must compare against RESULT_CODE to
		// detect a selection.
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * Caches the two child views of a grid cell so that recycled cells skip the findViewById
	 * lookups.
	 */
	public static class SelectPostRangeHolder{
		ImageView icon;
		TextView name;
	}
	
	public class SelectPostRangeAdapter extends ArrayAdapter<Dimension> {
		
		
		public SelectPostRangeAdapter(Context context, int resource, List<Dimension> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectPostRangeHolder holder;
			// A null convertView means no recycled cell is available, so a new one is inflated and
			// its holder is stored as the tag; otherwise the holder stored earlier is reused.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_range_grid_item, null);
				holder = new SelectPostRangeHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.dimension_icon);
				holder.name = (TextView)convertView.findViewById(R.id.dimension_name);
				convertView.setTag(holder);
			}else{
				holder = (SelectPostRangeHolder)convertView.getTag();
			}
			
			Dimension dimension = getItem(position);
			Utils.setDimensionIcon(holder.icon, dimension.getIcon(), 0);
			holder.name.setText(dimension.getName());
			return convertView;
		}
		
	}
	
	
}
