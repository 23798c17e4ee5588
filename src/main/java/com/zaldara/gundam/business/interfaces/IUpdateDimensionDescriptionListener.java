/*
 * Single callback that reports only a BusinessResult when a dimension's description update
 * finishes.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IUpdateDimensionDescriptionListener extends IBusinessResultListener {
    public void onUpdateDimensionDescription(BusinessResult result);
}
