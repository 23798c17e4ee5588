/*
 * Single callback that reports only a BusinessResult when a dimension name update finishes.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IUpdateDimensionNameListener extends IBusinessResultListener {
    public void onUpdateDimensionName(BusinessResult result);
}
