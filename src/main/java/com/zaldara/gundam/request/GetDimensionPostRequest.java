/*
 * Loads the posts of one dimension in pages. size and dimensionId are sent every time. The max and
 * min post ids are sent only when CheckUtil.isNotNull accepts them.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class GetDimensionPostRequest implements ISaniiRequestBody {

    private Long userId;
    private Long maxPostId;//最上面的炎界id
    private Long minPostId;//最底下的炎界id;
    /**
     * size has no default, so it is sent as the text "null" unless setSize is called.
     */
    private Integer size;
    private Long dimensionId;

    public GetDimensionPostRequest(Long userId) {
        this.userId = userId;
    }

    @Override
    public Map<String, String> getRequestMap() {
        Map<String, String> map = new HashMap<String, String>(2);
        // dimensionId is also concatenated, so it becomes "null" when it was never set.
        map.put("size", size + "");
        map.put("dimensionId", dimensionId + "");
        // The two cursors are optional and independent. Setting only minPostId, for example, sends
        // minPostId without maxPostId.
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
        return userId + "";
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

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
