/*
 * Builds a partial profile update. Each of sign, sex, birthday and cartoonday goes into the map
 * only when CheckUtil.isNotNull accepts it, so fields that were left untouched are not sent. The
 * user id is kept as the string given and returned unchanged.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoRequest implements ISaniiRequestBody{
	
	private Date cartoonday;
	private String userId;
	private String sign;
	private Integer sex;
	private Date birthday;

	public UpdateUserInfoRequest(String userId){
		this.userId = userId;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> requestMap = new HashMap<String, String>(3);
		if(CheckUtil.isNotNull(sign))
			requestMap.put("sign", sign);
		if(CheckUtil.isNotNull(sex))
			requestMap.put("sex", sex + "");
		if(CheckUtil.isNotNull(birthday))
			requestMap.put("birthday", birthday.getTime()+"");
		if(CheckUtil.isNotNull(cartoonday)){
			requestMap.put("cartoonday", cartoonday.getTime()+"");
		}
		return requestMap;
	}

	@Override
	public String getUserId() {
		return userId;
	}
	
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public Date getCartoonday() {
		return cartoonday;
	}

	public void setCartoonday(Date cartoonday) {
		this.cartoonday = cartoonday;
	}

	
}
