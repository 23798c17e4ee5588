/*
 * Shows one user's profile page and lets the viewer act on it. onCreate runs three steps in order:
 * read the target id from the launching Intent, bind the views and draw whatever user is already
 * cached in EntityMap, then request the full detail. The detail arrives through the
 * IGetUserDetailListener callback, which redraws the page. Follow, unfollow and blacklist requests
 * are answered through the IFollowingListener callbacks, which reconcile the User's flags and the
 * relation button. On the viewer's own profile, tapping the avatar starts a pick-then-crop flow
 * through two request codes that ends in an avatar upload.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.RelationshipBusiness;
import com.zaldara.gundam.business.interfaces.IFollowingListener;
import com.zaldara.gundam.business.interfaces.IGetUserDetailListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserDetail;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.enums.SexEnum;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetUserRequest;
import com.zaldara.gundam.share.ShareFactory;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.CreatedUtil;
import com.zaldara.gundam.util.DateUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.InterestGraphView;
import com.zaldara.gundam.view.LikeRateView;
import com.zaldara.gundam.view.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserDetailActivity extends BaseActivity implements
        IGetUserDetailListener, IFollowingListener {

    /**
     * Id of the profile being shown, read from the "UserId" extra. It stays null when the extra is
     * missing, because initData treats -1 as absent. Every click handler, the menu and the detail
     * request read it.
     */
    private Long homeUserId;

    private TextView postCount;

    /**
     * Scrolled back to the top before the share sheet opens.
     */
    private ScrollView scrollLayout;

    private AvatarImageView avatar;

    private TextView nickName;

    private TextView sign;

    private ImageView sexView;

    private TextView dimensionCount;

    private LikeRateView likeRate;

    private TextView cartoondayView;

    private TextView emptyDimension;

    private TextView emptyProduct;

    private TextView moreDimension;

    private TextView watchPoint;

    private InterestGraphView interestGraphView;

    private TextView postText;

    private TextView otherTags;

    private ImageView postImage;

    private TextView emptyPost;

    private TextView postCreated;

    private TextView strength;

    private TextView level;

    private TextView constellation;

    private TextView masterCount;

    private RelativeLayout masterCountLayout;

    private TextView questionCount;

    private RelativeLayout questionCountLayout;

    private TextView followersCount;

    private RelativeLayout followersCountLayout;

    private TextView followingCount;

    private RelativeLayout followingCountLayout;

    private LinearLayout dimensionCountLayout;

    private LinearLayout productionLayout;

    private LinearLayout postCountLayout;

    /**
     * Bar holding the message and relation buttons. reloadFollowing hides it on the viewer's own
     * profile.
     */
    private LinearLayout actionBt;

    private TextView sendMessage;

    /**
     * One button with three roles, picked by the cached User's flags: unblacklist, follow or
     * unfollow. Its text is kept in sync by reloadFollowing and the blacklist callbacks.
     */
    private TextView relation;

    private LinearLayout postLayout;

    private LinearLayout userProductionLayout;

    private LinearLayout userProductionCardLayout;

    private LinearLayout userPostLayout;

    private LinearLayout userDimensonLayout;

    private LinearLayout joinDimensionListLayout;

    private LinearLayout userProductListLayout;

    /**
     * Progress dialog for the avatar upload. It is created once and shown again on later uploads,
     * and every upload outcome cancels it.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView reads homeUserId, which initData sets, and
        // getUserDetail sends that id, so the request goes out only after the views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initData();
        initView();
        getUserDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Calls equals on homeUserId, so an id must have been supplied. The viewer's own profile
        // gets "Share" and "Edit" items; anyone else's gets a single "More" item.
        if (homeUserId.equals(CurrentUser.getUserId())) {
            MenuItem shareItem = menu.add(0, 0, 0, "分享");
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Resets the scroll position before ShareFactory builds an image share from
                    // this activity.
                    scrollLayout.scrollTo(0, 0);
                    ShareFactory.openShareByImage(UserDetailActivity.this);
                    return true;
                }
            });
            // Both own-profile items use item id 0. They are told apart only by their own click
            // listeners, not by id.
            MenuItem EditActivity = menu.add(0, 0, 0, "编辑");
            EditActivity.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            EditActivity.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    StartActivityManager.startEditUserInfoActivity(UserDetailActivity.this, homeUserId);
                    return true;
                }
            });
        } else {
            // "More" opens a list with one entry, "Add to blacklist". That entry leads to a
            // confirmation dialog.
            MenuItem more = menu.add(0, 0, 0, "更多");
            more.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            more.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String[] items = {
                        "加入黑名单"
                    };
                    new AlertDialog.Builder(UserDetailActivity.this).setTitle("").setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The confirmation warns that the mutual follow will be
                                    // removed and the other user can no longer follow, comment on,
                                    // message or notify the viewer. Only the positive button sends
                                    // the request.
                                    new AlertDialog.Builder(UserDetailActivity.this).setTitle("").setMessage("你们将自动解除关注关系，他不能再关注你或给你发评论、私信、联系人通知").setPositiveButton("加入黑名单", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The target is looked up in the cache at click time.
                                            // The result comes back through onBlackSomeOne, which
                                            // flips the flag and the button text.
                                            User homeUser = EntityMap.getUser(homeUserId);
                                            try {
                                                RelationshipBusiness.blackSomeOne(UserDetailActivity.this, CurrentUser.getUserId(), homeUser);
                                            } catch (Exception e) {
                                                Log.e("activityLog", "添加黑名单发生异常", e);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).show();
                                    break;
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }
        return true;
    }

    private void initData() {
        // -1 serves as the "not supplied" default. Only a real id is copied into homeUserId, so a
        // missing extra leaves the field null rather than -1.
        long tmp = getIntent().getLongExtra("UserId", -1L);
        if (tmp != -1) {
            homeUserId = tmp;
        }

    }

    private void initView() {
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        avatar = (AvatarImageView) findViewById(R.id.avatar);
        // The avatar opens the photo picker only on the viewer's own profile. On anyone else's
        // profile the tap does nothing. The picked image comes back in onActivityResult under
        // request code 1.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentUser.getUserId().equals(homeUserId)) {
                    StartActivityManager.startAlubmActivityForResult(
                            UserDetailActivity.this, 2, 1, 1);
                }
            }
        });
        nickName = (TextView) findViewById(R.id.nick_name);
        sign = (TextView) findViewById(R.id.sign);
        likeRate = (LikeRateView) findViewById(R.id.like_rate);
        cartoondayView = (TextView) findViewById(R.id.cartoonday);
        sexView = (ImageView) findViewById(R.id.sex);
        postCount = (TextView) findViewById(R.id.post_count);
        dimensionCount = (TextView) findViewById(R.id.dimension_count);
        emptyDimension = (TextView) findViewById(R.id.empty_dimension);
        emptyProduct = (TextView) findViewById(R.id.empty_product);
        moreDimension = (TextView) findViewById(R.id.more_dimension);
        watchPoint = (TextView) findViewById(R.id.watch_point);
        joinDimensionListLayout = (LinearLayout) findViewById(R.id.join_dimension_list_layout);
        userProductListLayout = (LinearLayout) findViewById(R.id.user_product_list_layout);
        interestGraphView = (InterestGraphView) findViewById(R.id.interest_graph);
        constellation = (TextView) findViewById(R.id.constellation);
        level = (TextView) findViewById(R.id.level);
        strength = (TextView) findViewById(R.id.strength);
        otherTags = (TextView) findViewById(R.id.other_tags);
        postLayout = (LinearLayout) findViewById(R.id.post_layout);
        postImage = (ImageView) findViewById(R.id.post_image);
        postText = (TextView) findViewById(R.id.post_text);
        emptyPost = (TextView) findViewById(R.id.empty_post);
        userPostLayout = (LinearLayout) findViewById(R.id.user_post_layout);
        postCreated = (TextView) findViewById(R.id.post_created);
        userDimensonLayout = (LinearLayout) findViewById(R.id.user_dimension_layout);
        masterCount = (TextView) findViewById(R.id.master_count);
        masterCountLayout = (RelativeLayout) findViewById(R.id.master_count_layout);
        // The count rows below each open a list screen for homeUserId. They work before the detail
        // request has returned, because only the id is needed.
        masterCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startUserMasterProductionActivity(UserDetailActivity.this, homeUserId);
            }
        });
        questionCount = (TextView) findViewById(R.id.question_count);
        questionCountLayout = (RelativeLayout) findViewById(R.id.question_count_layout);
        questionCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startUserQuestionActivity(UserDetailActivity.this, homeUserId);
            }
        });
        productionLayout = (LinearLayout) findViewById(R.id.production_layout);
        userProductionLayout = (LinearLayout) findViewById(R.id.user_production_layout);
        userProductionCardLayout = (LinearLayout) findViewById(R.id.user_production_card_layout);
        userProductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startUserProductionActivity(UserDetailActivity.this, homeUserId);
            }
        });
        followersCount = (TextView) findViewById(R.id.followers_count);
        followersCountLayout = (RelativeLayout) findViewById(R.id.followers_count_layout);
        followersCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startFollowersActivity(UserDetailActivity.this, homeUserId);
            }
        });
        followingCount = (TextView) findViewById(R.id.following_count);
        followingCountLayout = (RelativeLayout) findViewById(R.id.following_count_layout);
        followingCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startFollowingActivity(UserDetailActivity.this, homeUserId);
            }
        });
        dimensionCountLayout = (LinearLayout) findViewById(R.id.dimension_count_layout);
        dimensionCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startUserDimensionActivity(UserDetailActivity.this, homeUserId);
            }
        });
        postCountLayout = (LinearLayout) findViewById(R.id.post_count_layout);
        postCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startUserPostActivity(UserDetailActivity.this, homeUserId);
            }
        });
        sendMessage = (TextView) findViewById(R.id.send_message);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startAddMessageActivity(UserDetailActivity.this, homeUserId);
            }
        });
        relation = (TextView) findViewById(R.id.relation);
        relation.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Reads the cached User when tapped, so the action follows the latest flags,
                // including those already flipped by earlier taps or callbacks. A blacklisted user
                // can only be unblacklisted from here; following and unfollowing need them off the
                // blacklist first.
                final User homeUser = EntityMap.getUser(homeUserId);
                try {
                    boolean isBlackHe = homeUser.isBlackHe();
                    if (isBlackHe) {
                        try {
                            RelationshipBusiness.unBlackSomeOne(UserDetailActivity.this, CurrentUser.getUserId(), homeUser);
                        } catch (Exception e) {
                            Log.e("activityLog", "解除黑名单发生异常", e);
                        }
                    } else {
                        // followHe may be null when the relation is not yet known. Null is treated
                        // as "not following", so a tap then sends a follow request.
                        Boolean followHe = homeUser.getFollowHe();
                        final User user = CurrentUser.getCurrentUser();
                        if (followHe != null && followHe) {
                            // The follow flag is flipped before the request is sent.
                            // unfollowSomeone puts it back to true if unfollowing fails.
                            homeUser.setFollowHe(false);
                            RelationshipBusiness.unFollowingSomeOne(UserDetailActivity.this, user.getUserId(), homeUser);
                        } else {
                            // Set to true before the follow request, the same optimistic pattern
                            // as unfollowing. onFollowingSomeOne puts it back to false if the
                            // request fails.
                            homeUser.setFollowHe(true);
                            RelationshipBusiness.followingSomeOne(UserDetailActivity.this, user.getUserId(), homeUser);
                            // Records an analytics event for the follow with a "from" value naming
                            // the user profile page as its source. It is sent right after the
                            // request, before the outcome is known.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("from", "用户个人信息页面");
                            MobclickAgent.onEvent(N13Application.getContext(), "followingSomeOne", map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("activityLog", "关注/取消关注发生异常", e);
                }
            }
        });
        actionBt = (LinearLayout) findViewById(R.id.action_bt);
        // Draws the cached copy at once if there is one, so the page is not blank while the detail
        // request is in flight. With no cached user, the layout's defaults stay until the
        // callback.
        User user = EntityMap.getUser(homeUserId);
        if (user != null) {
            reload(user);
        }
    }

    /**
     * 重新加载界面
     */
    private void reload(User user) {
        //加载头像
        avatar.setRank(Utils.rankOfLevel(user.getLevel()));
        // The avatar's rank and star decorations both come from the same numeric level, through
        // Utils.
        avatar.setStar(Utils.starOfLevel(user.getLevel()));
        avatar.setAvatarImageByIconKey(user.getUserIcon());
        avatar.invalidate();

        Date birthday = user.getBirthday();
        // The constellation is derived from the birthday and hidden when there is no birthday.
        if (birthday != null) {
            Calendar time = Calendar.getInstance();
            time.setTime(birthday);
            constellation.setText(DateUtil.date2Constellation(time));
            constellation.setVisibility(View.VISIBLE);
        } else {
            constellation.setVisibility(View.GONE);
        }

        Date cartoonday = user.getCartoonday();
        if (cartoonday != null) {
            // Whole years between the cartoon date and now, shown after the label "漫龄". For
            // example, a difference of 3 years reads "漫龄3".
            long diffYear = DateUtil.compareDate4Year(cartoonday, new Date());
            cartoondayView.setText(new StringBuilder("漫龄").append(diffYear).toString());
            cartoondayView.setVisibility(View.VISIBLE);
        } else {
            cartoondayView.setVisibility(View.GONE);
        }

        // Updates the relation button and the action bar before the text fields below.
        reloadFollowing(user);
        Integer sex = user.getSex();
        // A null sex or NOT_SET hides the icon. FEMALE shows the female icon, and every other
        // value shows the male icon.
        if (sex != null && SexEnum.NOT_SET.getValue() != sex) {
            if (SexEnum.FEMALE.getValue() == sex) {
                sexView.setImageResource(R.drawable.profile_icon_female);
                sexView.setVisibility(View.VISIBLE);
            } else {
                sexView.setImageResource(R.drawable.profile_icon_male);
                sexView.setVisibility(View.VISIBLE);
            }
        } else {
            sexView.setVisibility(View.GONE);
        }
        nickName.setText(user.getNickName());
        sign.setText(user.getSign());
        // Post and question counts are set unconditionally. The master, follower and following
        // counts below are only set when non-null, so a missing value keeps the text already
        // shown.
        postCount.setText(CountUtil.getCountText(user.getPostsCount()));
        watchPoint.setText(String.valueOf(user.getWatchPoint()));
        UserLevel userLevel = user.getUserLevel();
        if (CheckUtil.isNotNull(userLevel)) {
            // For level 3 with 120 of 200 experience, this reads "Lv3 (120/200)". The whole label
            // is hidden when the user carries no UserLevel.
            level.setText("Lv" + userLevel.getLevel() + " (" + user.getExperience() + "/" + userLevel.getNeedExperience() + ")");
            level.setVisibility(View.VISIBLE);
        } else {
            level.setVisibility(View.GONE);
        }
        Long masterCountValue = user.getMasterCount();
        if (CheckUtil.isNotNull(masterCountValue)) {
            masterCount.setText(CountUtil.getCountText(masterCountValue));
        }
        questionCount.setText(CountUtil.getCountText(user.getQuestionCount()));

        Long followersCountValue = user.getFollowersCount();
        if (CheckUtil.isNotNull(followersCountValue)) {
            followersCount.setText(CountUtil.getCountText(followersCountValue));
        }

        Long followingCountValue = user.getFollowingCount();
        if (CheckUtil.isNotNull(followingCountValue)) {
            followingCount.setText(CountUtil.getCountText(followingCountValue));
        }

        // Five placeholder points with blank labels. Each value is 0 times rate (rate = 2), so all
        // are 0 and the graph draws an empty shape. reload(UserDetail) replaces these only when at
        // least five interest tags exist.
        float max = 0.5F;
        float rate = 1.0F / max;
        List<InterestGraphView.InterestPoint> points = new ArrayList<InterestGraphView.InterestPoint>();
        InterestGraphView.InterestPoint interestPoint1 = new InterestGraphView.InterestPoint(" ", 0F * rate);
        points.add(interestPoint1);
        InterestGraphView.InterestPoint interestPoint2 = new InterestGraphView.InterestPoint(" ", 0F * rate);
        points.add(interestPoint2);
        InterestGraphView.InterestPoint interestPoint3 = new InterestGraphView.InterestPoint(" ", 0F * rate);
        points.add(interestPoint3);
        InterestGraphView.InterestPoint interestPoint4 = new InterestGraphView.InterestPoint(" ", 0F * rate);
        points.add(interestPoint4);
        InterestGraphView.InterestPoint interestPoint5 = new InterestGraphView.InterestPoint(" ", 0F * rate);
        points.add(interestPoint5);
        interestGraphView.setPoints(points);
        interestGraphView.invalidate();

        // A null dimension count shows as "0" instead of "null".
        Long dimensionCountNumber = user.getDimensionsCount() == null ? 0L : user.getDimensionsCount();
        dimensionCount.setText(new StringBuilder().append(dimensionCountNumber).toString());

        likeRate.setLikeRate(user.getLikeRate());
        likeRate.invalidate();
    }

    /**
     * 重新加载界面
     */
    private void reload(final UserDetail userDetail) {
        final User targetUser = userDetail.getUser();
        // The casts require getInterestTags and getMyselfTags to return ArrayList instances, since
        // the like-rate screen is started with these exact lists.
        final ArrayList<InterestTag> targetTags = (ArrayList<InterestTag>) userDetail.getInterestTags();
        final ArrayList<InterestTag> myselfTags = (ArrayList<InterestTag>) userDetail.getMyselfTags();

        likeRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startLikeRateActivity(UserDetailActivity.this, targetUser, targetTags, myselfTags);
            }
        });

        UserStrength userStrength = userDetail.getUserStrength();
        if (CheckUtil.isNotNull(userStrength)) {
            // Shown as "体力" followed by current/max, for example "体力 40/100". It is hidden when
            // the detail has no strength data.
            strength.setText("体力 " + userStrength.getStrength() + "/" + userStrength.getMaxStrength());
            strength.setVisibility(View.VISIBLE);
        } else {
            strength.setVisibility(View.GONE);
        }
        Post post = userDetail.getPost();
        if (post != null) {
            // The time and text come from the user's own post. If it is a repost, the image below
            // comes from the reposted post instead, because post is reassigned after the text is
            // set.
            postCreated.setText(CreatedUtil.getCreatedText(post.getCreated()));
            String postContent = post.getText();
            postText.setText(SpanFactory.decode2Text(postContent));
            if (CheckUtil.isNotNull(post.getRepost())) {
                post = post.getRepost();
            }
            String picUrls = post.getPicUrls();
            if (CheckUtil.isNotNull(picUrls)) {
                // Only the first key of the comma-separated list is shown. For "k1,k2", only k1 is
                // turned into a URL and loaded.
                String[] imageKeys = picUrls.split(",");
                ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKeys[0]), postImage);
            }
            postLayout.setVisibility(View.VISIBLE);
            emptyPost.setVisibility(View.GONE);
        } else {
            postLayout.setVisibility(View.GONE);
            emptyPost.setVisibility(View.VISIBLE);
        }

        // These sections are made visible only once detail data has arrived. The cached-user path
        // in reload(User) never shows them.
        userPostLayout.setVisibility(View.VISIBLE);

        if (CheckUtil.isNotNull(userDetail.getInterestDescription())) {
            TextView idView = (TextView) findViewById(R.id.interset_description);
            idView.setText(userDetail.getInterestDescription());
        }
        List<InterestTag> interestTags = userDetail.getInterestTags();
        List<InterestGraphView.InterestPoint> points = new ArrayList<InterestGraphView.InterestPoint>();
        // The graph needs at least five tags: four named points plus one "其他" ("Other") point
        // built from the rest. With fewer tags, the blank placeholder points from reload(User)
        // stay.
        if (interestTags != null && interestTags.size() >= 5) {
            for (int i = 0; i < 4; i++) {
                InterestTag interestTag = interestTags.get(i);
                // The weight is parsed from its string form into a Double, whatever numeric type
                // getWeight returns.
                Double weight = Double.parseDouble("" + interestTag.getWeight());
                InterestGraphView.InterestPoint interestPoint = new InterestGraphView.InterestPoint(interestTag.getName(),
                        Float.valueOf(String.valueOf(Math.sqrt(Math.sqrt(weight / 100)))));
                points.add(interestPoint);
            }

            Integer otherWeight = 0;
            String orherTagNames = "";
            double otherCount = 0.0D;
            // Sums the weights and collects the names of every tag from index 4 on. Each name is
            // prefixed with a newline, so the list below starts on its own line.
            for (int i = 4; i < interestTags.size(); i++) {
                InterestTag interestTag = interestTags.get(i);
                otherWeight = otherWeight + interestTag.getWeight();
                orherTagNames = orherTagNames + "\n" + interestTag.getName();
                otherCount += 1.0D;
            }

            InterestGraphView.InterestPoint interestPoint = new InterestGraphView.InterestPoint("其他",
                    Float.valueOf(String.valueOf(Math.sqrt(Math.sqrt((double) otherWeight / otherCount / 100D)))));
            // The "Other" point is inserted at index 2, so it is drawn third of the five and tags
            // 3 and 4 move up one slot.
            points.add(2, interestPoint);


            interestGraphView.setPoints(points);
            interestGraphView.invalidate();

            // The list reads "其他包含:" followed by the leftover tag names, one per line.
            otherTags.setText((new StringBuilder("其他包含:")).append(orherTagNames).toString());
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        List<Production> productionList = userDetail.getProductions();
        // getProductions must return a non-null list, since size() is called on it directly. Each
        // production becomes a clickable card added to the horizontal list.
        if (productionList.size() > 0) {
            for (int i = 0; i < productionList.size(); i++) {
                final Production production = productionList.get(i);
                View itemView = inflater.inflate(R.layout.user_detail_product_item, null);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartActivityManager.startProductionDetailActivity(UserDetailActivity.this, production);
                    }
                });
                // -2 is WRAP_CONTENT for both dimensions. Only the margin differs between cards.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                RoundedImageView image = (RoundedImageView) itemView.findViewById(R.id.image_key);
                LinearLayout.LayoutParams imageLayout = (LinearLayout.LayoutParams) image.getLayoutParams();
                // Three cards share the screen width minus 140dp, and each is 1.3 times as tall as
                // it is wide. On a 1080px screen where dip2px(140) is 420: (1080 − 420) / 3 = 220
                // wide, 286 tall.
                imageLayout.width = (N13Application.screenWidth - Utils.dip2px(140)) / 3;
                imageLayout.height = (int) (imageLayout.width * 1.3);

                // Every card except the first gets a 10dp left gap, so there is no gap before the
                // first card.
                if (i != 0) {
                    layoutParams.leftMargin = Utils.dip2px(10);
                }
                TextView name = (TextView) itemView.findViewById(R.id.name);
                name.setText(production.getName());
                TextView watchPoint = (TextView) itemView.findViewById(R.id.watch_point);
                // Shows the two weights as "(getWeight/weight)", for example "(5/20)".
                watchPoint.setText(new StringBuilder("(").append(production.getGetWeight()).append("/").append(production.getWeight()).append(")").toString());
                // The view is added before its image loads. The image loader fills the
                // already-attached RoundedImageView later, and a card with no image key keeps its
                // layout default.
                userProductListLayout.addView(itemView, layoutParams);
                String imageKey = production.getImageKey();
                if (CheckUtil.isNotNull(imageKey)) {
                    ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), image);
                }
            }
            emptyProduct.setVisibility(View.GONE);
            productionLayout.setVisibility(View.VISIBLE);
        } else {
            productionLayout.setVisibility(View.GONE);
            emptyProduct.setVisibility(View.VISIBLE);
        }

        userProductionLayout.setVisibility(View.VISIBLE);
        userProductionCardLayout.setVisibility(View.VISIBLE);

        View itemView;
        TextView textView;
        ImageView iconView;

        List<Dimension> dimensionList = userDetail.getDimensions();
        // getDimensions must also be non-null. Joined dimensions stack vertically, and all but the
        // first get a 10dp top margin.
        if (dimensionList.size() > 0) {
            for (int i = 0; i < dimensionList.size(); i++) {

                Dimension dimension = dimensionList.get(i);
                itemView = inflater.inflate(R.layout.user_detail_dimension_item, null);

                iconView = (ImageView) itemView.findViewById(R.id.dimension_icon);
                // The icon is set through Utils using the dimension's icon value; the last
                // argument passes 0.
                Utils.setDimensionIcon(iconView, dimension.getIcon(), 0);

                textView = (TextView) itemView.findViewById(R.id.name);
                textView.setText(dimension.getName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                if (i != 0) {
                    layoutParams.topMargin = Utils.dip2px(10);
                }
                joinDimensionListLayout.addView(itemView, layoutParams);
            }
            // With at least one dimension, the list and the "more" link show and the empty notice
            // hides; with none, the reverse.
            joinDimensionListLayout.setVisibility(View.VISIBLE);
            moreDimension.setVisibility(View.VISIBLE);
            emptyDimension.setVisibility(View.GONE);
        } else {
            joinDimensionListLayout.setVisibility(View.GONE);
            moreDimension.setVisibility(View.GONE);
            emptyDimension.setVisibility(View.VISIBLE);
        }
        userDimensonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 接口调用加载详情
     */
    public void getUserDetail() {
        try {
            GetUserRequest request = new GetUserRequest();
            // Both ids are sent as strings by concatenation, so a null id becomes the text "null".
            // The response is handled in onGetUserDetailListener, because this activity is passed
            // as the listener.
            request.setUserId(CurrentUser.getUserId() + "");
            request.setTargetUserId(homeUserId + "");
            AccountBusiness.getUserDetail(this, request);
        } catch (Exception e) {
            // An exception here is only logged. The page keeps showing whatever the cached user
            // provided.
            Log.e("activityLog", "获取用户信息发生异常", e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen returns to the foreground. It redraws the
        // avatar, constellation, cartoon age, sign and question count from the cached user, so
        // cache changes made while away show up. The other fields are only refreshed by the detail
        // callback.
        User user = EntityMap.getUser(homeUserId);
        if (user != null) {
            avatar.setRank(Utils.rankOfLevel(user.getLevel()));
            avatar.setStar(Utils.starOfLevel(user.getLevel()));
            avatar.setAvatarImageByIconKey(user.getUserIcon());
            avatar.invalidate();

            Date birthday = user.getBirthday();
            if (birthday != null) {
                Calendar time = Calendar.getInstance();
                time.setTime(birthday);
                constellation.setText(DateUtil.date2Constellation(time));
                constellation.setVisibility(View.VISIBLE);
            } else {
                constellation.setVisibility(View.GONE);
            }

            Date cartoonday = user.getCartoonday();
            if (cartoonday != null) {
                long diffYear = DateUtil.compareDate4Year(cartoonday, new Date());
                cartoondayView.setText("漫龄" + diffYear);
                cartoondayView.setVisibility(View.VISIBLE);
            } else {
                cartoondayView.setVisibility(View.GONE);
            }

            sign.setText(user.getSign());
            questionCount.setText(CountUtil.getCountText(user.getQuestionCount()));

        }

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after finishing so this screen slides out to the
        // right.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

    @Override
    public void onGetUserDetailListener(BusinessResult result, UserDetail userDetail) {
        // A failed result changes nothing, so the cached rendering stays. On success, reload(User)
        // runs first to draw the basic fields and the placeholder graph; reload(UserDetail) then
        // adds the sections and replaces the graph when there are enough tags.
        if (result.isSuccess()) {
            //更新界面
            reload(userDetail.getUser());
            reload(userDetail);
        }
    }

    @Override
    public void onFollowingSomeOne(BusinessResult result, User followingUser) {
        if (result.isSuccess()) {
            reloadFollowing(followingUser);
            // The follower count is read from EntityMap rather than from followingUser, so it
            // needs a cached entry for this id.
            User user = EntityMap.getUser(followingUser.getUserId());
            followersCount.setText(CountUtil.getCountText(user.getFollowersCount()));
            Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
        } else {
            // Undoes the optimistic true set in the relation click handler. A result code of
            // -21000 shows the server's own message; any other failure shows a generic "关注失败"
            // ("Follow failed").
            followingUser.setFollowHe(false);
            if (result.getCode() == -21000) {
                Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void unfollowSomeone(BusinessResult result, User followingUser) {
        if (result.isSuccess()) {
            // On success, the button and follower count are redrawn from the cache, as in
            // onFollowingSomeOne.
            reloadFollowing(followingUser);
            User user = EntityMap.getUser(followingUser.getUserId());
            followersCount.setText(CountUtil.getCountText(user.getFollowersCount()));
        } else {
            // Undoes the optimistic unfollow flag set in the relation click handler.
            followingUser.setFollowHe(true);
        }
        // The toast appears on both outcomes and reads "取消关注" ("Unfollow") followed by "成功"
        // ("succeeded") or "失败" ("failed").
        Toast.makeText(this, new StringBuilder("取消关注").append(result.isSuccess() ? "成功" : "失败").toString(), Toast.LENGTH_SHORT).show();
    }

    private void reloadFollowing(User homeUser) {
        // Compares against CurrentUser's id, so on the viewer's own profile the whole action bar
        // is hidden and the relation button is never touched.
        if (!CurrentUser.getCurrentUser().getUserId().equals(homeUser.getUserId())) {
            /**
             关注状态自取(未关注，已关注：1:互相关注2:关注他)；
             */
            Boolean followHe = homeUser.getFollowHe();
            Boolean followMe = homeUser.getFollowMe();
            boolean isBlackHe = homeUser.isBlackHe();
            // The button is shown when both follow flags are known, or when the user is
            // blacklisted even if the flags are null. Otherwise its visibility is left as it was.
            if (CheckUtil.isNotNull(followHe) && CheckUtil.isNotNull(followMe) || isBlackHe) {
                relation.setVisibility(View.VISIBLE);
                // Blacklisting wins over any follow state. Mutual follows come next, then one-way
                // follows, and the last branch (followHe false) offers to follow.
                if (isBlackHe) {
                    relation.setText("解除黑名单");
                } else if (followHe && followMe) {
                    relation.setText(R.string.each_follow);
                } else if (followHe) {
                    relation.setText(R.string.followed);
                } else {
                    relation.setText(R.string.following);
                }
            }
            actionBt.setVisibility(View.VISIBLE);
        } else {
            actionBt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. super.onActivityResult is still called for every result,
        // cancelled or not.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 1:
                    // Code 1 is the picker's result: the first path in the "photos" list is handed
                    // to the crop screen, whose result comes back as code 2.
                    StartActivityManager.startImageCutActivity(UserDetailActivity.this, 2, data.getStringArrayListExtra("photos").get(0), 1);
                    break;
                // 裁剪完成后返回
                case 2:
                    if (data != null) {
                        // The progress dialog is built on first use and shown again afterwards. It
                        // is shown before the upload starts, because every upload path ends by
                        // cancelling it.
                        if (CheckUtil.isNull(loading)) {
                            loading = ProgressDialog.show(UserDetailActivity.this, "", "修改中,请稍后...");
                        } else {
                            loading.show();
                        }
                        // 拿到剪切数据
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getImageToView(Intent data) {
        // Without extras, nothing is uploaded. The dialog shown in onActivityResult is then not
        // cancelled by this method.
        Bundle extras = data.getExtras();
        if (extras != null) {

            byte[] bytes = extras.getByteArray("data");
            // The cropped image arrives as bytes under the "data" extra and is decoded into a
            // bitmap for upload.
            Bitmap avatarBitmap = ImageUtil.backgroundFromBytes(bytes);
            final User user = CurrentUser.getCurrentUser();
            try {
                ImageUploader.uploadAvatar(user, avatarBitmap, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The bitmap is recycled once the upload has returned, so it must not
                            // be used after this line.
                            avatarBitmap.recycle();
                            JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                            JSONObject resultJson = (JSONObject) jsonParser.nextValue();
                            BusinessResult result = new BusinessResult(resultJson);
                            if (result.isSuccess()) {
                                // On success, the JSON "data" field holds the new icon key. It is
                                // stored on the current user, saved to the cache, and then the
                                // avatar is redrawn from that key.
                                String key = resultJson.getString("data");
                                User user = CurrentUser.getCurrentUser();
                                user.setUserIcon(key);
                                CurrentUser.changeCurrentUser(user);
                                CurrentUser.saveUser2Cache();
                                avatar.setRank(Utils.rankOfLevel(user.getLevel()));
                                avatar.setStar(Utils.starOfLevel(user.getLevel()));
                                avatar.setAvatarImageByIconKey(user.getUserIcon());
                                avatar.invalidate();

                            } else {
                                Toast.makeText(UserDetailActivity.this, "修改头像失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // A parse or update error is only logged. The dialog is still
                            // cancelled on the next line, because the cancel sits outside this
                            // try.
                            Log.e("serviceLog", "uploadPic.onSuccess exception " + e.getMessage(), e);
                        }
                        loading.cancel();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network-level failures show the same "修改头像失败" ("Avatar change failed")
                        // toast as a rejected upload.
                        Toast.makeText(UserDetailActivity.this, "修改头像失败", Toast.LENGTH_LONG).show();
                        loading.cancel();
                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while starting the upload. The user sees a network
                // error toast and the dialog is closed.
                Log.e("ServiceLog", "上传头像发生异常", e);
                Toast.makeText(UserDetailActivity.this, "网络链接异常", Toast.LENGTH_LONG).show();
                loading.cancel();
            }
        }
    }

    @Override
    public void onBlackSomeOne(BusinessResult result, User blackUser) {
        if (result.isSuccess()) {
            // The flag is set only after the server confirms. The button then offers to undo the
            // blacklist.
            blackUser.setBlackHe(true);
            relation.setText("解除黑名单");
            relation.setVisibility(View.VISIBLE);
        }
        // Reports the outcome as "加入黑名单" ("Add to blacklist") followed by "成功" ("succeeded") or
        // "失败" ("failed").
        Toast.makeText(this, new StringBuilder("加入黑名单").append(result.isSuccess() ? "成功" : "失败").toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void unBlackSomeOne(BusinessResult result, User unBlackUser) {
        if (result.isSuccess()) {
            unBlackUser.setBlackHe(false);
            // After unblacklisting, the button shows the plain follow text, whatever the earlier
            // follow flags were.
            relation.setText(R.string.following);
            relation.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, new StringBuilder("解除黑名单").append(result.isSuccess() ? "成功" : "失败").toString(), Toast.LENGTH_SHORT).show();
    }
}
