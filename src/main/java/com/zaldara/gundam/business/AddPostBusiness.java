/*
 * Sends a new post synchronously. SaniiRequest.getRequestData turns the request and the current
 * token into form fields, xUtils posts them, and the response is returned as parsed JSON. sendSync
 * blocks the calling thread until the response arrives or the 1000 * 120 = 120 000 ms socket
 * timeout is reached.
 */
package com.zaldara.gundam.business;

import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.network.SaniiRequest;
import com.zaldara.gundam.request.AddPostRequest;
import com.zaldara.gundam.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AddPostBusiness {	
	
	
	@SuppressWarnings("deprecation")
	public static JSONObject addPostSync(AddPostRequest request) throws Exception {
		
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(1000 * 120);
		RequestParams params = new RequestParams();
		
		Map<String, String> map = SaniiRequest.getRequestData(request, CurrentUser.getToken());
		Iterator<String> iterator = map.keySet().iterator();
		String key = null;
		
		while (iterator.hasNext()) {
			key = iterator.next();
			params.addBodyParameter(key, map.get(key));
		}

		ResponseStream response = http.sendSync(HttpRequest.HttpMethod.POST, SaniiAPI.local("https://api.sample-app.example/post/add"), params);
		
		return Utils.getJSONFromResponse(response);
		
	}
}
