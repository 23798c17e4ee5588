/*
 * Receives a BusinessResult and two Dimension lists, potential and concerns, plus the inherited
 * error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Dimension;

import java.util.List;

public interface IGetUserDimensionListener extends IBusinessResultListener {

	void onGetUserDimension(BusinessResult result,
			List<Dimension> potential, List<Dimension> concerns);

}
