/*
 * Holds the fields of a new post and flattens them into string parameters for the request body.
 * The fields are filled either through the setters or from a locally created PostContent by
 * getRequestByPostContent. The text and the skill type are always put in the map. A repost,
 * picture list, video, link, dimension and right group are added only when present.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.PostContent;
import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPostRequest implements ISaniiRequestBody {

	private String text;
	private Post repost;
	private String picUrls;
	private String videoUrl;
	private String linkUrl;
	/**
	 * dimensionId and rightGroupId start at 0 rather than null, so by default they reach the
	 * CheckUtil.isNotNull checks in getRequestMap with a value.
	 */
	private Long dimensionId = 0L;
	private Long rightGroupId = 0L; // 权限组ID
	/**
	 * Stays 0 unless set, which matches neither INITIATIVE_SKILL_ULT nor INITIATIVE_SKILL_NUDGE.
	 * getRequestMap sends it in every case.
	 */
	private int initiativeSkillType;
	private long userId;

	public static final int INITIATIVE_SKILL_ULT = 1;// 大招
	public static final int INITIATIVE_SKILL_NUDGE = 2;// 突刺

	public AddPostRequest(long userId) {
		super();
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", text);
		if (repost != null) {
			// Only the id of the reposted Post is sent, not the Post itself.
			map.put("repostId", repost.getPostId() + "");
		}
		if (CheckUtil.isNotNull(picUrls)) {
			map.put("picUrls", picUrls);
		}
		if (CheckUtil.isNotNull(videoUrl)) {
			map.put("videoUrl", videoUrl);
		}
		if (CheckUtil.isNotNull(linkUrl)) {
			map.put("linkUrl", linkUrl);
		}
		if (CheckUtil.isNotNull(dimensionId)) {
			map.put("dimensionId", dimensionId + "");
		}
		if (CheckUtil.isNotNull(rightGroupId)) {
			map.put("rightGroupId", rightGroupId + "");
		}
		map.put("initiativeSkillType", initiativeSkillType + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Post getRepost() {
		return repost;
	}

	public void setRepost(Post repost) {
		this.repost = repost;
	}

	public String getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public Long getRightGroupId() {
		return rightGroupId;
	}

	public void setRightGroupId(Long rightGroupId) {
		this.rightGroupId = rightGroupId;
	}

	public int getInitiativeSkillType() {
		return initiativeSkillType;
	}

	public void setInitiativeSkillType(int initiativeSkillType) {
		this.initiativeSkillType = initiativeSkillType;
	}

	/**
	 * 从本地创建的post对象转换过来
	 */
	public static AddPostRequest getRequestByPostContent(PostContent post) {
		// Long.parseLong throws NumberFormatException when the PostContent user id is not a
		// decimal number, and then no request is built.
		AddPostRequest request = new AddPostRequest(Long.parseLong(post
				.getUserId()));
		request.setText(post.getText());
		StringBuilder sb = new StringBuilder();
		try {
			List<String> postPics = post.getPicKeys();
			// Joins the keys with commas. For ["a", "b"] the builder holds "a,b," with length 4,
			// and delete(3, 4) drops the trailing comma to give "a,b". An empty list leaves
			// picUrls as an empty string.
			for (String pickey : postPics) {
				sb.append(pickey);
				sb.append(",");
			}
			int l = sb.length();
			if (l > 0) {
				sb.delete(l - 1, l);
			}
			request.setPicUrls(sb.toString());
		} finally {
			sb.delete(0, sb.length());
		}

		request.setDimensionId(post.getDimensionId());

		if (post.isUlt()) {
			// 1 is the INITIATIVE_SKILL_ULT value; a post that is not an ult keeps the default 0.
			request.setInitiativeSkillType(1);
		}

		if (post.getRepostId() != null) {
			// The repost is looked up through EntityMap by its id, and getRequestMap later reads
			// back only its post id.
			request.setRepost(EntityMap.getPost(post.getRepostId()));
		}
		return request;
	}

}
