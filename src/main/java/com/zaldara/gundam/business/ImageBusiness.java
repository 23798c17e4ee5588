/*
 * Fetches image counters. It sends the caller's GetImageCounterRequest with the current token to
 * image/counter/get and, when the response succeeds, converts the data array into ImageCount
 * objects for the listener; on failure the listener gets a null list along with the response.
 */
package com.zaldara.gundam.business;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IGetImageCounterListener;
import com.zaldara.gundam.domain.ImageCount;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetImageCounterRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 图片操作
 */
public class ImageBusiness {
    /**
     * get the counter of image
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getImageCounter(final IGetImageCounterListener listener, final GetImageCounterRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<ImageCount> imageCountList = null;
                if (response.isSuccess()) {
                    JSONArray jsonArray = response.getDataAsJsonArray();

                    // Parsing is left entirely to Json2BeanUtil.getImageCounts, and no check is
                    // made here on the array, including when it is null.
                    imageCountList = Json2BeanUtil.getImageCounts(jsonArray);
                }
                listener.onGetImageCounter(response, imageCountList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "image/counter/get", request, responseListener, listener);
    }
}
