/*
 * Static helpers that open the app's screens: each builds an explicit Intent for one target
 * Activity, attaches the extras that screen reads under string keys, starts it, and usually
 * applies an enter animation straight after. Most helpers take a Context but cast it to Activity
 * for the transition, so callers must pass an Activity; with any other Context the cast throws
 * after the new screen has already been started. The login and main helpers finish the caller, so
 * the new screen replaces it instead of stacking on top. A few helpers also log an analytics event
 * through MobclickAgent, using the application context rather than the caller.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.ThirdPartyUserInfo;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 封装各个Activities的启动。
 */
public class StartActivityManager
{
    /**
     * Private so the class is never instantiated; every member is static and holds no state
     * between calls.
     */
    private StartActivityManager()
    {
    }

    /**
     * Key for the target user id used by startAddMessageActivity; most other user screens use the
     * literal "UserId" key instead, so a receiver must read whichever key its own helper writes.
     */
    public final static String EXTRA_USER_ID = "com.zaldara.android.extra.user.id";
    /**
     * Key under which startWebViewActivity stores the page address for WebViewActivity to read.
     */
    public final static String EXTRA_WEB_URL = "com.zaldara.android.extra.web.url";

    /**
     * Finishing the caller after starting login removes it from the back stack, so pressing back
     * on the login screen does not return to it.
     */
    public static void startLoginActivity(Activity activity)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Forwards eventId and businessId unchanged as String extras; null values are stored as null
     * extras.
     */
    public static void startLoginActivity(Activity activity,String eventId,String businessId)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("businessId", businessId);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * The email extra key is the same one startForgetPasswordActivity writes, so login and
     * password-reset screens share one key for a prefilled address.
     */
    public static void startLoginActivity(Activity activity, String email)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("com.zaldara.android.login.extra.EMAIL", email);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Combines the email extra with the eventId and businessId pair; like the other login helpers
     * it finishes the caller.
     */
    public static void startLoginActivity(Activity activity, String email,String eventId,String businessId)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("com.zaldara.android.login.extra.EMAIL", email);
        intent.putExtra("eventId", eventId);
        intent.putExtra("businessId", businessId);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Copies the launch context of the current screen into MainActivity, then finishes the caller
     * so MainActivity replaces it.
     */
    public static void startMainActivity(Activity activity)
    {
        // getIntent returns the Intent that launched the calling Activity, which is where
        // "intentFrom" and "intentCustom" are looked up.
        Intent params = activity.getIntent();
        Intent intent = new Intent(activity, MainActivity.class);
        // -1 is the "absent" default, so a caller that launched with intentFrom = -1 is treated as
        // if no value was present and nothing is forwarded.
        int from = params.getIntExtra("intentFrom", -1);
        if (from != -1)
        {
            intent.putExtra("intentFrom", from);
            // The stored extra must be a Notice or missing; a missing extra gives null, which
            // casts and is forwarded as null, while any other Serializable type throws
            // ClassCastException here.
            Notice notice = (Notice) params.getSerializableExtra("intentCustom");
            intent.putExtra("intentCustom", notice);
        }
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Same forwarding as the one-argument version, plus eventId and businessId, which are attached
     * whether or not intentFrom was present.
     */
    public static void startMainActivity(Activity activity, String eventId,String businessId)
    {
        Intent params = activity.getIntent();
        Intent intent = new Intent(activity, MainActivity.class);
        int from = params.getIntExtra("intentFrom", -1);
        if (from != -1)
        {
            intent.putExtra("intentFrom", from);
            Notice notice = (Notice) params.getSerializableExtra("intentCustom");
            intent.putExtra("intentCustom", notice);
        }
        intent.putExtra("eventId", eventId);
        intent.putExtra("businessId", businessId);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The boxed Long id resolves to Intent's Serializable putExtra overload by Java's overload
     * rules, and a null id is stored as a null extra.
     */
    public static void startUserPostActivity(Context context, Long UserId)
    {
        Intent intent = new Intent(context, UserPostActivity.class);
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
        // The cast runs after startActivity, so a non-Activity Context has already launched the
        // screen before the ClassCastException is thrown.
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    public static void startEditUserInfoActivity(Context context, Long UserId)
    {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * Opens a dimension's info screen with its id under "DimensionId" and records one
     * "intoDimension" analytics event per call.
     */
    public static void startDimensionInfoActivity(Context context,
            Long dimensionId)
    {
        Intent intent = new Intent(context, DimensionInfoActivity.class);
        intent.putExtra("DimensionId", dimensionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
        // Logged after the start and the transition, so an exception from a non-Activity context
        // in the cast skips this event.
        MobclickAgent.onEvent(N13Application.getContext(), "intoDimension");
    }

    /**
     * Three helpers open AddPostActivity; they differ only in which extra, if any, they attach,
     * and all slide the new screen up.
     */
    public static void startAddDimensionPostActivity(Context context,
            long dimensionId)
    {
        Intent intent = new Intent(context, AddPostActivity.class);
        // The key here is "demensionId", which differs from the "DimensionId" and "dimensionId"
        // keys used by other helpers; the receiver must read this exact string.
        intent.putExtra("demensionId", dimensionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }

    /**
     * Carries the id of the post being reposted under "repostId" rather than a dimension id.
     */
    public static void startRepostActivity(Context context, long postId)
    {
        Intent intent = new Intent(context, AddPostActivity.class);
        intent.putExtra("repostId", postId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }

    public static void startAddPostActivity(Context context)
    {
        Intent intent = new Intent(context, AddPostActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }

    /**
     * Passing null for the flag means no launch flags are added.
     */
    public static void startPostInfoActivity(Context context, Long postId)
    {
        startPostInfoActivity(context, postId, null);
    }

    /**
     * Opens a post's detail screen; the optional flag lets callers add launch flags such as
     * Intent.FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startPostInfoActivity(Context context, Long postId,
            Integer flag)
    {
        Intent intent = new Intent(context, PostInfoActivity.class);
        // The component is already fixed by the class passed to the constructor, so the MAIN
        // action and LAUNCHER category do not change which Activity opens; they travel in the
        // Intent for the receiver to inspect.
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Only a non-null flag is unboxed and OR-ed onto the Intent's flags; e.g. passing
        // 0x10000000 adds that one bit and leaves existing flags in place.
        if (flag != null)
        {
            intent.addFlags(flag);
        }
        // "PostInfo" carries a post id; startUltPostInfoActivityForResult reuses the same key for
        // a different screen.
        intent.putExtra("PostInfo", postId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * Always uses request code 0, so the caller's onActivityResult must check for 0 to pick up
     * this screen's result.
     */
    public static void startDimensionSettingActivityForResult(Activity context,
            Long dimensionId)
    {
        Intent intent = new Intent(context, DimensionSettingActivity.class);
        intent.putExtra("DimensionId", dimensionId);
        context.startActivityForResult(intent, 0);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * The caller picks the request code to match in onActivityResult; no transition animation is
     * applied here.
     */
    public static void startContactActivityForResult(Activity context,
            int requestCode)
    {
        Intent intent = new Intent(context, ContactActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The model argument is written under "mode" and select under "selectMode"; the result comes
     * back to the caller under requestCode.
     */
    public static void startAlubmActivityForResult(Activity context, int model,
            int select, int requestCode)
    {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("mode", model);
        intent.putExtra("selectMode", select);
        context.startActivityForResult(intent, requestCode);

        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }

    /**
     * The image location is passed as a String extra, not a Uri object; rangeType is forwarded as
     * is, and no transition is applied.
     */
    public static void startImageCutActivity(Activity context,
            int requestCode, String bitmapUri, int rangeType)
    {
        Intent intent = new Intent(context, ImageCutActivity.class);
        intent.putExtra("uri", bitmapUri);
        intent.putExtra("rangeType", rangeType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses its own animation resources instead of PendingTransitionUtil; businessType and
     * businessId are primitives, so they go in as int and long extras.
     */
    public static void startCommentActivity(Activity context, int businessType,
            long businessId)
    {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("businessType", businessType);
        intent.putExtra("businessId", businessId);
        context.startActivity(intent);
        // overridePendingTransition only affects the transition when called right after
        // startActivity, which is why it follows immediately.
        context.overridePendingTransition(R.anim.comment_entry, R.anim.zoom_out);
    }

    /**
     * Despite the method name it calls startActivity, so no result is returned to the caller's
     * onActivityResult.
     */
    public static void startUltPostInfoActivityForResult(Activity context,
            Long ultPostId)
    {
        Intent intent = new Intent(context, UltPostInfoActivity.class);
        intent.putExtra("PostInfo", ultPostId);
        context.startActivity(intent);
        // Fades the new screen in while the caller animates with zoom_out.
        context.overridePendingTransition(R.anim.fade_in, R.anim.zoom_out);
    }

    /**
     * Opens the popular-users list and records a "searchUser" analytics event after the
     * transition.
     */
    public static void startHotUserActivity(Context context)
    {
        Intent intent = new Intent(context, HotUserActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
        MobclickAgent.onEvent(N13Application.getContext(), "searchUser");
    }

    public static void startHotDimensionActivity(Context context)
    {
        Intent intent = new Intent(context, HotDimensionActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * Opens the daily task screen and logs a "dailyTask" analytics event after the transition.
     */
    public static void startDailyTask(Context context)
    {
        Intent intent = new Intent(context, DailyTaskActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
        MobclickAgent.onEvent(N13Application.getContext(), "dailyTask");

    }

    public static void startHotPost(Context context)
    {
        Intent intent = new Intent(context, HotPostActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    public static void startUpdatePasswordActivity(Context context)
    {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * Reuses the login email key so the reset screen can read the address the same way
     * LoginActivity does.
     */
    public static void startForgetPasswordActivity(Context context, String email)
    {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra("com.zaldara.android.login.extra.EMAIL", email);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * Takes an Activity, so the transition needs no cast; the URL goes under EXTRA_WEB_URL.
     */
    public static void startWebViewActivity(Activity activity, String url)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_WEB_URL, url);
        activity.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(activity,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    /**
     * Neither animates nor finishes the caller, so the launcher screen stacks on top of it.
     */
    public static void startLauncherActivity(Context context)
    {
        Intent intent = new Intent(context, LauncherActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Stores the recipient under EXTRA_USER_ID rather than "UserId", so AddMessageActivity must
     * read that constant.
     */
    public static void startAddMessageActivity(Context context, Long targetUserId)
    {
        Intent intent = new Intent(context, AddMessageActivity.class);
        intent.putExtra(StartActivityManager.EXTRA_USER_ID, targetUserId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity)context, PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startSuggestActivity(Context context)
    {
        Intent intent = new Intent(context, SuggestActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity)context, PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    /**
     * Typed as Activity, so unlike the Context-based helpers no cast is needed for the transition.
     */
    public static void startFollowingActivity(Activity context,Long userId)
    {
        Intent intent = new Intent(context,FollowingActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    /**
     * Same "UserId" key as the following list, but accepts a Context and casts it for the
     * transition.
     */
    public static void startFollowersActivity(Context context,Long userId)
    {
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    /**
     * Uses lower-case "dimensionId", unlike the "DimensionId" key of the info and settings
     * screens.
     */
    public static void startEditDimensionNameActivity(Activity context,Long dimensionId)
    {
        Intent intent = new Intent(context, EditDimensionNameActivity.class);
        intent.putExtra("dimensionId", dimensionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startEditDimensionDescriptionActivity(Activity context,Long dimensionId)
    {
        Intent intent = new Intent(context, EditDimensionDescriptionActivity.class);
        intent.putExtra("dimensionId", dimensionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    /**
     * The post id goes under "postId" for the list of users who nudged it.
     */
    public static void startNudgersActivity(Context context,Long postId)
    {
        Intent intent = new Intent(context, NudgersActivity.class);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Passes the whole Notice object under "notice" instead of an id, so the screen needs no
     * lookup to show it.
     */
    public static void startReviewJoinDimensionActivity(Activity context,Notice notice)
    {
        Intent intent = new Intent(context, ReviewJoinDimensionActivity.class);
        intent.putExtra("notice", notice);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    public static void startInvitationCodeActivity(Context context)
    {
        Intent intent = new Intent(context, InvitationCodeActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Defaults isInteractive to true; use the six-argument overload to open a non-interactive
     * viewer.
     */
    public static void startImageDetailActivity(Context context, String aPicUrls,long aPostId,int position,boolean isSingleModel)
    {
        startImageDetailActivity(context, aPicUrls, aPostId, position, isSingleModel, true);
    }
    
    /**
     * picUrls is one String holding the image addresses, and position is the index of the image to
     * show first.
     */
    public static void startImageDetailActivity(Context context, String aPicUrls,long aPostId,int position,boolean isSingleModel,boolean isInteractive)
    {
    	// Cast happens first here, so a non-Activity Context throws before anything is started.
    	Activity activity = (Activity) context;
    	Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putExtra("postId", aPostId);
        intent.putExtra("picUrls", aPicUrls);
        intent.putExtra("position", position);
        intent.putExtra("isSingleModel", isSingleModel);
        intent.putExtra("isInteractive", isInteractive);
        activity.startActivity(intent);
        // image_grow and image_shrink replace the PendingTransitionUtil animations used by most
        // other helpers.
        activity.overridePendingTransition(R.anim.image_grow, R.anim.image_shrink);
    }
    
    public static void startRecommendFollowActivity(Context context)
    {
        Intent intent = new Intent(context, RecommendFollowActivity.class);
        // ActivityBack is always false from this helper; callers that need it true must build
        // their own Intent.
        intent.putExtra("ActivityBack", false);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startSelectTagsActivity(Context context)
    {
        Intent intent = new Intent(context, SelectTagsActivity.class);
        // Same ActivityBack=false convention as the recommend-follow screen.
        intent.putExtra("ActivityBack", false);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    /**
     * Opens the members list of a dimension keyed by "dimensionId".
     */
    public static void startDimensionUserActivity(Context context,Long dimensionId)
    {
        Intent intent = new Intent(context, DimensionUserActivity.class);
        intent.putExtra("dimensionId", dimensionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Lists the dimensions of a user, read under the shared "UserId" key.
     */
    public static void startUserDimensionActivity(Context context,Long userId)
    {
        Intent intent = new Intent(context, UserDimensionActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * The chat partner id goes under "targetUserId", not EXTRA_USER_ID or "UserId".
     */
    public static void startFriendChatActivity(Context context,Long targetUserId)
    {
        Intent intent = new Intent(context, FriendChatActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startDimensionActivity(Context context)
    {
        Intent intent = new Intent(context, DimensionActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startNewsFeedActivity(Context context)
    {
        Intent intent = new Intent(context, NewsFeedActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startSearchDimensionActivity(Context context)
    {
        Intent intent = new Intent(context, SearchDimensionActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startAddDimensionActivity(Context context)
    {
        Intent intent = new Intent(context, AddDimensionActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    /**
     * Reads user.getUserId() before starting, so a null user throws NullPointerException and no
     * screen opens.
     */
    public static void startUserDetailActivity(Context context,User user)
    {
        Intent intent = new Intent(context, UserDetailActivity.class);
        // Both overloads write "UserId", so UserDetailActivity reads the id the same way whichever
        // overload is used.
        intent.putExtra("UserId", user.getUserId());
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startUserDetailActivity(Context context,Long userId)
    {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    public static void startProductActivity(Context context)
    {
        Intent intent = new Intent(context, ProductActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * The ArrayList arguments resolve to the Serializable putExtra overload, so each InterestTag
     * must be serializable for the Intent to be delivered.
     */
    public static void startLikeRateActivity(Context context,User targetUser,ArrayList<InterestTag> targetTags,ArrayList<InterestTag> myselfTags)
    {
        Intent intent = new Intent(context, LikeRateActivity.class);
        intent.putExtra("targetUser", targetUser);
        intent.putExtra("targetTags", targetTags);
        // The caller's own tags are stored under "userTags", not a key named after the myselfTags
        // parameter.
        intent.putExtra("userTags", myselfTags);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Ids and display names are passed together so the question screen has both without another
     * lookup; null Long ids become null extras.
     */
    public static void startAddQuestionActivity(Context context,Long productionId,String productionName,Long productionDetailId,String productionDetailName)
    {
        Intent intent = new Intent(context, AddQuestionActivity.class);
        intent.putExtra("productionId", productionId);
        intent.putExtra("productionName", productionName);
        intent.putExtra("productionDetailId", productionDetailId);
        intent.putExtra("productionDetailName", productionDetailName);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * The model value goes under "model", unlike the album helper, which writes "mode".
     */
    public static void startSearchProductionActivity(Context context,int model)
    {
        Intent intent = new Intent(context, SearchProductionActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    public static void startReviewQuestionActivity(Context context,Long productionId)
    {
        Intent intent = new Intent(context, ReviewQuestionActivity.class);
        intent.putExtra("productionId", productionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    
    /**
     * requestionType is written under "questionType" and productionId under "productionData" as a
     * primitive long.
     */
    public static void startAnswerPrepareActivity(Context context,long productionId,int requestionType)
    {
        Intent intent = new Intent(context, AnswerPrepareActivity.class);
        intent.putExtra("questionType", requestionType);
        intent.putExtra("productionData", productionId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Passes the whole Production object under "production" instead of only its id.
     */
    public static void startProductionDetailActivity(Context context, Production productionData )
    {
        Intent intent = new Intent(context, ProductionDetailActivity.class);
        intent.putExtra("production", productionData);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Keys come from RankingListActivity's own constants, so sender and receiver cannot drift
     * apart.
     */
    public static void startRankingListActivity(Activity activity, long productionId, String productionName)
    {
        Intent intent = new Intent(activity, RankingListActivity.class);
        intent.putExtra(RankingListActivity.INTENT_KEY_PRODUCTION_ID, productionId);
        intent.putExtra(RankingListActivity.INTENT_KEY_PRODUCTION_NAME, productionName);
        
        activity.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(activity, PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * This and the next two helpers differ only in the target screen; all write the user id under
     * "UserId".
     */
    public static void startUserProductionActivity(Activity context,Long UserId)
    {
        Intent intent = new Intent(context, UserProductionActivity.class);
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    public static void startUserMasterProductionActivity(Activity context,Long UserId)
    {
        Intent intent = new Intent(context, UserMasterProductionActivity.class);
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    public static void startUserQuestionActivity(Activity context,Long UserId)
    {
        Intent intent = new Intent(context, UserQuestionActivity.class);
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition(context,
                PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }
    
    /**
     * Creation and review screens from here on slide up with TRANSITION_PRESENT_UP instead of
     * entering from the right.
     */
    public static void startAddProductionActivity(Context context)
    {
        Intent intent = new Intent(context, AddProductionActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity)context,PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    public static void startAddQuestionListActivity(Context context)
    {
        Intent intent = new Intent(context, AddQuestionListActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context, PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    public static void startReviewQuestionListActivity(Context context)
    {
        Intent intent = new Intent(context, ReviewQuestionListActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context, PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    /**
     * Hands the third-party account details to the registration screen as one object under
     * "thirdPartyUserInfo".
     */
    public static void startThirdPartyRegisterActivity(Context context,ThirdPartyUserInfo thirdPartyUserInfo)
    {
        Intent intent = new Intent(context, ThirdPartyRegisterActivity.class);
        intent.putExtra("thirdPartyUserInfo", thirdPartyUserInfo);
        context.startActivity(intent); 
        PendingTransitionUtil.doPendingTransition((Activity) context, PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    public static void startRegisterAnswerActivity(Context context)
    {
        Intent intent = new Intent(context, RegisterAnswerActivity.class);
        context.startActivity(intent);
        PendingTransitionUtil.doPendingTransition((Activity) context, PendingTransitionUtil.TRANSITION_PRESENT_UP);
    }
    
    
    /**
     * Passes the page address under "activityUrl" rather than EXTRA_WEB_URL and applies no
     * transition.
     */
    public static void startCarnivalActivity(Context context,String activityUrl)
    {
        Intent intent = new Intent(context, CarnivalActivity.class);
        intent.putExtra("activityUrl", activityUrl);
        context.startActivity(intent);
    }
    
}
