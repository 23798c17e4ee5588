/*
 * Tracks the ordered post ids of one named timeline and builds the paging requests that fetch
 * newer or older posts around them. The ids live in two lists: latestPosts, filled from fetched
 * pages, and olderPosts, filled from the cache or from older pages fetched before any latest page
 * exists. A short page closes the gap between them and merges olderPosts into latestPosts. The
 * Post objects themselves live in EntityMap, keyed by id. saveCache writes up to CACHE_SIZE posts,
 * with their users attached, to ObjectCache under the timeline name, and the constructor reads
 * them back.
 */
package com.zaldara.gundam.domain;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.cache.ObjectCache;
import com.zaldara.gundam.request.GetDimensionPostRequest;
import com.zaldara.gundam.request.GetHomePostRequest;
import com.zaldara.gundam.request.GetPostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Timeline implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Page size for every request; a returned batch smaller than this is taken to mean there is no
     * more data in that direction.
     */
    private final int REQUEST_SIZE = 15;
    private final int CACHE_SIZE = 15;
    
    /**
     * Index 0 is used as the newest boundary (minPostId) and the last index as the oldest
     * (maxPostId).
     */
    private List<Long> latestPosts = new ArrayList<Long>();;
    private String preSaveIndex = "";
    private List<Long> olderPosts;
    private String name;
    private boolean cached;

    public Timeline(String name) {
        this(name, true);
    }
    
    /**
     * When cached is false, the timeline never reads from or writes to ObjectCache, and olderPosts
     * starts empty.
     */
    public Timeline(String name, boolean cached) {
    	this.name = name;
    	this.cached = cached;
    	if(cached){
    		olderPosts = readPostsFromCache();
    	}
    	if(olderPosts == null){
    		olderPosts = new ArrayList<Long>();
    	}
    }

    @SuppressWarnings("unchecked")
	private List<Long> readPostsFromCache() {
    	if(cached){
    		List<Post> posts = (List<Post>) ObjectCache.readObject(name);
    		if(posts != null){
    			List<Long> ids = new ArrayList<Long>();
    			for (Post post : posts) {
					User user = post.getUser2Cache();
					if(user!=null && !user.getUserId().equals(CurrentUser.getUserId())){
						EntityMap.putUser(user);
					}
					// The user is dropped from the post before it is stored, so the entity in
					// EntityMap carries no cache-only copy.
					post.setUser2Cache(null);
					EntityMap.putPost(post);
					if(post.getRepost()!=null){
						EntityMap.putPost(post.getRepost());
						user = post.getRepost().getUser2Cache();
						if(user!=null && !user.getUserId().equals(CurrentUser.getUserId())){
							EntityMap.putUser(user);
						}
						post.getRepost().setUser2Cache(null);
					}
					ids.add(post.getPostId());
				}
    			return ids;
    		}
    	}
        return null;
    }

    private ArrayList<Long> subList(List<Long> posts) {
		// Copies only the first CACHE_SIZE ids; callers use it only when the list is longer than
		// that, so every get(i) is in range.
		ArrayList<Long> list = new ArrayList<Long>(CACHE_SIZE);
		for (int i = 0; i < CACHE_SIZE; i++) {
			list.add(posts.get(i));
		}
		return list;
	}

	/**
	 * Saves latestPosts if it is non-empty, otherwise olderPosts, trimmed to the first 15 ids.
	 * When both are empty, an empty list is written, so an earlier cache for this name is
	 * replaced.
	 */
	public void saveCache() {
		if(cached){
			int latestSize = latestPosts.size();
			List<Long> posts = null;
			if(latestSize > 0){
				if(latestSize > CACHE_SIZE){
					posts = subList(latestPosts);
				}else {
					posts = latestPosts;
				}
			}else{
    			int oldersize = olderPosts.size();
    			if(oldersize > 0){
    				if(oldersize > CACHE_SIZE){
    					posts = subList(olderPosts);
    				}else{
    					posts = olderPosts;
    				}
    			}else{
    				ObjectCache.saveObject(name, new ArrayList<Post>(0));
    				return;
    			}
    		 }
			ArrayList<Post> savePosts = new ArrayList<Post>(posts.size());
			for (Long cachePost : posts) {
				// Each saved id must still resolve in EntityMap, because the result is used
				// without a null check. The user is attached so that it is persisted along with
				// the post.
				Post post = EntityMap.getPost(cachePost);
				post.setUser2Cache(post.getUser());
				if(post.getRepost() != null){
					Post repost = EntityMap.getPost(post.getRepost().getPostId());
					repost.setUser2Cache(repost.getUser());
					post.setRepost(repost);
				}
				savePosts.add(post);
			}
			ObjectCache.saveObject(name, savePosts);
		}
    }
    
	/**
	 * Puts the batch at the front in its own order: it walks backward and inserts each id at index
	 * 0, so for a batch [a,b] ahead of [c] the result is [a,b,c]. Only ids whose post is in
	 * EntityMap with yn == 1 are kept. If latestPosts is empty and the batch is short, for example
	 * 3 new ids with 10 cached ones, the cached ids are moved in first and the result is the 3 new
	 * ids followed by the 10 cached ids.
	 */
	public void addLastestPosts(List<Long> posts) {
		if(posts!=null){
			int size = posts.size();
			int latestSize = latestPosts.size();
			if(latestSize == 0 && size < REQUEST_SIZE){
				latestPosts.addAll(olderPosts);
				olderPosts.clear();
			}
			for (int i = size-1; i > -1; i--) {
				Long postId = posts.get(i);
				Post post = EntityMap.getPost(postId);
				if(post!=null && post.getYn()==1){
					latestPosts.add(0, posts.get(i));
				}
			}
		}
    }
	
	/**
	 * Returns false once there is nothing older to load and true otherwise, including for a null
	 * batch. With latest posts present, the batch is appended. A short batch then either reaches
	 * the cached olderPosts and merges them (still true), or ends the data (false). Without latest
	 * posts, the batch goes to olderPosts, and a short batch returns false.
	 */
	public Boolean addOlderPosts(List<Long> posts) {
		if(posts != null){
			int size = posts.size();
			int latestSize = latestPosts.size();
			if(latestSize > 0){
				latestPosts.addAll(posts);
				if(size < REQUEST_SIZE){
					if(olderPosts.size() > 0){
						latestPosts.addAll(olderPosts);
						olderPosts.clear();
					}else{
						return false;
					}
				}
			}else{
				olderPosts.addAll(posts);
				if(size < REQUEST_SIZE){
					return false;
				}
			}
		}
        return true;
    }

    /**
     * Asks for posts newer than the newest known id: the front of latestPosts, otherwise the front
     * of olderPosts, otherwise 0.
     */
    public GetPostRequest getLatestRequest(long userId) {
    	GetPostRequest request = new GetPostRequest(String.valueOf(userId));
        int size = latestPosts.size();
		if(size > 0){
        	request.setMinPostId(latestPosts.get(0));
        }else{
        	int orderSize = olderPosts.size();
        	if(orderSize > 0){
        		request.setMinPostId(olderPosts.get(0));
        	}else{
        		request.setMinPostId(0L);
        	}
        }
        request.setSize(REQUEST_SIZE);
        return request;
    }

    /**
     * Pages below the oldest id in latestPosts. When cached olderPosts exist, their front id sets
     * minPostId, so the request fills only the gap between the two lists.
     */
    public GetPostRequest getOlderRequest(long userId) {
    	GetPostRequest request = new GetPostRequest(String.valueOf(userId));
    	int latestSize = latestPosts.size();
		if(latestSize > 0){
			request.setMaxPostId(latestPosts.get(latestSize-1));
			if(olderPosts.size() > 0){
				request.setMinPostId(olderPosts.get(0));
			}
        }else{
        	int olderSize = olderPosts.size();
        	if(olderSize > 0){
        		request.setMaxPostId(olderPosts.get(olderSize-1));
        	}else{
        		request.setMinPostId(0L);
        	}
        }
        request.setSize(REQUEST_SIZE);
        return request;
    }
    
    /**
     * Home requests always ask for page 1, set minPostId only from latestPosts and never consult
     * olderPosts.
     */
    public GetHomePostRequest getLatestHomeRequest(long userId, long homeUserId) {
        GetHomePostRequest request = new GetHomePostRequest(String.valueOf(userId));
        request.setHomeUserId(homeUserId);
        int size = latestPosts.size();
		if(size > 0){
        	request.setMinPostId(latestPosts.get(0));
        }
        request.setSize(REQUEST_SIZE);
        request.setPage(1);
        return request;
    }

    public GetHomePostRequest getOlderHomeRequest(long userId, long homeUserId) {
        GetHomePostRequest request = new GetHomePostRequest(String.valueOf(userId));
        int latestSize = latestPosts.size();
        if(latestSize>0){
        	request.setMaxPostId(latestPosts.get(latestSize-1));
        }
        request.setHomeUserId(homeUserId);
        request.setSize(REQUEST_SIZE);
        // Gives the page after the last full one. With 20 ids, ceil(1.33) = 2 and 20 < 30, so page
        // 2. With 30 ids, ceil(2.0) = 2 but 30 is not below 30, so page 3. With 0 ids, page 0
        // becomes 1.
        int page = (int)Math.ceil(latestSize/(REQUEST_SIZE*1.0));
        if(latestSize < page*REQUEST_SIZE){
        	request.setPage(page);
        }else{
        	request.setPage(page+1);
        }
        return request;
    }
	
	/**
	 * Sets the same bounds as getLatestRequest, plus the dimension id.
	 */
	public GetDimensionPostRequest getLatestDimensionPostRequest(long userId, long dimensionId) {
		GetDimensionPostRequest request = new GetDimensionPostRequest(userId);
		int size = latestPosts.size();
		if (size > 0) {
			request.setMinPostId(latestPosts.get(0));
		} else {
			int orderSize = olderPosts.size();
			if (orderSize > 0) {
				request.setMinPostId(olderPosts.get(0));
			} else {
				request.setMinPostId(0L);
			}
		}
		request.setDimensionId(dimensionId);
		request.setSize(REQUEST_SIZE);
		return request;
	}

	/**
	 * Sets the same bounds as getOlderRequest, plus the dimension id.
	 */
	public GetDimensionPostRequest getOlderDimensionPostRequest(long userId, long dimensionId) {
		GetDimensionPostRequest request = new GetDimensionPostRequest(userId);
		int latestSize = latestPosts.size();
		if (latestSize > 0) {
			request.setMaxPostId(latestPosts.get(latestSize - 1));
			if (olderPosts.size() > 0) {
				request.setMinPostId(olderPosts.get(0));
			}
		} else {
			int olderSize = olderPosts.size();
			if (olderSize > 0) {
				request.setMaxPostId(olderPosts.get(olderSize - 1));
			} else {
				request.setMinPostId(0L);
			}
		}
		request.setDimensionId(dimensionId);
		request.setSize(REQUEST_SIZE);
		return request;
	}

    public List<Long> getLatestPosts() {
    	// Returns the field itself rather than a copy, so changes made by callers change this
    	// timeline.
    	return (latestPosts.size()>0) ? latestPosts : olderPosts;
    }
    
    public boolean getCached(){
    	return cached;
    }

	public void removePost(Long postId) {
		// postId is a Long, so this calls remove(Object) and removes by value, not by index; only
		// the first matching entry is removed from each list.
		latestPosts.remove(postId);
		olderPosts.remove(postId);
	}

	public void clearPosts() {
		// Only the in-memory lists are emptied; the stored cache changes on the next saveCache.
		latestPosts.clear();
		olderPosts.clear();
	}
}
