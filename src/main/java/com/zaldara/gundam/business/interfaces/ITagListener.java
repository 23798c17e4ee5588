/*
 * Callback contract for tags: one method receives a BusinessResult plus the full tag list and the
 * selected subset, the other only a BusinessResult.
 */
package com.zaldara.gundam.business.interfaces;

import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.domain.InterestTag;

import java.util.List;

public interface ITagListener extends IBusinessResultListener {
    public void onGetAllTagsListener(BusinessResult result, List<InterestTag> allTags, List<InterestTag> selectedTags);
    public void onSubmitSelectTags(BusinessResult result);
}
