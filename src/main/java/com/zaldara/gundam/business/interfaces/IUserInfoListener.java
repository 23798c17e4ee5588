/*
 * Callback that hands back a BusinessResult together with the fetched User object.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.User;

/**
 * 获取用户信息
 */
public interface IUserInfoListener extends IBusinessResultListener {
    public void getUserInfoListener(BusinessResult result, User user);
}
