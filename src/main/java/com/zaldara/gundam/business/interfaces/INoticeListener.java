/*
 * Five callbacks: reading a notice gets only a BusinessResult, while latest and older fetches of
 * read and not-read notices each receive a BusinessResult and a List of Notice.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.Notice;

import java.util.List;

public interface INoticeListener extends IBusinessResultListener{
		
	public abstract void onReadNoticeListener(BusinessResult result);
	public abstract void onGetLastestReadNoticesListener(BusinessResult result,
			List<Notice> notices);
	public abstract void onGetOlderReadNoticesListener(BusinessResult result,
			List<Notice> notices);
	public abstract void onGetLastestNotReadNoticesListener(BusinessResult result ,List<Notice> notices);
	public abstract void onGetOlderNotReadNoticesListener(BusinessResult result , List<Notice> notices);
}
