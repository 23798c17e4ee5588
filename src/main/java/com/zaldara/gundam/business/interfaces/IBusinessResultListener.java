/*
 * Base of every listener here, adding onTokenError to Volley's Response.ErrorListener and its
 * onErrorResponse.
 */
package com.zaldara.gundam.business.interfaces;

import com.android.volley.Response;
import com.zaldara.gundam.business.BusinessResult;

public interface IBusinessResultListener extends Response.ErrorListener {

	void onTokenError(BusinessResult result);
}
