/*
 * Checks how SaniiRequest.getRequestData turns a body into signed request fields: the user id and
 * the body's own fields are kept, _sf lists the field names in order separated by semicolons, and
 * _st holds a digest built from the fields, the token and that list. A body with no user id is
 * refused.
 */
package com.zaldara.gundam.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldara.gundam.request.UserIdRequest;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The signature every call carries: the backend stand-in checks it the same way. */
public class SaniiRequestTest {

	@Test
	public void signsUserIdFieldsValuesAndToken() throws Exception {
		ISaniiRequestBody body = new ISaniiRequestBody() {
			@Override
			public String getUserId() {
				return "7";
			}

			@Override
			public Map<String, String> getRequestMap() {
				// A LinkedHashMap keeps insertion order, so the field list is predictable.
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("a", "1");
				return map;
			}
		};
		Map<String, String> data = SaniiRequest.getRequestData(body, "token");
		assertEquals("7", data.get("userId"));
		assertEquals("userId;a", data.get("_sf"));
		// md5("userId7" + "a1" + "token" + "userId;a")
		assertEquals("b8c6a5d7c0be78ee9c46f55f962a3b82", data.get("_st"));
		assertEquals("1", data.get("a"));
	}

	@Test
	public void refusesABodyWithoutUser() throws Exception {
		try {
			SaniiRequest.getRequestData(new UserIdRequest((String) null), "noToken");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
