/*
 * Holds the signed-in user's state in static fields shared by the whole app, and moves it to and
 * from on-device storage. The User object itself lives in EntityMap under userId. Account info,
 * strength and privileges are stored as serialized strings in a SharedPreferences file named from
 * userId, while dimension lists and settings go through ObjectCache under keys formatted with
 * userId. readUserFromCache restores a user and then reloads each piece, so userId must be set
 * before any reload or per-user save runs. Several savers write only when the matching setters
 * have set a dirty flag.
 */
package com.zaldara.gundam.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.activity.LoginActivity;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.cache.ObjectCache;
import com.zaldara.gundam.domain.Barrage;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.NoticeInbox;
import com.zaldara.gundam.domain.Privilege;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.DateUtil;
import com.zaldara.gundam.util.SerializationUtil;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentUser {
    
    /**
     * Keys containing %d are filled with userId so each user's data is kept apart; userId 42 gives
     * the preferences file "sharedUser-42" and the ObjectCache key "userDimension-42".
     */
    private static final String SHARED_USER_KEY = "sharedUser-%d";
    /**
     * Keys without %d are entry names inside the per-user preferences file, so they need no user
     * suffix.
     */
    private static final String USER_ACCOUNT_INFO_KEY = "userAccountInfo";
    private static final String USER_DIMENSION_KEY = "userDimension-%d";
    private static final String USER_RECOMMEND_DIMENSION_KEY = "userRecommendDimension-%d";
    private static final String USER_PRIVILEGE_KEY = "userPrivilege";
    private static final String USER_STRENGTH_INFO_KEY = "userStrengthInfo";
    private static final String USER_SETTING_KEY = "userSetting-%d";
    
    /**
     * Null until changeCurrentUser or setUserId runs; every per-user key and preference file name
     * is built from it at call time.
     */
    private static Long userId;
    /**
     * Only ids are kept here, while the Dimension objects go into DimensionMap and are looked up
     * again on each read, so the order of these ids is the order of the returned lists.
     */
    private static List<Long> userDimensionIdList = new ArrayList<Long>();
    private static List<Long> userRecommendDimensionIdList = new ArrayList<Long>();
    /**
     * Dirty flags are set by the update, put, remove, set-last-id, push-bind and logout methods,
     * and cleared only by the matching save methods.
     */
    private static boolean isUserDimensionChanged = false;
    private static boolean isUserAccountInfoChanged = false;
    private static UserAccountInfo userAccountInfo;
    private static UserStrength userStrength;
    private static NoticeInbox noticeInbox;         // 未读通知
    private static Map<String,List<Privilege>> userPrivilegeMap = new HashMap<String,List<Privilege>>();
    private static Map<String,Integer> userSettingMap = new HashMap<String,Integer>();
    
    /**
     * Starts at class load, so the full cool-down counts from app start until setUltLastTime
     * changes it.
     */
    private static long ultLastTime = new Date().getTime();
    /**
     * Milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000, which is three days.
     */
    private static long ultCoolDownTime = 1000L * 60 * 60 * 24 * 3;
    
    /**
     * At most three post ids, in the order they were added; ultPostMap holds the time each was
     * added, and removeShowUltPost changes only this list.
     */
    private static List<Long> showUltPosts = new ArrayList<Long>();
    private static Map<Long,Long> ultPostMap = new HashMap<Long,Long>();
    private static Long newUserDimensionCount = 0L;
    
    /**
     * Public counters that other classes read and write directly; changeCurrentUser resets the
     * first two to zero and leaves newsFeedCount unchanged.
     */
    public static int followerCount = 0;
    public static int tasksCount = 0;
    public static int newsFeedCount = 0;
    
    private static List<Production> addProductionHotList;
    private static List<Production> newCanPlayProductionHotList;
    
    // 弹幕列表
    private static List<Barrage> barrageList;

    /**
     * All members are static, so the class is never instantiated.
     */
    private CurrentUser() {

    }

    /**
     * Registers the user in EntityMap and makes it current. If an inbox was already loaded for the
     * previous user, it is saved first and then rebuilt for the new userId; if none was loaded, it
     * stays lazy. Account info, strength, dimensions, privileges and settings are not reloaded
     * here, which is why readUserFromCache calls the reload methods afterwards.
     */
    public static void changeCurrentUser(User newUser) {
        if (newUser == null) {
            throw new IllegalArgumentException("user is null");
        }

        EntityMap.putUser(newUser);
        userId = newUser.getUserId();
        
        // 将原始用户的通知持久化之后，切换至当前用户
        if (noticeInbox != null) {
            noticeInbox.saveCache();
            noticeInbox = null; // 触发初始化
            getNoticeInbox();
        }
        
        followerCount = 0;
        tasksCount = 0;

    }
    
    /**
     * Writes the current user to one shared "cache_user" entry rather than the per-user file, so
     * only the last saved user can be restored at start-up. It also persists strength. It throws
     * IllegalArgumentException when no userId is set or EntityMap has no user for it.
     */
    public static void saveUser2Cache() {
        if (userId == null) {
            throw new IllegalArgumentException("userId is null");
        }
        
        User user = EntityMap.getUser(userId);
        if (user == null) {
            throw new IllegalArgumentException("user is null");
        }
        SharedPreferences sp = N13Application.getContext().getSharedPreferences(
                "cache_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cache_user", SerializationUtil.serialize(user));
        // commit writes synchronously and returns only after the write is done.
        editor.commit();

        saveUserStrength2Cache();
    }

    /**
     * Start-up path: reads the user saved by saveUser2Cache, makes it current, then reloads each
     * per-user store. The reloads must follow changeCurrentUser because every one of them builds
     * its key from userId. An empty entry leaves all state untouched. Any exception, such as a
     * failed deserialize, is logged and swallowed, and steps already done stay in effect.
     */
    public static void readUserFromCache() {
        try {
            SharedPreferences sp = N13Application.getContext().getSharedPreferences(
                    "cache_user", Context.MODE_PRIVATE);
            String data = sp.getString("cache_user", "");
            if (CheckUtil.isNotNull(data)) {
                User user = (User) SerializationUtil.deserialize(data);
                EntityMap.putUser(user);
                changeCurrentUser(user);

                // 读取用户账户资金信息
                reloadUserAccountInfo();

                // 读取用户体力值
                reloadUserStrength();

                // 读取用户的维度
                reloadUserDimension();

                // 读取拥有的权限
                reloadUserPrivilege();
                
                // 读取用户设置
                reloadUserSetting();
            }
        } catch (Exception e) {
            Log.e("CacheLog", "从缓存中读取用户并变更成当前用户发生异常", e);
        }
    }
    
    /**
     * Returns null when no id is set, otherwise whatever EntityMap holds for that id.
     */
    public static User getCurrentUser() {
        return userId == null ? null : EntityMap.getUser(userId);
    }
    
    /**
     * Changes only the in-memory count and needs a current user in EntityMap;
     * incrPostsCountAndSave also persists it.
     */
    public static void incrPostsCount(){
        User user = EntityMap.getUser(userId);
        user.setPostsCount(user.getPostsCount() + 1L);
    }
    
    public static void incrPostsCountAndSave(){
        incrPostsCount();
        saveUser2Cache();
    }
    
    /**
     * Persists the given info and makes it the in-memory copy; isUserAccountInfoChanged is left as
     * it was.
     */
    public static void saveUserAccountInfo2Cache(UserAccountInfo userAccountInfo) {
        SharedPreferences.Editor editor = getCurrentUserSharedPreferences().edit();
        editor.putString(USER_ACCOUNT_INFO_KEY, SerializationUtil.serialize(userAccountInfo));
        editor.commit();

        CurrentUser.userAccountInfo = userAccountInfo;
    }

    /**
     * Writes only after something has marked the info changed, then clears the flag, so repeated
     * calls without changes cost nothing.
     */
    public static void saveUserAccountInfo2Cache() {
        if(isUserAccountInfoChanged){
            saveUserAccountInfo2Cache(userAccountInfo);
            isUserAccountInfoChanged = false;
        }        
    }

    /**
     * With no strength loaded, this only creates a default UserStrength and writes nothing;
     * otherwise it serializes the current one into the per-user file.
     */
    public static void saveUserStrength2Cache() {
        if (userStrength == null) {
            userStrength = new UserStrength();
        } else {
            SharedPreferences.Editor editor = getCurrentUserSharedPreferences().edit();
            editor.putString(USER_STRENGTH_INFO_KEY, SerializationUtil.serialize(userStrength));
            editor.commit();
        }
    }

    public static UserAccountInfo getUserAccountInfo() {
        return userAccountInfo;
    }

    /**
     * An empty stored entry keeps the previous in-memory value.
     */
    private static void reloadUserAccountInfo() {
        String userAccountInfoStr = getCurrentUserSharedPreferences().getString(
                USER_ACCOUNT_INFO_KEY, "");
        if (CheckUtil.isNotNull(userAccountInfoStr)) {
            userAccountInfo = (UserAccountInfo) SerializationUtil
                    .deserialize(userAccountInfoStr);
        }        
    }

    /**
     * Always leaves userStrength non-null: the stored value if there is one, otherwise a new
     * default.
     */
    private static void reloadUserStrength() {
        String userStrengthStr = getCurrentUserSharedPreferences().getString(
                USER_STRENGTH_INFO_KEY, "");
        if (CheckUtil.isNotNull(userStrengthStr)) {
            userStrength = (UserStrength) SerializationUtil
                    .deserialize(userStrengthStr);
        }
        if(userStrength == null){
            userStrength = new UserStrength();
        }        
    }

    /**
     * The file is chosen from userId at each call, so the result depends on which user is current
     * at that moment.
     */
    private static SharedPreferences getCurrentUserSharedPreferences() {
        SharedPreferences sp = N13Application
                .getContext()
                .getSharedPreferences(String.format(SHARED_USER_KEY, userId),
                        Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * These three getters fall back to "" or 0 when no account info is loaded, so request code
     * gets a value without a null check.
     */
    public static String getToken() {
        return CheckUtil.isNull(userAccountInfo) ? "" : userAccountInfo
                .getToken();
    }

    public static long getLastLoginTime() {
        return CheckUtil.isNull(userAccountInfo) ? 0L : userAccountInfo
                .getLastLoginTime();
    }

    public static String getSecurityPassword() {
        return CheckUtil.isNull(userAccountInfo) ? "" : userAccountInfo
                .getSecurityPassword();
    }

    public static Long getUserId() {
        return userId;
    }

    public static void setUserId(Long userId) {
        CurrentUser.userId = userId;
    }

    /**
     * Replaces both id lists from ObjectCache and puts each Dimension into DimensionMap so the
     * getters can resolve the ids. A missing cache entry leaves that list empty, and the changed
     * flag is not touched.
     */
    @SuppressLint("DefaultLocale")
    public static void reloadUserDimension() {
        List<Dimension> list = (List<Dimension>) ObjectCache
                .readObject(String.format(USER_DIMENSION_KEY, userId));
        userDimensionIdList.clear();

        List<Dimension> recommendList = (List<Dimension>) ObjectCache
                .readObject(String
                        .format(USER_RECOMMEND_DIMENSION_KEY, userId));
        userRecommendDimensionIdList.clear();

        if (list != null) {
            for (Dimension dimension : list) {
                DimensionMap.putDimension(dimension);
                userDimensionIdList.add(dimension.getDimensionId());
            }
        }

        if (recommendList != null) {
            for (Dimension dimension : recommendList) {
                DimensionMap.putDimension(dimension);
                userRecommendDimensionIdList.add(dimension.getDimensionId());
            }
        }
    }

    /**
     * Builds a new list on each call, so changing the returned list does not change the stored
     * ids.
     */
    public static List<Dimension> getUserDimensionList() {
        List<Dimension> userDimensionList = new ArrayList<Dimension>();
        for (Long dimensionId : userDimensionIdList) {
            userDimensionList.add(DimensionMap.getDimension(dimensionId));
        }
        return userDimensionList;
    }

    public static List<Dimension> getUserRecommendDimensionList() {
        List<Dimension> userRecommendDimensionList = new ArrayList<Dimension>();
        for (Long dimensionId : userRecommendDimensionIdList) {
            userRecommendDimensionList.add(DimensionMap.getDimension(dimensionId));
        }
        return userRecommendDimensionList;
    }

    /**
     * Replaces the ids with those of list, in the same order and without removing duplicates, and
     * marks the dimensions for the next saveUserDimension2Cache.
     */
    public static void updateUserDimensionList(List<Dimension> list) {
        userDimensionIdList.clear();
        for (Dimension dimension : list) {
            DimensionMap.putDimension(dimension);
            userDimensionIdList.add(dimension.getDimensionId());
        }
        isUserDimensionChanged = true;
    }

    public static void updateUserRecommendDimensionList(List<Dimension> list) {
        userRecommendDimensionIdList.clear();
        for (Dimension dimension : list) {
            DimensionMap.putDimension(dimension);
            userRecommendDimensionIdList.add(dimension.getDimensionId());
        }
        isUserDimensionChanged = true;
    }

    /**
     * One flag covers both lists, so both are written whenever either changed. The casts rely on
     * the getters returning an ArrayList.
     */
    @SuppressLint("DefaultLocale")
    public static void saveUserDimension2Cache() {
        if (isUserDimensionChanged) {
            ObjectCache.saveObject(String.format(USER_DIMENSION_KEY, userId), (ArrayList<Dimension>) getUserDimensionList());
            ObjectCache.saveObject(String.format(USER_RECOMMEND_DIMENSION_KEY, userId), (ArrayList<Dimension>) getUserRecommendDimensionList());
            isUserDimensionChanged = false;
        }
    }

    /**
     * Inserts at the front, so the new dimension comes first; an id already in the list is not
     * checked and can appear twice.
     */
    public static void putUserDimension(Dimension dimension) {
        DimensionMap.putDimension(dimension);
        userDimensionIdList.add(0, dimension.getDimensionId());
        isUserDimensionChanged = true;
    }

    /**
     * Because dimensionId is a Long, List.remove(Object) runs, removing the first equal id rather
     * than the element at that index.
     */
    public static void removeUserDimension(Long dimensionId) {
        userDimensionIdList.remove(dimensionId);
        isUserDimensionChanged = true;
    }

    public static boolean isUserDimensionChanged() {
        return isUserDimensionChanged;
    }
    
    public static int getUserDimensionCount(){
        return userDimensionIdList.size();
    }
    
    public static int getUserRecommendDimensionCount(){
        return userRecommendDimensionIdList.size();
    }
    
    /**
     * index must lie in 0..getUserDimensionCount()-1, or List.get throws.
     */
    public static Dimension getUserDimension(int index){
        Long dimensionId = userDimensionIdList.get(index);
        return DimensionMap.getDimension(dimensionId);
    }
    
    public static Dimension getUserRecommendDimension(int index){
        Long dimensionId = userRecommendDimensionIdList.get(index);
        return DimensionMap.getDimension(dimensionId);
    }

    public static Dimension getUserDimensionById(long dimensionId) {
        return DimensionMap.getDimension(dimensionId);
    }
    
    /**
     * Needs userAccountInfo loaded; unlike getToken, there is no fallback.
     */
    public static long getLastPostId() {
        return userAccountInfo.getLastPostId();
    }
    
    /**
     * The id only moves forward. With 100 stored, 90 or 100 does nothing, while 120 stores 120 and
     * marks the info dirty. The message and followers ids below follow the same rule.
     */
    public static void setLastPostId(long lastPostId) {
        if (lastPostId > getLastPostId()) {
            isUserAccountInfoChanged = true;
            userAccountInfo.setLastPostId(lastPostId);
        }
    }

    public static long getLastMessageId() {
        return userAccountInfo.getLastMessageId();
    }

    public static void setLastMessageId(long lastMessageId) {
        if (lastMessageId > getLastMessageId()) {
            isUserAccountInfoChanged = true;
            userAccountInfo.setLastMessageId(lastMessageId);
        }
    }
    
    public static long getLastFollowersBusinessId() {
        return userAccountInfo.getLastFollowersBusinessId();
    }
    
    public static void setLastFollowersBusinessId(long lastFollowersBusinessId) {
        if (lastFollowersBusinessId > getLastFollowersBusinessId()) {
            isUserAccountInfoChanged = true;
            userAccountInfo.setLastFollowersBusinessId(lastFollowersBusinessId);
        }        
    }
    
    @SuppressLint("DefaultLocale")
    public static void saveUserPrivilege2Cache(String type, List<Privilege> privileges) {
        userPrivilegeMap.put(type, privileges);
        SharedPreferences.Editor editor = getCurrentUserSharedPreferences().edit();
        editor.putString(USER_PRIVILEGE_KEY, SerializationUtil.serialize((HashMap<String,List<Privilege>>)userPrivilegeMap));
        editor.commit();
    }
    
    public static List<Privilege> getUserPrivilege(String type) {
        return userPrivilegeMap.get(type);
    }
    
    @SuppressLint("DefaultLocale")
    private static void reloadUserPrivilege() {
        String data = getCurrentUserSharedPreferences().getString(USER_PRIVILEGE_KEY, "");
        if (CheckUtil.isNotNull(data)) {
            userPrivilegeMap = (HashMap<String, List<Privilege>>) SerializationUtil
                    .deserialize(data);
        }
    }

    /**
     * Three is the cap that addShowUltPost enforces.
     */
    public static boolean isShowFullUltPost() {
        return showUltPosts.size() >= 3;
    }
    
    /**
     * Returns true only when the id was added, which needs fewer than three ids shown and this id
     * not already among them. The add time is recorded for getOverdueUltPost.
     */
    public static boolean addShowUltPost(Long postId) {
        boolean flag = false;
        if (showUltPosts.size() < 3 && !showUltPosts.contains(postId)) {
            showUltPosts.add(postId);
            ultPostMap.put(postId, new Date().getTime());
            flag = true;
        }
        return flag;
    }

    /**
     * Returns the first shown id, in add order, whose add time compares to now as 9 or more by
     * DateUtil.compareDate4Minute, or null if there is none. The id stays in the list.
     */
    public static Long getOverdueUltPost() {
        Long result = null;
        for (Long postId : showUltPosts) {
            Long getTime = ultPostMap.get(postId);
            if (DateUtil.compareDate4Minute(DateUtil.getDateByTime(getTime), new Date()) >= 9L) {
                result = postId;
                break;
            }
        }
        return result;
    }
    
    public static int getShowUltPostCount() {
        return showUltPosts.size();
    }
    
    public static void removeShowUltPost(Long postId) {
        showUltPosts.remove(postId);
    }

    public static List<Long> getShowUltPosts() {
        return showUltPosts;
    }

    /**
     * Falls back to an empty map when nothing is cached, so every setting then reads as 0.
     */
    @SuppressLint("DefaultLocale")
    private static void reloadUserSetting() {
        Map<String,Integer> map = (Map<String, Integer>) ObjectCache.readObject(String
                .format(USER_SETTING_KEY, userId));
        if(CheckUtil.isNotNull(map)){
            userSettingMap = map;
        }else{
            userSettingMap = new HashMap<String,Integer>();
        }
    }
    
    /**
     * A type that was never set reads as 0.
     */
    public static int getUserSettingByType(String type){
        Integer value = userSettingMap.get(type);
        return value == null ? 0 : value;
    }
    
    @SuppressLint("DefaultLocale")
    public static void updateUserSettingByType2Cache(String type,int value){
        userSettingMap.put(type, value);
        ObjectCache.saveObject(String.format(USER_SETTING_KEY, userId), (HashMap<String,Integer>)userSettingMap);
    }
    
    @SuppressLint("DefaultLocale")
    public static void updateUserPrivilege2Cache(String type,Privilege privilege){
        reloadUserPrivilege();
        List<Privilege> privileges = userPrivilegeMap.get(type);
        boolean findFlag = false;
        for (Privilege oldPrivilege : privileges) {
            if(oldPrivilege.getId() == privilege.getId()){
                oldPrivilege.setValue(privilege.getValue());
                findFlag = true;
                break;
            }
        }
        if (!findFlag) {
            privileges.add(privilege);
        }
        saveUserPrivilege2Cache(type, privileges);
    }
    
    /**
     * Builds the inbox lazily for the current user and returns null while no userId is set.
     */
    public static NoticeInbox getNoticeInbox() {
        if(noticeInbox == null && userId != null){
            noticeInbox = new NoticeInbox("NotReadNotices." + userId, userId, 0);
        }
        return noticeInbox;
    }

    public static void setUserDimensionChanged(boolean isUserDimensionChanged) {
        CurrentUser.isUserDimensionChanged = isUserDimensionChanged;
    }
    
    /**
     * Sets the in-memory value only; saveUserStrength2Cache persists it.
     */
    public static void changeCurrentUserStrength(UserStrength newUserStrength) {
        CurrentUser.userStrength = newUserStrength;
    }
    
    public static UserStrength getStrength() {
        return userStrength;
    }
    
    /**
     * Changes the in-memory user only; saveUser2Cache persists it.
     */
    public static void changeCurrentUserLevel(UserLevel userLevel) {
        User user = EntityMap.getUser(userId);
        user.setUserLevel(userLevel);
    }
    
    /**
     * Stops the heartbeat, marks the account as logged out and not bound to push, clears the shown
     * ult posts, persists the account info and unregisters from XG push. userAccountInfo must be
     * loaded, and userId and the other in-memory state are kept.
     */
    public static void logout(){
        N13Application.stopHeartbeatTask();
        userAccountInfo.setLogout(true);
        userAccountInfo.setPushBind(false);
        isUserAccountInfoChanged = true;
        showUltPosts.clear();
        saveUserAccountInfo2Cache();
        XGPushManager.unregisterPush(N13Application.getContext()); 
        N13Application.isBind = false;
    }
    
    /**
     * Does nothing when no user is current or context is null. The flags start LoginActivity in a
     * new task and clear the existing one, and the extras carry the user's email and a true
     * logout-alert flag.
     */
    public static void logoutAndStartLogin(Context context) {
        User user = getCurrentUser();
        if (user != null && context != null) {
            logout();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.zaldara.android.login.extra.EMAIL", user.getEmail());
            intent.putExtra("com.zaldara.android.login.show.logout.ALERT", true);
            context.startActivity(intent);            
        }

    }

    public static Long getNewUserDimensionCount() {
        return newUserDimensionCount;
    }

    /**
     * For userId 42 this gives "user-42", and getPushAccount gives "tencentId_42".
     */
    public static String getUserPushBindAccount(){
        return "user-" + userId;
    }
    
    public static long getUltLastTime() {
        return ultLastTime;
    }

    public static void setUltLastTime(long ultLastTime) {
        CurrentUser.ultLastTime = ultLastTime;
    }
    
    public static long getUltCoolDownTime() {
        return ultCoolDownTime;
    }

    public static void setUltCoolDownTime(long ultCoolDownTime) {
        CurrentUser.ultCoolDownTime = ultCoolDownTime;
    }
    
    /**
     * Remaining cool-down in ms, clamped at zero. With a three-day cool-down and the last time one
     * day ago, it returns 172,800,000 (two days); after four days it returns 0.
     */
    public static long getUltRemainTime() {
        long remain = getUltCoolDownTime() - (new Date().getTime() - getUltLastTime());
        if (remain < 0) {
            remain = 0L;
        }
        return remain;

    }

    public static List<Production> getAddProductionHotList() {
        return addProductionHotList;
    }

    public static void setAddProductionHotList(
            List<Production> addProductionHotList) {
        CurrentUser.addProductionHotList = addProductionHotList;
    }

    public static void setNewCanPlayProductionHotList(
            List<Production> newCanPlayProductionHotList) {
        CurrentUser.newCanPlayProductionHotList = newCanPlayProductionHotList;
    }

    public static List<Production> getNewCanPlayProductionHotList() {
        return newCanPlayProductionHotList;
    }    
    
    public static String getPushAccount(){
        return "tencentId" + "_" + userId;
    }
    
    /**
     * Marks the info changed so that the save right after it actually writes.
     */
    public static void saveUserPushBind(boolean isBind) {
        userAccountInfo.setPushBind(isBind);
        isUserAccountInfoChanged = true;
        saveUserAccountInfo2Cache();
    }
    
    public static boolean isPushBind(){
        return userAccountInfo.isPushBind();
    }

    public static List<Barrage> getBarrageList() {
        return barrageList;
    }

    public static void setBarrageList(List<Barrage> barrageList) {
        CurrentUser.barrageList = barrageList;
    }
           
}
