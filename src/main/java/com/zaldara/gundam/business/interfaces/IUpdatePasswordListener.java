/*
 * Single callback that reports only a BusinessResult when a password update finishes.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IUpdatePasswordListener extends IBusinessResultListener {
    public void onUpdatePassword(BusinessResult result);
}
