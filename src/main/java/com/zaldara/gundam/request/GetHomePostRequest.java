/*
 * Loads, in pages, the posts of the user named by homeUserId. getUserId returns the requesting
 * user's id, exactly as the string given to the constructor.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class GetHomePostRequest implements ISaniiRequestBody {

    private String userId;
    /**
     * Unlike in GetDimensionPostRequest, both cursors start at 0 rather than null. They therefore
     * reach the isNotNull checks with a value unless they are set to null.
     */
    private Long maxPostId = 0L;//最上面的炎界id
    private Long minPostId = 0L;//最底下的炎界id;
    private Integer size = 15;
    /**
     * Neither page nor homeUserId has a default. Both are concatenated in getRequestMap, so an
     * unset one is sent as "null", while size defaults to 15.
     */
    private Integer page;
    private Long homeUserId;

    public GetHomePostRequest(String userId) {
        this.userId = userId;
    }

    public Long getMaxPostId() {
        return maxPostId;
    }

    public void setMaxPostId(Long maxPostId) {
        this.maxPostId = maxPostId;
    }

    public Long getMinPostId() {
        return minPostId;
    }

    public void setMinPostId(Long minPostId) {
        this.minPostId = minPostId;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Long getHomeUserId() {
        return homeUserId;
    }

    public void setHomeUserId(Long homeUserId) {
        this.homeUserId = homeUserId;
    }

    @Override
    public Map<String, String> getRequestMap() {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("size", size + "");
        map.put("page", page + "");
        map.put("homeUserId", homeUserId + "");
        if (CheckUtil.isNotNull(minPostId)) {
            map.put("minPostId", minPostId + "");
        }
        if (CheckUtil.isNotNull(maxPostId)) {
            map.put("maxPostId", maxPostId + "");
        }
        return map;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
