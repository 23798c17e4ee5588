/*
 * Two callbacks: applying for a code gets only a BusinessResult, while fetching codes also
 * receives a List of InvitationCode.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.InvitationCode;

import java.util.List;

public interface IInvitationCodeListener extends IBusinessResultListener {
	
	public abstract void onApplyInvitationCode(BusinessResult result);
	public abstract void onGetInvitationCodes(BusinessResult result, List<InvitationCode> codes);

}
