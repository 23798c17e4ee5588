/*
 * Runs the login screen, which signs in either with an account and password through
 * AccountBusiness.login or through a social-SDK OAuth flow that ends in
 * AccountBusiness.thirdPartyLogin. Both paths report back through the ILoginListener callbacks
 * loginListener and onErrorResponse. Those callbacks route a successful user to tag selection or
 * the main screen, or route to third-party registration. The flags isRun and isThirdPartyLogining
 * block a second submission while a request is in flight, and one ProgressDialog in loading is
 * reused by both flows. onActivityResult hands SSO results to the handlers registered in initView,
 * and the avatar follows the text typed in the account field.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.ILoginListener;
import com.zaldara.gundam.domain.ThirdPartyUserInfo;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserAccountInfo;
import com.zaldara.gundam.request.ThirdPartyLoginLoginRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.view.AvatarImageView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

public class LoginActivity extends BaseActivity implements  ILoginListener{
	
	public static final String EXTRA_EMAIL = "com.zaldara.android.login.extra.EMAIL";
	public static final String SHOW_LOGOUT_ALERT = "com.zaldara.android.login.show.logout.ALERT";
	/**
	 * True while a password login is in flight; attemptLogin returns at once while it is set, and
	 * the result callbacks clear it.
	 */
	private boolean isRun = false;
	private EditText passwordText;
	private EditText accountText;
	private TextView loginBbutton;
	private TextView loginByQQ;
	private TextView loginBySina;
	private TextView loginByWeixin;
	private TextView questionRegister;
	private ProgressDialog loading;
	private String email;
	private String password;
	private User user;
	private boolean showAlert =  false;
	private ThirdPartyUserInfo thirdPartyUserInfo;
	private LinearLayout rootView;
	final Rect	        	rootRect = new Rect();
	int		fullHeight=-1000;
	
	/**
	 * Read from the launching intent and passed on to the main activity after a successful login.
	 */
	String eventId="";
	String businessId="";
	
	/**
	 * The SSO handlers are registered on this service's config in initView, and onActivityResult
	 * looks them up there by request code.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private boolean isThirdPartyLogining=false;
	private AvatarImageView avatarView;
	/**
	 * Tri-state: null means no image has been set yet, true means the default drawable is showing
	 * and false means the user's icon is showing; checkAvatar uses it to avoid setting the same
	 * image again on every keystroke.
	 */
	Boolean imageIsInit=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false,false);
		setContentView(R.layout.activity_login);
		// initData must run first because initView writes email into the account field, and
		// initListener needs the views that initView finds.
		initData();
		initView();
		initListener();
		if(showAlert){
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("警告")
			.setMessage("你的账号已在其它设备上登录\r\n如果这不是你本人的操作\r\n请重新登录并修改密码\r\n确保你的账号安全")
			.setNegativeButton("确定",null)
			.create();
			alertDialog.show();
		}
		N13Application.isBind = false;
		UmengUpdateAgent.update(N13Application.getContext());
	}

	private void initData() {
		Intent intent = getIntent();
		this.email = intent.getStringExtra(EXTRA_EMAIL);
		UserAccountInfo userAccountInfo = CurrentUser.getUserAccountInfo();
		if(CheckUtil.isNotNull(email)){
			if(userAccountInfo==null||userAccountInfo.isThirdPartyLogin()){
				// 如果不是用账号密码登录的都不能自动填充邮箱,因为也不知道邮箱是什么，省的瞎填
				email="";
			}
		}
		this.showAlert = intent.getBooleanExtra(SHOW_LOGOUT_ALERT,false);
		eventId = intent.getStringExtra("eventId");
    	businessId = intent.getStringExtra("businessId");
	}

	private void initView() {
		rootView = (LinearLayout)findViewById(R.id.login_root);
		avatarView = (AvatarImageView)findViewById(R.id.avatar);
		user = CurrentUser.getCurrentUser();
		// Runs before accountText is found, so it works from the email field taken from the intent
		// rather than from the view.
		checkAvatar();
		
		accountText = (EditText) findViewById(R.id.login_account);
		accountText.setText(email);
		passwordText = (EditText) findViewById(R.id.login_password);
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// The keyboard's Done action on the password field submits the same way the login
				// button does.
				if (id == EditorInfo.IME_ACTION_DONE) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		loginBbutton = (TextView) findViewById(R.id.login_button);
		loginBbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the email field, which the account TextWatcher keeps in step with the
				// typed text.
				StartActivityManager.startForgetPasswordActivity(LoginActivity.this, email);
			}
		});
		// All three handlers go onto the same shared config; onActivityResult can forward an
		// authorization result only to a handler registered here.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");  
		mController.getConfig().setSsoHandler(qqSsoHandler);  

		mController.getConfig().setSsoHandler(new SinaSsoHandler());  
		
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");  
        mController.getConfig().setSsoHandler(wxHandler); 
		
        loginByQQ = (TextView)findViewById(R.id.login_by_qq);
        loginBySina = (TextView)findViewById(R.id.login_by_sina);
        loginByWeixin = (TextView)findViewById(R.id.login_by_weixin);
        
        //注册-->已注册-->  1
		questionRegister = (TextView) findViewById(R.id.question_register);
		// The button label depends on whether the "register_answer" preference equals "1". The
		// click handler reads the preference again, so a value saved after this point still picks
		// the right target.
		String registerAnswer = N13Application.getContext().getSharedPreferences("register_answer", MODE_PRIVATE).getString("register_answer", "");
		if(CheckUtil.isNotNull(registerAnswer) && registerAnswer.equals("1")){
			questionRegister.setText("注册");
		}else{
			questionRegister.setText("答题注册");
		}
		
		questionRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String registerAnswer = N13Application.getContext().getSharedPreferences("register_answer", MODE_PRIVATE).getString("register_answer", "");
				if(CheckUtil.isNotNull(registerAnswer) && registerAnswer.equals("1")){
					Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
					intent.putExtra("ActivityBack", false);
					startActivity(intent);
				}else{
					StartActivityManager.startRegisterAnswerActivity(LoginActivity.this);
				}
			}
		});
	}
	
	/**
	 * 初始化控件监听
	 */
	private void initListener() {
		accountText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps email in step with the field so checkAvatar and the forget-password link
				// see the current text.
				LoginActivity.this.email = accountText.getText().toString();
				checkAvatar();
			}
		});
		
		loginByQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOauthVerify(SHARE_MEDIA.QQ);
			}
		});
		loginBySina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOauthVerify(SHARE_MEDIA.SINA);
			}
		});
		loginByWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OAuth for WEIXIN starts only when openWXApp returns true; otherwise a toast is
				// shown and no login state changes.
				if(WXAPIFactory.createWXAPI(LoginActivity.this,"YOUR_WEIXIN_APP_ID", false).openWXApp()){
					doOauthVerify(SHARE_MEDIA.WEIXIN);
				}else{
					Toast.makeText(LoginActivity.this, "你还未安装微信哟～", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	
	private void checkAvatar() {
		// The stored user's icon is shown only when the typed email equals user.getEmail() and the
		// icon is non-null. Example: typing the saved email with an icon sets the icon and
		// imageIsInit=false; one more character fails the match, sets the default image and true;
		// further characters make no call.
		if(CheckUtil.isNotNull(email)&&CheckUtil.isNotNull(user)&&email.equals(user.getEmail())){
			String userIcon = user.getUserIcon();
			if(CheckUtil.isNotNull(userIcon)){
				if(imageIsInit==null||imageIsInit){
					avatarView.setAvatarImageByIconKey(userIcon);
					imageIsInit = false;
				}
			}else{
				if(imageIsInit==null||!imageIsInit){
					avatarView.setImageResource(R.drawable.login_avatar_3);
					imageIsInit = true;
				}
			}
		}else{
			if(imageIsInit==null||!imageIsInit){
				avatarView.setImageResource(R.drawable.login_avatar_3);
				imageIsInit = true;
			}
		}
	}

	/**
	 * Guards against a repeat, validates the fields, shows the dialog and starts the request. The
	 * outcome arrives through loginListener or onErrorResponse.
	 */
	public void attemptLogin() {
		
		if(isRun){
			return;
		}

		if(!check()){
			return;
		}
		
		isRun=true;

		// The dialog is created once and reused by both this flow and doOauthVerify, with only its
		// message changed.
		if (CheckUtil.isNull(loading)) {
			loading = ProgressDialog.show(this,"","正在登录,请稍后...");
		}else{
			loading.setMessage("正在登录,请稍后...");
			loading.show();
		}
		
		try {
			AccountBusiness.login(this, email, password);
		} catch (Exception e) {
			loading.cancel();
			Log.e("ServiceLog", String.format("service.login exception email = %s exception = %s",this.email,e.getMessage()),e);
			// A synchronous failure is reported like a network error, which shows the toast and
			// clears both flags.
			onErrorResponse(null);
			isRun=false;
		}
	}

	/**
	 * Copies the field text into email and password. When CheckUtil.isNull reports a value, focus
	 * moves to that field, a centered toast is shown and false is returned; the account is checked
	 * before the password.
	 */
	private boolean check() {
		this.email = accountText.getText().toString();
		if(CheckUtil.isNull(email)){
			accountText.requestFocus();
			showToast2Center("请输入账号");
			return false;
		}
		this.password = passwordText.getText().toString();
		if(CheckUtil.isNull(password)){
			passwordText.requestFocus();
			showToast2Center("请输入密码");
			return false;
		}
		return true;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(loading!=null){
			loading.cancel();
		}
		if(this!=null){
			Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
		}
		// Clears both flags so that either login flow can be retried after a failure.
		isRun=false;
		isThirdPartyLogining=false;
	}

	@Override
	public void loginListener(BusinessResult businessResult, User user) {
		if(businessResult.isSuccess()) {
			// A like rate of 0 or NaN sends the user to tag selection first; otherwise the main
			// activity opens with eventId and businessId. This screen finishes in either case.
			if (user.getLikeRate() == 0 || Float.isNaN(user.getLikeRate())) {
				StartActivityManager.startSelectTagsActivity(this);
			} else {
				StartActivityManager.startMainActivity(this, eventId, businessId);
			}
			finish();
		}else{
			// Code -20101 opens third-party registration with the thirdPartyUserInfo built during
			// the OAuth flow; any other failure shows the server message.
			if(businessResult.getCode()==-20101){
				StartActivityManager.startThirdPartyRegisterActivity(this, thirdPartyUserInfo);
			}else{
				showToast2Center(businessResult.getMessage());
			}
		}
		isRun=false;
		loading.cancel();
		isThirdPartyLogining=false;
	}
	
	/**
	 * Time of the last Back press that showed the exit prompt.
	 */
	private long exitTime = 0;  
	/**
	 * 页面回退,回退时判断当前状态
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
			// Back needs two presses within 2000 ms. With presses at 0 and 1500 ms the task moves
			// to the back, and finish runs if that move fails. With presses at 0 and 2500 ms the
			// second press only shows the prompt again.
			if(System.currentTimeMillis() - exitTime > 2000){  
				Toast.makeText(getApplicationContext(), "再按一次返回到桌面", Toast.LENGTH_SHORT).show();                                
				exitTime = System.currentTimeMillis();   
			} else {
				if(!moveTaskToBack(false)){
					finish();
				}
			}
			// Consuming Back here stops the default handling from finishing the activity.
			return true;   
		}
		return super.onKeyDown(keyCode, event); 
	}
	/**
	 * @功能描述 : 通过此方法回调授权，否则请求的回调接口接收不到返回值
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  

		// The handler is found by request code; a result that belongs to no registered SSO handler
		// gives null and is ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;  
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Works in two stages: authorize on the platform, then fetch the platform's user info, build
	 * thirdPartyUserInfo and call thirdPartyLogin. Each failure or cancel path cancels the dialog
	 * and clears isThirdPartyLogining.
	 */
	private void doOauthVerify(final SHARE_MEDIA media) {  
		if(isThirdPartyLogining){
			return;
		}
		isThirdPartyLogining=true;
		if (CheckUtil.isNull(loading)) {
			loading = ProgressDialog.show(this,"","正在进行第三方登录,请稍后...");
		}else{
			loading.setMessage("正在进行第三方登录,请稍后...");
			loading.show();
		}
		mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {  
			@Override  
			public void onStart(SHARE_MEDIA platform) {  
				loading.setMessage("开始第三方账号授权...");
			}  

			@Override  
			public void onError(SocializeException e, SHARE_MEDIA platform) {  
				Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
				loading.cancel();
				isThirdPartyLogining=false;
			}  

			@Override  
			public void onComplete(final Bundle value, SHARE_MEDIA platform) {  
		        // For WEIXIN, an intent for this activity with NEW_TASK and SINGLE_TOP is started
		        // before the user info is requested.
		        if(SHARE_MEDIA.WEIXIN.equals(platform)) {
		        	Intent intent = new Intent(LoginActivity.this,LoginActivity.class);
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        	N13Application.getContext().startActivity(intent);
		            startActivity(intent);
		        }

				//获取相关授权信息  
				mController.getPlatformInfo(LoginActivity.this, media, new SocializeListeners.UMDataListener() {  
					@Override  
					public void onStart() {  
						loading.setMessage("授权成功，开始获取用户信息...");
					}  

					@Override  
					public void onComplete(int status, Map<String, Object> info) {  
						Log.i("aaaa", "aaaa-info="+(info == null ? null : info.keySet()));
						if(status == 200 && info != null){  
							thirdPartyUserInfo = new ThirdPartyUserInfo();
							
							// The field keys differ by platform. WEIXIN uses openid, nickname and
							// headimgurl, with the token taken from the authorization bundle; the
							// others use uid, screen_name, access_token and profile_image_url from
							// info. A missing key becomes the text "null" through string
							// concatenation.
							if(SHARE_MEDIA.WEIXIN ==media){
								thirdPartyUserInfo.setUid(""+info.get("openid"));
								thirdPartyUserInfo.setName(""+info.get("nickname"));
								thirdPartyUserInfo.setProfileImageUrl(""+info.get("headimgurl"));
								thirdPartyUserInfo.setAccessToken(""+value.get("access_token"));
							}else{
								thirdPartyUserInfo.setUid(""+info.get("uid"));
								thirdPartyUserInfo.setName(""+info.get("screen_name"));
								thirdPartyUserInfo.setAccessToken(""+info.get("access_token"));
								thirdPartyUserInfo.setProfileImageUrl(""+info.get("profile_image_url"));
							}
							
							// The platform is encoded as 1 for SINA, 2 for QQ and 3 for WEIXIN and
							// sent as the request's type.
							if(media.equals(SHARE_MEDIA.SINA)){
								thirdPartyUserInfo.setType(1);
							}else if(media.equals(SHARE_MEDIA.QQ)){
								thirdPartyUserInfo.setType(2);
							}else if(media.equals(SHARE_MEDIA.WEIXIN)){
								thirdPartyUserInfo.setType(3);
							}
							thirdPartyLogin();
						} else{  
							Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
							Log.e("activityLog", "第三方授权发生错误,status="+status);
							loading.cancel();
							isThirdPartyLogining=false;
						}   
					}  

				});  

			}  

			@Override  
			public void onCancel(SHARE_MEDIA platform) {  
				Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				loading.cancel();
				isThirdPartyLogining=false;
			}  
		});  
		
	} 
	
	/**
	 * Sends the uid, type and access token gathered by doOauthVerify; the response comes back
	 * through loginListener or onErrorResponse.
	 */
	private void thirdPartyLogin() {
		try {
			loading.setMessage("登录中，马上就好了捏...");
			ThirdPartyLoginLoginRequest authorizeVerifyRquest = new ThirdPartyLoginLoginRequest();
			authorizeVerifyRquest.setUid(thirdPartyUserInfo.getUid());
			authorizeVerifyRquest.setType(thirdPartyUserInfo.getType());
			authorizeVerifyRquest.setAccessToken(thirdPartyUserInfo.getAccessToken());
			AccountBusiness.thirdPartyLogin(this, authorizeVerifyRquest);
		} catch (Exception e) {
			Log.e("activityLog", "第三方登录发生异常",e);
			loading.cancel();
			isThirdPartyLogining=false;
		}
	}
	
	/**
	 * Opens registration with the same "ActivityBack" false extra that the register-answer path
	 * uses.
	 */
	public void register() {
		Intent intent = new Intent(this,RegisterActivity.class);
		intent.putExtra("ActivityBack", false);
		startActivity(intent);
	}
}
