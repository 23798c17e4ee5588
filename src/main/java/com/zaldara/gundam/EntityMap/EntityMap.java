/*
 * Process-wide in-memory caches of posts, users and images keyed by their ids, plus a string-keyed
 * scratch map, all held in static ConcurrentHashMaps so any thread can read and write them. Put
 * methods replace any entry with the same id, and null items or lists are skipped. The
 * count-update methods change already cached objects in place, so every holder of that reference
 * sees the new counts; only images get a fresh entry when none is cached.
 */
package com.zaldara.gundam.EntityMap;

import com.zaldara.gundam.domain.Image;
import com.zaldara.gundam.domain.ImageCount;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.PostCount;
import com.zaldara.gundam.domain.User;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 实体对象的map
 * 
 */
public class EntityMap {

	private static ConcurrentMap<Long,Post> postMap = new ConcurrentHashMap<Long, Post>();
	public static void putPost(Post post) {
		if (post != null) {
			postMap.put(post.getPostId(), post);
		}
	}
	/**
	 * ConcurrentHashMap rejects null keys, so a null postId throws NullPointerException here;
	 * checkCachedPost tests for null before calling this.
	 */
	public static Post getPost(Long postId) {
		return postMap.get(postId);
	}
	public static void updatePosts(List<Post> posts) {
		if (posts != null) {
			for(Post post : posts) {
				putPost(post);
			}
		}
	}
	/**
	 * Only updates a post already in the cache; ids of zero or below and uncached posts are
	 * ignored, unlike updateImageCount.
	 */
	public static void updatePostCount(PostCount postCount) {
		if (postCount != null && postCount.getPostId() > 0) {
			Post post = getPost(postCount.getPostId());
			if (post != null) {
				post.setBurningCount(postCount.getBurningCount());
				post.setRepostsCount(postCount.getRepostsCount());
				post.setCommentsCount(postCount.getCommentsCount());
			}
		}
	}
	public static boolean checkCachedPost(Long postId) {
		return postId != null && getPost(postId) != null;
	}
	
	private static ConcurrentMap<Long,User> userMap = new ConcurrentHashMap<Long, User>();
	public static void putUser(User user) {
		if (user != null) {
			userMap.put(user.getUserId(), user);
		}
	}
	public static User getUser(Long userId) {
		return userMap.get(userId);
	}
	public static void putUsers(List<User> users) {
		if (users != null) {
			for(User user : users) {
				putUser(user);
			}
		}
	}

	public static int getUserCount(){
		return userMap.size();
	}
	
	public static int getPostCount(){
		return postMap.size();
	}
	
	private static ConcurrentMap<Long,Image> imageMap = new ConcurrentHashMap<Long, Image>();
	public static void putImage(Image image) {
		if (image != null) {
			imageMap.put(image.getImageId(), image);
		}
	}
	public static Image getImage(Long imageId) {
		return imageMap.get(imageId);
	}
	public static void updateImages(List<Image> images) {
		if (images != null) {
			for(Image image : images) {
				putImage(image);
			}
		}
	}
	/**
	 * When the image is not cached, builds a new Image holding only the id, counts and burning
	 * flag and caches it, so later getImage calls find it.
	 */
	public static void updateImageCount(ImageCount imageCount) {
		if (imageCount != null && imageCount.getImageId() > 0) {
			Image image = getImage(imageCount.getImageId());
			if (image != null) {
				image.setBurningCount(imageCount.getBurningCount());
				image.setRepostsCount(imageCount.getRepostsCount());
				image.setCommentsCount(imageCount.getCommentsCount());
				image.setBurning(imageCount.isBurning());
			} else {
				image = new Image();
				image.setImageId(imageCount.getImageId());
				image.setBurningCount(imageCount.getBurningCount());
				image.setRepostsCount(imageCount.getRepostsCount());
				image.setCommentsCount(imageCount.getCommentsCount());
				image.setBurning(imageCount.isBurning());
				
				putImage(image);
			}
		}
	}
	public static boolean checkCachedImage(Long imageId) {
		return imageId != null && getImage(imageId) != null;
	}
	
	/**
	 * Scratch storage for arbitrary values; putTemp silently drops null values, while a null key
	 * throws NullPointerException in getTemp, removeTemp, and putTemp when the value is non-null.
	 */
	private static ConcurrentMap<String,Object> tempMap = new ConcurrentHashMap<String, Object>();
	public static void putTemp(String key, Object value) {
		if (value != null) {
			tempMap.put(key, value);
		}
	}
	public static Object getTemp(String key) {
		return tempMap.get(key);
	}
	public static void removeTemp(String key) {
		tempMap.remove(key);
	}
}
