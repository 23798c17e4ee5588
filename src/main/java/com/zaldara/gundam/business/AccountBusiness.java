/*
 * Wraps the account and user endpoints of the backend. Each public method builds a request object,
 * wraps the caller's typed listener in a Volley response listener that turns the BusinessResult
 * into that listener's callback, and sends it through SaniiAPI.requestAPI. The token argument is
 * either the literal "noToken" (field checks, login, register, password reset) or CurrentUser's
 * token. Login, registration and both third-party flows pass a successful response through
 * dealDoLogin, which makes the returned user current and writes an account record (token,
 * password, login time, push ids) to CurrentUser's cache; updatePassword instead patches the
 * existing record. Third-party registration skips Volley and posts a multipart form with an image
 * through xUtils HttpUtils.
 */
package com.zaldara.gundam.business;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.interfaces.IBusinessResultListener;
import com.zaldara.gundam.business.interfaces.IGetUserDetailListener;
import com.zaldara.gundam.business.interfaces.IHeartbeatListener;
import com.zaldara.gundam.business.interfaces.IKeepAliveListener;
import com.zaldara.gundam.business.interfaces.ILoginListener;
import com.zaldara.gundam.business.interfaces.ILogoutListener;
import com.zaldara.gundam.business.interfaces.IPushBindListener;
import com.zaldara.gundam.business.interfaces.IQueryUserListener;
import com.zaldara.gundam.business.interfaces.IRegisterFieldCheckListener;
import com.zaldara.gundam.business.interfaces.IRegisterListener;
import com.zaldara.gundam.business.interfaces.IRepasswordApplyListener;
import com.zaldara.gundam.business.interfaces.IUpdatePasswordListener;
import com.zaldara.gundam.business.interfaces.IUpdateUserInfoListener;
import com.zaldara.gundam.business.interfaces.IUserInfoListener;
import com.zaldara.gundam.domain.KeepAlive;
import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.domain.UserDetail;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.network.SaniiRequest;
import com.zaldara.gundam.request.ConnectionRequest;
import com.zaldara.gundam.request.GetUserRequest;
import com.zaldara.gundam.request.HeartbeatRequest;
import com.zaldara.gundam.request.LoginRequest;
import com.zaldara.gundam.request.PushBindRequest;
import com.zaldara.gundam.request.QueryRequest;
import com.zaldara.gundam.request.RegisterFieldCheckRequest;
import com.zaldara.gundam.request.RegisterRequest;
import com.zaldara.gundam.request.RepasswordApplyRequest;
import com.zaldara.gundam.request.ThirdPartyLoginLoginRequest;
import com.zaldara.gundam.request.ThirdPartyRegisterRequest;
import com.zaldara.gundam.request.UpdatePasswordRequest;
import com.zaldara.gundam.request.UpdateUserInfoRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.Json2BeanUtil;
import com.zaldara.gundam.util.PushMessageUtils;
import com.zaldara.gundam.util.SecurityUtil;
import com.zaldara.gundam.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountBusiness {
	
	/**
	 * Asks the server whether an invitation code is acceptable; the answer reaches onCheck as the
	 * BusinessResult, with no parsing here. The email and nickname checks below have the same
	 * shape and differ only in the field name and the endpoint.
	 */
	public static void checkInvitationCode(final IRegisterFieldCheckListener listener, final String code) throws Exception {
		RegisterFieldCheckRequest request = new RegisterFieldCheckRequest("code", code);
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onCheck(result);
			}
		};
		
		// Registration has no session yet, so the literal "noToken" goes where a user token would.
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/code/check", request, innerListener, listener);
	}
	
	public static void checkEmail(final IRegisterFieldCheckListener listener, final String email) throws Exception {
		RegisterFieldCheckRequest request = new RegisterFieldCheckRequest("email", email);
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onCheck(result);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/email/check", request, innerListener, listener);
	}
		
	public static void checkNickname(final IRegisterFieldCheckListener listener, final String nickname) throws Exception {
		RegisterFieldCheckRequest request = new RegisterFieldCheckRequest("nickname", nickname);
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onCheck(result);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/nickname/check", request, innerListener, listener);
	}

	/**
	 * Encrypts the plain password with SecurityUtil before anything is sent; the encrypted form is
	 * both what the server receives and what dealDoLogin stores in the cached account info.
	 */
	public static void login(final ILoginListener listener, final String account, final String password) throws Exception {
		final String securityPassword = SecurityUtil.encrypt(password);
		loginWithSecurityPassword(listener, account, securityPassword);
	}
	
	/**
	 * Callers that already hold the encrypted password, such as the value a previous login cached,
	 * can call this directly and skip re-encryption.
	 */
	public static void loginWithSecurityPassword(final ILoginListener listener, final String account, final String securityPassword) throws Exception {

		// The request carries the device UUID, the push binding read from the application context
		// and the fixed string "1.0" alongside the credentials.
		String device = Tools.deviceUUID();
		PushBind pb = PushMessageUtils.getBind(N13Application.getContext());
		LoginRequest request = new LoginRequest(account, securityPassword, "1.0", device, pb);

		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				// user stays null unless the response succeeds and dealDoLogin parses and caches
				// it.
				User user = null;
				
				if (result.isSuccess()) {
					try {
						user = doLogin(result.getOriginalJson(), listener, securityPassword);
					} catch (Exception e) {
						// A parsing or caching exception swaps result for the build-object error
						// result, so the listener sees a failure with a null user rather than a
						// success with no user.
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("login.onResponse exception %s json = %s", e.getMessage(), result.getOriginalJson()), e);
					}
				}
				
				// Reached once per response, whether the outcome is success, a server error or a
				// local build error.
				listener.loginListener(result, user);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/login", request, innerListener, listener);
	}
	
	/**
	 * Password-login variant, which records the session as not third-party.
	 */
	private static User doLogin(JSONObject json, IBusinessResultListener listener, String securityPassword) throws Exception {
		return dealDoLogin(json, listener, securityPassword, false);
	}
	
	/**
	 * Lets the third-party flows set the third-party flag in the stored account info.
	 */
	private static User doLogin(JSONObject json, IBusinessResultListener listener, String securityPassword, boolean isThirdPartyLogin) throws Exception {
		
		
		return dealDoLogin(json, listener, securityPassword, isThirdPartyLogin);
	}
	
	/**
	 * Order matters: the user is made current and cached before reloadUserDimension and
	 * getUserAccountInfo, which read CurrentUser's state. A missing "data", "token" or "loginTime"
	 * throws JSONException, which callers turn into a build-object error. An exception after
	 * changeCurrentUser leaves the new user current and cached while the account info is not
	 * rewritten.
	 */
	private static User dealDoLogin(JSONObject json, IBusinessResultListener listener, String securityPassword, boolean isThirdPartyLogin) throws Exception {
		
		JSONObject data = json.getJSONObject("data");
        User user = Json2BeanUtil.getUser(data);
        
        CurrentUser.changeCurrentUser(user);
        
        CurrentUser.saveUser2Cache();
        
        //刷新当前用户维度信息
    	CurrentUser.reloadUserDimension();
        
        UserAccountInfo userAccountInfo = CurrentUser.getUserAccountInfo();
        // The cached record is reused only when it belongs to the same user id; otherwise a fresh
        // UserAccountInfo starts, so no field from another account carries over.
        if(userAccountInfo == null || userAccountInfo.getUserId() != user.getUserId()) {
        	userAccountInfo =  new UserAccountInfo();
        }
        
        userAccountInfo.setSecurityPassword(securityPassword); //保存加密后的密码
        // Each login clears the logged-out flag and marks push as not yet bound, whatever the
        // previous record held.
        userAccountInfo.setLogout(false);
        userAccountInfo.setPushBind(false);
        userAccountInfo.setToken(data.getString("token"));
        userAccountInfo.setLastLoginTime(data.getLong("loginTime"));
        userAccountInfo.setUserId(user.getUserId());
        userAccountInfo.setThirdPartyLogin(isThirdPartyLogin);
        // pushUserId and pushChannelId are optional in the response: optString and optLong give an
        // empty string and 0 when they are absent.
        userAccountInfo.setPushUserId(data.optString("pushUserId"));
        userAccountInfo.setPushChannelId(data.optLong("pushChannelId"));
        
        // Persisting the record here makes the new token what CurrentUser.getToken returns for
        // later calls.
        CurrentUser.saveUserAccountInfo2Cache(userAccountInfo);
        
        return user;
	}
	
	/**
	 * Runs after a password change. It refreshes the current user and replaces only the stored
	 * password and token, keeping the logout, push and login-time fields. It expects CurrentUser
	 * to already hold account info; a null there throws, and updatePassword reports that as a
	 * build-object error.
	 */
	private static User doUpdatePassowrd(JSONObject json, IBusinessResultListener listener, String securityPassword) throws Exception {
		
		JSONObject data = json.getJSONObject("data");
        User user = Json2BeanUtil.getUser(data);
        
        CurrentUser.changeCurrentUser(user);
        
        CurrentUser.saveUser2Cache();
        
        UserAccountInfo userAccountInfo = CurrentUser.getUserAccountInfo();
        
        userAccountInfo.setSecurityPassword(securityPassword); //保存加密后的密码
        userAccountInfo.setToken(data.getString("token"));
        
        CurrentUser.saveUserAccountInfo2Cache(userAccountInfo);
        
        return user;
	}
	
	/**
	 * Pings the server with the current user and token; on success only "systemTime" is read into
	 * a KeepAlive, which stays null on failure.
	 */
	public static void keepAlive(final IKeepAliveListener listener) throws Exception {
		
		User user = CurrentUser.getCurrentUser();
		// The token is read once, when the call is made, not when the response arrives.
		String token = CurrentUser.getToken();

		ConnectionRequest connectionRequest = new ConnectionRequest(user);
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				
				KeepAlive keepAlive = null;
				
				if (result.isSuccess()) {
					try {
						JSONObject data = result.getDataAsJsonObject();
						keepAlive = new KeepAlive();
						keepAlive.setSystemTime(data.getLong("systemTime"));
					} catch (Exception e) {
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("keepAlive.onResponse exception %s json = %s", e.getMessage(), result), e);
					}
				}
				
				listener.onKeepAliveListener(result, keepAlive);
			}
		};
		
		SaniiAPI.requestAPI(token, Request.Method.POST, "account/keepAlive", connectionRequest, innerListener, listener);
	}

	/**
	 * A successful registration is handled as a login: doLogin processes the response data, the
	 * new user becomes current, and the password from the request is stored as given.
	 */
	public static void register(final IRegisterListener listener, final RegisterRequest request) throws Exception {

		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				User user = null;
				if (result.isSuccess()) {
					try {
						user = doLogin(result.getOriginalJson(), listener, request.getPassword());
					} catch (Exception e) {
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("register.onResponse exception %s json = %s", e.getMessage(), result.getOriginalJson()), e);
					}
				}
				
				listener.registerListener(result, user);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/register", request, innerListener, listener);
	}
	
	/**
	 * Fetches a user by GET with the current token and parses the response data into a User;
	 * unlike login, nothing is written to CurrentUser.
	 */
	public static void getUserInfo(final IUserInfoListener listener, GetUserRequest request) throws Exception {
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				
				User user = null;
				
				if (result.isSuccess()) {
					try {
						JSONObject data = result.getDataAsJsonObject(); 
						user = Json2BeanUtil.getUser(data);
					} catch (Exception e) {
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("getUserInfo.onResponse exception %s json = %s", e.getMessage(), result.getDataAsJsonObject()), e);
					}
				}
				
				listener.getUserInfoListener(result, user);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "user/get", request, innerListener, listener);
	}
	
	/**
	 * Returns the users parsed from the response data array; the list stays null when the call
	 * fails.
	 */
	public static void querUser(final IQueryUserListener listener, QueryRequest request) throws Exception {
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				
				List<User> users = null;
				
				if (result.isSuccess()) {
					
					users = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
				}
				
				listener.onQueryUserListener(result, users);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "user/query", request, innerListener, listener);
	}

	/**
	 * Only notifies the server; no CurrentUser or cached state is cleared here.
	 */
	public static void logout(final ILogoutListener listener, Long userId) throws Exception {
		
		// String concatenation turns the id into text, so a null userId is sent as "null".
		UserIdRequest request = new UserIdRequest(userId + "");
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.logoutListener(result);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "account/logout", request, innerListener, listener);
	}

	public static void updateUserInfo(final IUpdateUserInfoListener listener, UpdateUserInfoRequest request) throws Exception {
		
		String token = CurrentUser.getToken();

		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onUpdateUserInfoListener(result);
			}
		};
		
		SaniiAPI.requestAPI(token, Request.Method.POST, "user/update", request, innerListener, listener);
	}

	/**
	 * pushBind must be non-null because its ids are read before the request is built; userId is
	 * converted to text as in logout.
	 */
	public static void pushBind(final IPushBindListener listener, Long userId, PushBind pushBind) throws Exception {
		
		PushBindRequest request = new PushBindRequest(userId + "", pushBind.getPushUserId(), pushBind.getPushChannelId());
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onPushBindListener(result);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "account/pushbind", request, innerListener, listener);
	}

	public static void heartbeat(final IHeartbeatListener listener, final HeartbeatRequest request) throws Exception {
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				
				// The message stays empty when the call fails or the response has no data object.
				String message = "";

        		if (result.isSuccess()) {
        			JSONObject object = result.getDataAsJsonObject();
        			
        			if(object != null) {
        				try {
							// putOpt adds nothing when the value is null, and a JSONException is
							// ignored, so the message is still built from the data as received.
							object.putOpt("lastPostId", request.getLastPostId());
						} catch (JSONException e) {
						}
        				
            			// The listener gets the whole data object, including the added lastPostId,
            			// as one JSON string.
            			message = object.toString();
        			}
        		}
				
				listener.onHeartbeatListener(result, message);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "user/heartbeat", request, innerListener, listener);
	}
	
	public static void updatePassword(final IUpdatePasswordListener listener, final UpdatePasswordRequest request) throws Exception {
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				if (result.isSuccess()) {
					try {
						// Stores request.getNewPassword() as the cached password, together with
						// the new token from the response, so the session stays usable after the
						// change.
						doUpdatePassowrd(result.getOriginalJson(), listener, request.getNewPassword());
					} catch (Exception e) {
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("updatePassword.onResponse exception %s json = %s", e.getMessage(), result.getOriginalJson()), e);
					}
				}
				
				listener.onUpdatePassword(result);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "account/password/update", request, innerListener, listener);
	}
	
	/**
	 * A password reset needs no session, so it uses "noToken"; the result is passed through
	 * unparsed.
	 */
	public static void repasswordApply(final IRepasswordApplyListener listener, final RepasswordApplyRequest request) throws Exception {

		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				listener.onRepassword(result);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/repassword/apply", request, innerListener, listener);
	}
	
	/**
	 * Works like getUserInfo but calls a different endpoint and parses into a UserDetail, which
	 * stays null when the call fails.
	 */
	public static void getUserDetail(final IGetUserDetailListener listener, GetUserRequest request) throws Exception {
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				
				UserDetail userDetail = null;
				
				if (result.isSuccess()) {
					userDetail = Json2BeanUtil.getUserDetail(result.getDataAsJsonObject());
				}
				
				listener.onGetUserDetailListener(result, userDetail);
			}
		};
		
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "user/detail/get", request, innerListener, listener);
	}
	
	
	public static void thirdPartyLogin(final ILoginListener listener, ThirdPartyLoginLoginRequest request) throws Exception {

		String device = Tools.deviceUUID();
		PushBind pb = PushMessageUtils.getBind(N13Application.getContext());
		
		// Device and push binding are written into the caller's request object, which is changed
		// before sending.
		request.setDevice(device);
		request.setPushBind(pb);
		
		Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {
			@Override
			public void onResponse(BusinessResult result) {
				User user = null;
				
				if (result.isSuccess()) {
					try {
						// Third-party accounts have no password here, so an empty string is stored
						// and the record is flagged as third-party.
						user = doLogin(result.getOriginalJson(), listener, "", true);
					} catch (Exception e) {
						result = BusinessResult.getBuildObjectErrorResult();
						Log.e(BusinessConstants.LOG_TAG, String.format("login.onResponse exception %s json = %s", e.getMessage(), result.getOriginalJson()), e);
					}
				}
				
				listener.loginListener(result, user);
			}
		};
		
		SaniiAPI.requestAPI("noToken", Request.Method.POST, "account/login/thirdParty", request, innerListener, listener);
		
	}
	
	/**
	 * Registers a third-party account with an image as a multipart upload, then logs in from the
	 * response the same way thirdPartyLogin does.
	 */
	public static void thirdPartyRegister(final IRegisterListener listener, ThirdPartyRegisterRequest request, final Bitmap bitmap) throws Exception {
		
		String device = Tools.deviceUUID();
		PushBind pb = PushMessageUtils.getBind(N13Application.getContext());
		
		request.setDevice(device);
		request.setPushBind(pb);
		
		thirdPartyRegister(request, bitmap, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// delivered stops a second notification: if registerListener itself
						// throws, the outer catch must not send an extra error callback.
						boolean delivered = false;
						try {
							JSONTokener jsonParser = new JSONTokener(responseInfo.result);
							// A body whose first value is not a JSON object fails this cast and
							// ends in the outer catch, which reports a build-object error.
							JSONObject resultJson = (JSONObject) jsonParser.nextValue();
							BusinessResult result = new BusinessResult(resultJson);
							User user = null;
							
							if (result.isSuccess()) {
								// The bitmap is recycled only after the server reports success,
								// before doLogin runs.
								bitmap.recycle();
								try {
									user = doLogin(result.getOriginalJson(), listener, "", true);
								} catch (Exception e) {
									result = BusinessResult.getBuildObjectErrorResult();
									Log.e(BusinessConstants.LOG_TAG, String.format("register.onResponse exception %s json = %s", e.getMessage(), result.getOriginalJson()), e);
								}
							}
							
							delivered = true;
							listener.registerListener(result, user);
						} catch(Exception ex) {
							Log.e("serviceLog", "thirdPartyRegister.onSuccess exception " + ex.getMessage(), ex);
							if (!delivered) {
								listener.registerListener(BusinessResult.getBuildObjectErrorResult(), null);
							}
						}					
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
				    }
				});
	}
	
	/**
	 * Compresses the bitmap in memory to JPEG at quality 100 and attaches the bytes as the "file"
	 * body part; the socket timeout is 1000 * 60 = 60 000 ms.
	 */
	private static void thirdPartyRegister(ThirdPartyRegisterRequest request, Bitmap bitmap, RequestCallBack<String> callBack) throws Exception {

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(1000 * 60);

		RequestParams params = new RequestParams();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		InputStream in;
		long fileLength = 0;
		
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] bytes = baos.toByteArray();
			in = new ByteArrayInputStream(bytes);
			params.addBodyParameter("file", in, bytes.length);
			fileLength = bytes.length;
		} finally {
			// The finally block closes the buffer even when compress throws; the exception then
			// propagates and nothing is sent.
			baos.close();
		}
		
		// fileLength is set before getRequestData runs, so the value is part of the form fields
		// built from the request.
		request.setFileLength(fileLength);
		
		// Each entry that getRequestData builds with the current token becomes a plain form field
		// next to the file part.
		Map<String, String> map = SaniiRequest.getRequestData(request, CurrentUser.getToken());
		Iterator<String> iterator = map.keySet().iterator();
		String key = null;
		
		while (iterator.hasNext()) {
			key = iterator.next();
			params.addBodyParameter(key, map.get(key));
		}

		// The send is asynchronous; callBack runs when the response arrives.
		http.send(HttpRequest.HttpMethod.POST, SaniiAPI.local("https://api.sample-app.example/account/register/thirdParty"), params, callBack);
	}
	
}
