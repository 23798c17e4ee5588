/*
 * One callback receiving a BusinessResult and four separate Production lists, passed as first
 * through fourth group.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Production;

import java.util.List;

public interface IGetAllLibProductionListener extends IBusinessResultListener {
	
	void onGettAllLibProduction(BusinessResult result, List<Production> firstGroup, List<Production> secondGroup, List<Production> thirdGroup, List<Production> fourthGroup);

}
