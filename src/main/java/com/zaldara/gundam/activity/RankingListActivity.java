/*
 * Shows a production's leaderboard in two tabs, a fastest-first ranking and a cumulative score
 * ranking, each fetched page by page through RankingListBusiness with this activity as the
 * listener. Each tab keeps its own row list, page counter, done flag and my-rank value, and the
 * single adapter is refilled from whichever list is shown. reload() or scrolling near the end
 * sends a request, and the matching callback splits the returned users into two podium rows plus
 * rows of three, then rebinds the adapter only if that tab is still visible. The adapter chooses
 * one of three layouts by row position and renders missing users as vacant slots.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.RankingListBusiness;
import com.zaldara.gundam.business.interfaces.IRankingListListener;
import com.zaldara.gundam.domain.RankingList;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserRanking;
import com.zaldara.gundam.request.RankingListRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.LikeRateTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends BaseActivity implements IRankingListListener {

	/**
	 * Intent extras read in initMyData; a missing id falls back to 0 and a missing name to null,
	 * which the header then prints as text.
	 */
	public static String INTENT_KEY_PRODUCTION_ID = "productionId";
	public static String INTENT_KEY_PRODUCTION_NAME = "productionName";
	/**
	 * The rank type doubles as the index into tabs in SwitchClickListener, so the values must stay
	 * 0 and 1.
	 */
	public static final int RANK_TYPE_0 = 0;
	public static final int RANK_TYPE_1 = 1;

	/**
	 * Users per list row; the split logic in both callbacks and the rank numbering in getView
	 * assume three.
	 */
	private final int lineNum = 3;
	/**
	 * Caps each leaderboard at maxPage * pageSize = 3 * 33 = 99 entries, since totalCount is
	 * clamped to this before the done check.
	 */
	private final int maxPage = 3;
	/**
	 * 33 is a multiple of three, so every page after the first fills whole rows and rank numbers
	 * stay aligned with row positions.
	 */
	private final int pageSize = lineNum * 11;
	private int currentPage = 0;
	private RankingListAdapter adapter;
	private PullToRefreshListView refreshListView;
	private TextView[] tabs;
	private RelativeLayout tabNew, tabTotal;
	private TextView myRank;
	private TextView header;
	/**
	 * Rows for the first tab; index 0 and 1 are the podium rows, created empty so the podium shows
	 * vacant slots until data arrives.
	 */
	private List<RankingLine> users;
	private List<RankingLine> totalUsers;
	private int currentPageTotal = 0;
	/**
	 * Set once the next page would start at or beyond the clamped total; stops both
	 * scroll-triggered and direct requests for this tab.
	 */
	private boolean done = false;
	private boolean doneTotal = false;
	private long productionId;
	private String productionName;
	private ProgressBar loadingBar;
	/**
	 * Shared by both tabs and set only by the scroll listener, so at most one scroll-triggered
	 * page request is pending at a time.
	 */
	private boolean isLoading=false;
	/**
	 * Stays false until the first response, so scrolling cannot fire a second request while the
	 * initial load is still pending.
	 */
	private boolean isDataLoaded=false;
	private boolean isDataLoadedTotal=false;
	private int rankType=RANK_TYPE_0;
	/**
	 * Last rank reported for the current user on each tab; 0 means none within 1 to 99, which
	 * hides the my-rank label.
	 */
	private int newMyTop = 0;
	private int totalMyTop = 0;
	/**
	 * Becomes true after the tab's first response, after which reload() reuses the cached rows
	 * instead of fetching again.
	 */
	private boolean isReloading = false;
	private boolean isReloadingTotal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyself();
		// Loads the first tab, because rankType starts as RANK_TYPE_0.
		reload();
	}

	protected void initMyself() {
		initMyData();
		initMyView();
	}

	protected void initMyData() {
		Intent intent = this.getIntent();
		productionId = intent.getLongExtra(INTENT_KEY_PRODUCTION_ID,0);
		productionName = intent.getStringExtra(INTENT_KEY_PRODUCTION_NAME);
		// The two leading empty lines are the podium rows that the first page fills in place
		// rather than appending.
		users = new ArrayList<RankingLine>();
		users.add(new RankingLine());
		users.add(new RankingLine());
		// Resource ids of 0 are unused because getView inflates its own layouts.
		adapter = new RankingListAdapter(this, 0, 0);
		totalUsers = new ArrayList<RankingLine>();
		totalUsers.add(new RankingLine());
		totalUsers.add(new RankingLine());
	}

	protected void initMyView() {
		setContentView(R.layout.activity_ranking_list);
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.ranking_list);
		refreshListView.setAdapter(adapter);
		ListView listView = refreshListView.getRefreshableView();

		// The title sits in a list header, so it scrolls with the rows and is updated by
		// SwitchClickListener when tabs change.
		header = new TextView(this);
		header.setText(String.format("%s\n首达最速排行榜", productionName));
		header.setTextSize(24);
		header.setTextColor(this.getResources().getColor(
				R.color.font_color_default));
		header.setGravity(Gravity.CENTER);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(80));
		header.setLayoutParams(layoutParams);
		listView.addHeaderView(header);

		myRank = (TextView) this.findViewById(R.id.ranking_my_rank);
		loadingBar = (ProgressBar) this.findViewById(R.id.loading_bar);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requests the next page when fewer than three items remain below the last visible
				// one; for example, with 14 total items, 9 first visible and 3 visible, 14 - 9 - 3
				// = 2 triggers a load.
				if (rankType==RANK_TYPE_0) {
					if (isDataLoaded && !isLoading && !done
							&& totalItemCount - firstVisibleItem
									- visibleItemCount < 3) {
						isLoading = true;
						getRankingList();
					}
				} else if (rankType==RANK_TYPE_1) {
					if (isDataLoadedTotal && !isLoading && !doneTotal
							&& totalItemCount - firstVisibleItem
									- visibleItemCount < 3) {
						isLoading = true;
						getTotalRankingList();
					}
				}

			}
		});

		tabs = new TextView[2];
		tabs[0] = (TextView) this.findViewById(R.id.tab_new_bg);
		tabs[1] = (TextView) this.findViewById(R.id.tab_total_bg);
		tabNew = (RelativeLayout) this.findViewById(R.id.tab_new);
		tabTotal = (RelativeLayout) this.findViewById(R.id.tab_total);
		// The argument is the rank type the tab selects.
		tabNew.setOnClickListener(new SwitchClickListener(0));
		tabTotal.setOnClickListener(new SwitchClickListener(1));

	}

	public void reload() {
		// Clearing first means the list shows only the podium-free empty state or the cached rows,
		// never rows from the other tab.
		adapter.clear();
		if (rankType==RANK_TYPE_0) {
			if (!isReloading) {
				loadingBar.setVisibility(View.VISIBLE);
				// The request is posted to the main thread's queue 50 ms later instead of being
				// sent inline.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getRankingList();
					}
				}, 50);

			} else {
				// The tab already has data, so its cached rows are rebound without another
				// request.
				adapter.addAll(users);
				adapter.notifyDataSetChanged();
			}
		} else if (rankType==RANK_TYPE_1) {
			if (!isReloadingTotal) {
				loadingBar.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getTotalRankingList();
					}
				}, 50);

			} else {
				adapter.addAll(totalUsers);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Sends the page at currentPage; the page counter only advances in onGetRankingList, so a
	 * failed response retries the same page next time.
	 */
	public void getRankingList() {
		try {
			if (!done) {
				RankingListRequest request = new RankingListRequest();
				request.setPage(currentPage);
				request.setProductionId(productionId);
				request.setSize(pageSize);
				request.setUserId(CurrentUser.getUserId());
				RankingListBusiness.getRankingList(this, request);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "网络链接错误",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Mirrors getRankingList for the cumulative tab, using its own page counter and done flag.
	 */
	public void getTotalRankingList() {
		try {
			if (!doneTotal) {
				RankingListRequest request = new RankingListRequest();
				request.setPage(currentPageTotal);
				request.setProductionId(productionId);
				request.setSize(pageSize);
				request.setUserId(CurrentUser.getUserId());
				RankingListBusiness.getTotalRankingList(this, request);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "网络链接错误",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	/**
	 * One list row of up to three users; null fields render as vacant slots.
	 */
	public class RankingLine {
		public UserRanking left;
		public UserRanking center;
		public UserRanking right;
	}

	/**
	 * Row-level view holder stored as the row view's tag; only the slots that row's layout
	 * contains are set.
	 */
	public static class RankingLineHolder {
		public UserRankingHolder left;
		public UserRankingHolder center;
		public UserRankingHolder right;
	}

	public static class UserRankingHolder {
		public AvatarImageView avatar;
		public TextView nickName;
		public ImageView rankingIcon;
		public TextView rankingNum;
		public TextView rankingScore;
		public LikeRateTextView likeRate;
		public View rankingForm;
	}

	public class RankingListAdapter extends ArrayAdapter<RankingLine> {

		public RankingListAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public int getViewTypeCount() {
			// Three layouts: the single first-place row, the second-and-third row, and ordinary
			// three-wide rows.
			return 3;
		}

		// row 0 holds the first place, row 1 places two and three, the rest three per row
		@Override
		public int getItemViewType(int position) {
			return position > 1 ? 2 : position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Because view types are per position, a recycled view always has the holder slots
			// this branch fills.
			int type = this.getItemViewType(position);
			final RankingLineHolder holder;
			if (convertView == null) {
				holder = new RankingLineHolder();
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.ranking_list_top1, null);
					View cView = convertView;
					holder.center = initHolder(cView);
					break;
				case 1:
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.ranking_list_top2, null);
					View top2leftView = convertView
							.findViewById(R.id.ranking_left);
					holder.left = initHolder(top2leftView);
					View top2rightView = convertView
							.findViewById(R.id.ranking_right);
					holder.right = initHolder(top2rightView);
					break;
				default:
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.ranking_list_item, null);
					View leftView = convertView.findViewById(R.id.ranking_left);
					holder.left = initHolder(leftView);
					View rightView = convertView
							.findViewById(R.id.ranking_right);
					holder.right = initHolder(rightView);
					View centerView = convertView
							.findViewById(R.id.ranking_center);
					holder.center = initHolder(centerView);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (RankingLineHolder) convertView.getTag();
			}
			RankingLine line = this.getItem(position);
			if (type == 0) {
				fillUser(holder.center, line.center, 1);
			} else if (type == 1) {
				fillUser(holder.left, line.left, 2);
				fillUser(holder.right, line.right, 3);
			} else {
				// Row 2 starts at rank 4: for position 2, (2 - 1) * 3 + 1 = 4, giving 4, 5 and 6;
				// position 3 gives 7, 8 and 9.
				int num = (position - 1) * 3 + 1;
				fillUser(holder.left, line.left, num);
				fillUser(holder.center, line.center, num + 1);
				fillUser(holder.right, line.right, num + 2);
			}
			return convertView;

		}

		private UserRankingHolder initHolder(View rootView) {
			final UserRankingHolder holder = new UserRankingHolder();
			holder.avatar = (AvatarImageView) rootView.findViewById(R.id.avatar);
			holder.nickName = (TextView) rootView.findViewById(R.id.nick_name);
			holder.rankingNum = (TextView) rootView
					.findViewById(R.id.ranking_num);
			holder.rankingScore = (TextView) rootView
					.findViewById(R.id.ranking_score);
			holder.rankingIcon = (ImageView) rootView
					.findViewById(R.id.ranking_icon);
			holder.rankingForm = rootView.findViewById(R.id.ranking_form);
			holder.likeRate = (LikeRateTextView) rootView
					.findViewById(R.id.like_rate);
			// Each user slot opens that user's detail page; the id comes from the avatar tag,
			// which fillUser sets to null for vacant slots so the click does nothing.
			final Activity activity = RankingListActivity.this;
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Long userId = (Long) holder.avatar.getTag();
					if (userId != null) {
						StartActivityManager.startUserDetailActivity(activity,
								userId);

					}
				}
			});
			return holder;
		}

		private void fillUser(UserRankingHolder holder, UserRanking ur, int num) {
			if (ur != null) {
				User user = ur.getUser();
				holder.avatar.setOnlyAvatar(false);
				holder.avatar.setRank(Utils.rankOfLevel(user.getLevel()));
				holder.avatar.setStar(Utils.starOfLevel(user.getLevel()));
				holder.avatar.setAvatarImageByIconKey(user.getUserIcon());
				// The user id is stored on the avatar so the click listener from initHolder can
				// read it later.
				holder.avatar.setTag(user.getUserId());
				holder.avatar.invalidate();
				holder.nickName.setText(user.getNickName());
				holder.rankingNum.setText(num + "");
				// The fastest-first tab shows rounds taken plus score on two lines; the cumulative
				// tab shows only the score.
				if (rankType==RANK_TYPE_0) {
					holder.rankingScore.setText("历时:" + ur.getFirstTime()
							+ "轮\n得分:" + ur.getScore());
				} else {
					holder.rankingScore.setText("得分:" + ur.getScore());
				}
				holder.likeRate.setLikeRate(user.getLikeRate());
				// Only podium layouts receive num of 3 or less, so ordinary rows never have their
				// number hidden here.
				if (num <= 3) {
					holder.rankingNum.setVisibility(View.GONE);
					holder.rankingIcon.setVisibility(View.VISIBLE);
					switch (num) {
					case 1:
						holder.rankingIcon
								.setImageResource(R.drawable.icon_ranking_list_top1);
						break;
					case 2:
						holder.rankingIcon
								.setImageResource(R.drawable.icon_ranking_list_top2);
						break;
					case 3:
						holder.rankingIcon
								.setImageResource(R.drawable.icon_ranking_list_top3);
						break;
					}
				}
				// Undoes the INVISIBLE state a vacant slot leaves behind when a recycled view now
				// holds a real user.
				if (holder.rankingForm.getVisibility() == View.INVISIBLE) {
					holder.rankingForm.setVisibility(View.VISIBLE);
					holder.likeRate.setVisibility(View.VISIBLE);
				}

			} else {
				holder.avatar.setOnlyAvatar(true);
				holder.avatar.setImageResource(R.drawable.avatar_default);
				holder.avatar.setTag(null);
				holder.nickName.setText("虚位以待");
				holder.rankingNum.setText("");
				holder.rankingScore.setText("");
				if (rankType==RANK_TYPE_0) {
					// Two-line spacing keeps a vacant slot the same height as a filled one on the
					// fastest-first tab.
					holder.rankingScore.setText("\n");
				}
				// INVISIBLE rather than GONE keeps the slot's layout size.
				holder.rankingForm.setVisibility(View.INVISIBLE);
				holder.likeRate.setVisibility(View.INVISIBLE);
			}

		}
	}

	class SwitchClickListener implements View.OnClickListener {
		private int tempType;

		public SwitchClickListener(int tempType) {
			this.tempType = tempType;
		}

		@Override
		public void onClick(View v) {
			// Resets the old tab's background before rankType changes, since rankType is the index
			// of the currently highlighted tab.
			tabs[rankType].setBackgroundResource(R.color.bg_color_1);
			tabs[tempType].setBackgroundResource(R.color.action_bar_color);
			rankType = tempType;
			String text="";
			if (rankType==RANK_TYPE_0) {
				text= String.format("%s\n首达最速排行榜", productionName);
				// Restores the cached rank for the chosen tab without a request.
				if (newMyTop>0) {
					myRank.setText(String.format("我的排名：%d", newMyTop));
					myRank.setVisibility(View.VISIBLE);
				} else {
					myRank.setVisibility(View.GONE);
				}
			} else {
				text= String.format("%s\n累计积分排行榜", productionName);
				if (totalMyTop>0) {
					myRank.setText(String.format("我的排名：%d", totalMyTop));
					myRank.setVisibility(View.VISIBLE);
				} else {
					myRank.setVisibility(View.GONE);
				}
			}
			header.setText(text);
			reload();
		}
	}

	@Override
	public void onGetRankingList(BusinessResult result, RankingList topList) {
		isLoading = false;
		isDataLoaded = true;
		if (result.isSuccess()) {
			if (topList != null) {
				currentPage++;
				// Clamps the server total to 99; for example, a total of 250 becomes 99, so done
				// is set after the third page because 3 * 33 = 99 >= 99.
				int totalCount = topList.getTotalCount() > maxPage * pageSize ? maxPage
						* pageSize
						: topList.getTotalCount();
				if (currentPage * pageSize >= totalCount) {
					done = true;
				}
				List<UserRanking> list = topList.getTopList();
				if (list.size() > 0) {
					// Rows needed for this page, rounded up: 33 users give 11 rows, 34 would give
					// 12.
					int times = list.size() / lineNum;
					if (list.size()%lineNum>0) {
						times++;
					}
					// the first page fills the two podium rows first
					if (currentPage - 1 == 0) {
						int s = list.size();
						if (s > 0) {
							// Each remove takes the next-ranked user off the front, so after the
							// podium the list starts at rank 4.
							this.users.get(0).center = list.remove(0);
						}
						if (s > 1) {
							this.users.get(1).left = list.remove(0);
						}
						if (s > 2) {
							this.users.get(1).right = list.remove(0);
						}
						// Up to three users went to the podium, which is one row fewer; for
						// example, 33 users give 11 - 1 = 10 rows for the remaining 30.
						times--;
						// Only ranks 1 to 99 are shown; anything else hides the label.
						if (topList.getMyRank() > 0
								&& topList.getMyRank() < 100) {
							newMyTop = topList.getMyRank();
							// The label is updated only if this tab is visible; otherwise the
							// value waits in newMyTop for the tab switch.
							if (rankType==RANK_TYPE_0) {
								myRank.setText(String.format("我的排名：%d",
										topList.getMyRank()));
								myRank.setVisibility(View.VISIBLE);
							}
						} else {
							newMyTop = 0;
							if (rankType==RANK_TYPE_0) {
								myRank.setVisibility(View.GONE);
							}
						}
					}					
					for (int i = 0; i < times; i++) {
						RankingLine line = new RankingLine();
						// The size is read before removing, so a short final row keeps only the
						// users left; for example, one remaining user fills only left.
						int s = list.size();
						if (s > 0) {
							line.left = list.remove(0);
						}
						if (s > 1) {
							line.center = list.remove(0);
						}
						if (s > 2) {
							line.right = list.remove(0);
						}
						users.add(line);
					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), result.getFullMessage(),
					Toast.LENGTH_LONG).show();
		}
		// The first response marks the tab as loaded so later reload() calls use the cache.
		if (!isReloading) {
			isReloading = true;
			refreshListView.onRefreshComplete();
		} else {
			refreshListView.onRefreshComplete();
		}

		// A response arriving after the user switched tabs only updates the cached list, not the
		// visible adapter.
		if (rankType==RANK_TYPE_0) {
			adapter.clear();
			adapter.addAll(users);
			adapter.notifyDataSetChanged();
		}
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Same flow as onGetRankingList for the cumulative tab, writing totalUsers, currentPageTotal,
	 * doneTotal and totalMyTop instead.
	 */
	@Override
	public void onGetToltalRankingList(BusinessResult result,
			RankingList topList) {
		isLoading = false;
		isDataLoadedTotal=true;
		if (result.isSuccess()) {
			if (topList != null) {
				currentPageTotal++;
				int totalCount = topList.getTotalCount() > maxPage * pageSize ? maxPage
						* pageSize
						: topList.getTotalCount();
				if (currentPageTotal * pageSize >= totalCount) {
					doneTotal = true;
				}
				List<UserRanking> list = topList.getTopList();
				if (list.size() > 0) {
					int times = list.size() / lineNum;
					if (list.size()%lineNum>0) {
						times++;
					}
					if (currentPageTotal - 1 == 0) {
						int s = list.size();
						if (s > 0) {
							this.totalUsers.get(0).center = list.remove(0);
						}
						if (s > 1) {
							this.totalUsers.get(1).left = list.remove(0);
						}
						if (s > 2) {
							this.totalUsers.get(1).right = list.remove(0);
						}
						times--;
						if (topList.getMyRank() > 0
								&& topList.getMyRank() < 100) {
							totalMyTop = topList.getMyRank();
							if (rankType==RANK_TYPE_1) {
								myRank.setText(String.format("我的排名：%d",
										topList.getMyRank()));
								myRank.setVisibility(View.VISIBLE);
							}
						} else {
							totalMyTop = 0;
							if (rankType==RANK_TYPE_1) {
								myRank.setVisibility(View.GONE);
							}
						}
					}					
					for (int i = 0; i < times; i++) {
						RankingLine line = new RankingLine();
						int s = list.size();
						if (s > 0) {
							line.left = list.remove(0);
						}
						if (s > 1) {
							line.center = list.remove(0);
						}
						if (s > 2) {
							line.right = list.remove(0);
						}
						totalUsers.add(line);
					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), result.getFullMessage(),
					Toast.LENGTH_LONG).show();
		}
		if (!isReloadingTotal) {
			isReloadingTotal = true;
			refreshListView.onRefreshComplete();
		} else {
			refreshListView.onRefreshComplete();
		}
		

		// Rebinds only when the cumulative tab is visible, so a late response cannot replace the
		// other tab's rows.
		if (rankType==RANK_TYPE_1) {
			adapter.clear();
			adapter.addAll(totalUsers);
			adapter.notifyDataSetChanged();
		}
		loadingBar.setVisibility(View.GONE);
	}
}
