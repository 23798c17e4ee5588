/*
 * Single callback that reports only a BusinessResult when a dimension join-type update finishes.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;

public interface IUpdateDimensionJoinTypeListener extends IBusinessResultListener {
    public void onUpdateDimensionJoinType(BusinessResult result);
}
