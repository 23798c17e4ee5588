/*
 * Receives a BusinessResult with a List of Privilege, plus the inherited token and Volley error
 * callbacks.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Privilege;

import java.util.List;

public interface IGetPrivilegeListener extends IBusinessResultListener {
 
	public abstract void getPrivilegeListener(BusinessResult result, List<Privilege> privileges);

}
