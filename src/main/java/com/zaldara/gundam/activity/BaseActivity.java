/*
 * Base for the app's screens. In onCreate it reloads a cached user when none is in memory and
 * shows the Up arrow unless the Intent disables it. In onResume and onPause it reports to Umeng
 * analytics unless that is turned off, and on each stop it saves account info. It also stores
 * per-activity guide flags in shared preferences, and builds and plays multi-step arrow hint
 * overlays: getArrowTextSteps parses a string into steps, and playArrowTextSteps shows one step
 * per tap.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.ArrowTextView;
import com.zaldara.gundam.view.ArrowTextView.ArrowText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
	/**
	 * Defaults to true; only the three-argument onCreate can turn off analytics reporting for a
	 * subclass.
	 */
	private boolean isUmengCount = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true);
	}

	protected void onCreate(Bundle savedInstanceState, boolean checkData, boolean isUmengCount) {
		// The flag is set before delegating so that onResume and onPause see the chosen value.
		this.isUmengCount = isUmengCount;
		onCreate(savedInstanceState, checkData);
	}

	protected void onCreate(Bundle savedInstanceState, boolean checkData) {
		// When checkData is set and no user is in memory, the user is read back from the cache and
		// the application launch routine runs.
		if (checkData && CurrentUser.getCurrentUser() == null) {
			CurrentUser.readUserFromCache();
			N13Application.launch();
		}
		// The extra defaults to true; hideBack sets it to false, but it is read only here, so
		// hideBack must run before this point to hide the arrow.
		boolean showBack = getIntent().getBooleanExtra("ActivityBack", true);
		ActionBar actionBar = getActionBar();
		if (showBack && actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		super.onCreate(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		/**
		 * umeng start
		 */
		if (isUmengCount) {
			MobclickAgent.onResume(this);
		}
	}

	public void onErrorResponse(VolleyError error) {
		if (this != null)
			Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the activity, and the item is still passed on to super afterwards.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (!this.moveTaskToBack(false)) {
			this.finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		/**
		 * umeng end
		 */
		if (isUmengCount) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		// Account info is written to the cache every time any subclass stops, before the
		// framework's own stop handling.
		CurrentUser.saveUserAccountInfo2Cache();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void hideBack() {
		getIntent().putExtra("ActivityBack", false);
	}

	public void onTokenError(BusinessResult result) {
		logout();
	}

	/**
	 * 登出
	 */
	public void logout() {
		CurrentUser.logoutAndStartLogin(this);
	}

	public void showToast2Bottom(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToast2Center(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Stored under this class's name as "viewId,value" pairs joined by ";"; for example, "a,1;b,0"
	 * reads as {a=1, b=0}, and a missing or empty string gives an empty map.
	 */
	public Map<String, Integer> readGuideConfig() {
		SharedPreferences sp = N13Application.getContext()
				.getSharedPreferences("cache_guide_config", Activity.MODE_PRIVATE);
		String data = sp.getString(getClass().getName(), "");
		Map<String, Integer> map;
		if (CheckUtil.isNull(data)) {
			map = new HashMap<String, Integer>(0);
		} else {
			String[] splitStrings = data.split(";");
			map = new HashMap<String, Integer>(splitStrings.length);
			for (String s : splitStrings) {
				String[] ss = s.split(",");
				// Each entry must hold a comma and an integer after it, or split or parseInt
				// throws.
				map.put(ss[0], Integer.parseInt(ss[1]));
			}
		}
		return map;
	}

	public void saveGuideConfig(String viewId, int data) {
		// This is a read-modify-write: an existing viewId is overwritten, and the others are
		// written back unchanged.
		Map<String, Integer> map = readGuideConfig();
		map.put(viewId, data);
		String saveData = "";
		for (String key : map.keySet()) {
			saveData += key + "," + map.get(key) + ";";
		}
		// The trailing ";" is dropped; the map always holds at least the new entry, so the string
		// is never empty here.
		saveData = saveData.substring(0, saveData.length() - 1);
		SharedPreferences sp = N13Application.getContext()
				.getSharedPreferences("cache_guide_config", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(getClass().getName(), saveData);
		editor.commit();
	}

	/**
	 * Steps are separated by "|", the arrows within a step by ";", and the fields by ",":
	 * viewId,text,direction, then an optional length in dp. For example, "5,Tap,up" places the
	 * arrow at the bottom centre of view 5. Screen positions are read at call time, so the views
	 * should already be laid out.
	 */
	public List<ArrowText[]> getArrowTextSteps(String data) {
		List<ArrowText[]> arrowTextSteps = new ArrayList<ArrowText[]>();
		if (CheckUtil.isNotNull(data)) {
			int[] xy = new int[2];
			String[] steps = data.split("\\|");
			for (int i = 0; i < steps.length; i++) {
				String[] texts = steps[i].split(";");
				ArrowText[] arrowTexts = new ArrowText[texts.length];
				for (int j = 0; j < texts.length; j++) {
					String[] fields = texts[j].split(",");
					ArrowText at = new ArrowText();
					int viewId = Integer.parseInt(fields[0]);
					View view = findViewById(viewId);
					view.getLocationOnScreen(xy);
					at.setText(fields[1]);
					// Direction codes: up is 2 at the bottom centre, down is 4 at the top centre,
					// left is 1 at the middle of the left edge, right is 3 at the middle of the
					// right edge, and anything else is 0 at the top-left corner.
					if (fields[2].equals("up")) {
						at.setDirection(2);
						at.setArrowPosition(new Point(xy[0] + view.getWidth()
								/ 2, xy[1] + view.getHeight()));
					} else if (fields[2].equals("down")) {
						at.setDirection(4);
						at.setArrowPosition(new Point(xy[0] + view.getWidth()
								/ 2, xy[1]));
					} else if (fields[2].equals("left")) {
						at.setDirection(1);
						at.setArrowPosition(new Point(xy[0], xy[1]
								+ view.getHeight() / 2));
					} else if (fields[2].equals("right")) {
						at.setDirection(3);
						at.setArrowPosition(new Point(xy[0] + view.getWidth(),
								xy[1] + view.getHeight() / 2));
					} else {
						at.setDirection(0);
						at.setArrowPosition(new Point(xy[0], xy[1]));
					}
					if (fields.length > 3) {
						// The optional fourth field is a length in dp, converted to pixels;
						// without it the ArrowText keeps its own default.
						at.setArrowLength(Utils.dip2px(Integer
								.parseInt(fields[3])));
					}
					arrowTexts[j] = at;
				}
				arrowTextSteps.add(arrowTexts);
			}
			return arrowTextSteps;
		} else {
			return arrowTextSteps;
		}
	}

	public void playArrowTextSteps(final List<ArrowText[]> steps,
			final ViewGroup root) {
		// An overlay already in the layout is reused; otherwise one is inflated and added to root,
		// filling it in both directions.
		ArrowTextView arrowTextView = (ArrowTextView) findViewById(R.id.arrow_text);
		if (arrowTextView == null) {
			arrowTextView = (ArrowTextView) LayoutInflater.from(this).inflate(
					R.layout.layout_arrow_text, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -1);
			root.addView(arrowTextView, params);
		}
		final ArrowTextView finalArrowTextView = arrowTextView;
		arrowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the index of the step on screen; each tap shows the next step, and
				// a tap past the last step removes the overlay.
				int idx = (Integer) v.getTag();
				idx++;
				if (idx < steps.size()) {
					ArrowText[] step = steps.get(idx);
					finalArrowTextView.getArrowTexts().clear();
					for (ArrowText at : step) {
						finalArrowTextView.addArrowText(at);
					}
					finalArrowTextView.setTag(idx);
					finalArrowTextView.invalidate();
				} else {
					root.removeView(finalArrowTextView);
				}
			}
		});
		// The first step is shown at once, so steps must not be empty; get(0) throws on an empty
		// list.
		ArrowText[] step = steps.get(0);
		arrowTextView.getArrowTexts().clear();
		for (ArrowText at : step) {
			arrowTextView.addArrowText(at);
		}
		arrowTextView.setTag(0);
		arrowTextView.invalidate();
	}
}
