/*
 * Receives a BusinessResult with a List of Production, besides the inherited token and Volley
 * error callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IQueryProductionListener extends IBusinessResultListener {

	public abstract void onQueryProductionListener(BusinessResult result,
			List<Production> productions);

}
