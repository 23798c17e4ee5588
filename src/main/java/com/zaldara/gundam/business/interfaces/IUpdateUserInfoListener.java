/*
 * Single callback that reports only a BusinessResult when a user info update finishes.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IUpdateUserInfoListener extends IBusinessResultListener {
    public void onUpdateUserInfoListener(BusinessResult result);
}
