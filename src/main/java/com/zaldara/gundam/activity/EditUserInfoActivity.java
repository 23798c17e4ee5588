/*
 * Shows the current user's profile in two lists and saves each edit to the server. The base list
 * covers nick name (read-only, shows a toast), sex (picked in a dialog) and sign (edited in
 * EditSignActivity). The extended list covers birthday (DatePickerDialog) and cartoonday year
 * (YearPickerDialog). Each edit updates its row and calls updateInfo, which keeps at most one
 * UpdateUserInfoRequest in flight and holds later changes until sendWaitingUpdate runs after a
 * success or an error. The avatar goes from album pick (request 1) to crop (request 2), then to
 * upload through ImageUploader; request 3 crops a camera image stored at tempImagePath.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IUpdateUserInfoListener;
import com.zaldara.gundam.component.categorylist.CategoryListAdapter;
import com.zaldara.gundam.component.categorylist.IListItem;
import com.zaldara.gundam.component.categorylist.TwoTextItem;
import com.zaldara.gundam.dialog.YearPickerDialog;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.enums.SexEnum;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.UpdateUserInfoRequest;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.DateUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class EditUserInfoActivity extends BaseActivity implements IUpdateUserInfoListener,ICreateTempImage {
	
	/**
	 * Row ids that the click listeners switch on through IListItem.getId; each value must be
	 * distinct within its list.
	 */
	private static final int LABEL_USER_NICK = 1;
	private static final int LABEL_SEX = 2;
	private static final int LABEL_SIGN = 9;

	private static final int LABEL_BIRTHDAY = 5;
	private static final int LABEL_CARTOONDAY = 6;
	
	private TwoTextItem sexItem;
	private TwoTextItem signItem;
	private TwoTextItem birthdayItem;
	private TwoTextItem cartoondayItem;

    private int oldSex;
    /**
     * Sign at the time the page opened, or "" when the user has none; onUpdateUserInfoListener
     * compares the sign row against it.
     */
    private String oldSign;
    /**
     * These start as "" so the rows show empty text when the user has no birthday or cartoonday.
     */
    private String oldBirthday = "";
    private String oldCartoonday = "";
	/**
	 * Last date taken from the birthday picker; monthOfYear is zero-based as DatePicker gives it,
	 * so updateBirthdayItem adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int cartoondayYear;
	private CategoryListAdapter baseUserInfoAdapter;
	private CategoryListAdapter extendUserInfoAdapter;
	private ProgressDialog loading;
    private AvatarImageView avatar;
    private String tempImagePath;

	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateBirthdayItem();
	            }
	        };
	        
	private DatePickerDialog.OnDateSetListener cartoondaySetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	// Only the year is kept; the month and day from the year picker are ignored.
	            	cartoondayYear = year;
	                updateCartoondayItem();
	            }
	        };

    /**
     * While a request is in flight, updateInfo sends nothing else. onUpdateUserInfoListener and
     * onErrorResponse clear this flag.
     */
    private boolean isUpdating = false;
    /**
     * The request in flight; on success its fields are copied to the cached user.
     */
    private UpdateUserInfoRequest updatingRequest;
    /**
     * A change made while a request is in flight waits here, and is sent once the answer comes.
     */
    private String waitingBirthday;
    private String waitingSex;
    private String waitingCartoonday;
	        
			
	/**
     * Shows the picked birthday in the list and sends it to the server.
     */
    private void updateBirthdayItem(){

    	StringBuilder sb = new StringBuilder();
    	try{
	    	// Builds yyyy-MM-dd with zero padding, so mYear 1995, mMonth 7, mDay 8 gives
	    	// "1995-08-08".
	    	sb.append(mYear).append("-")
	            .append(mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
	            .append(mDay < 10 ? ("0" + mDay) : mDay);
	        
	        birthdayItem.setText(sb.toString());
	        extendUserInfoAdapter.notifyDataSetChanged();
            // Only the birthday is passed; the null sex and cartoonday are left out of the
            // request.
            updateInfo(sb.toString(), null, null);
    	}finally{
    		if(sb != null)
    			sb.delete(0, sb.length());
    	}
    }
    
    /**
     * Shows the picked cartoonday year in the list and sends it to the server.
     */
    private void updateCartoondayItem(){

        // A picked year such as 2003 shows as "2003"; updateInfo turns it into the date "2003-1-1"
        // for the request.
        cartoondayItem.setText(cartoondayYear + "");
        extendUserInfoAdapter.notifyDataSetChanged();
        updateInfo(null,null, cartoondayYear + "");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_edit_user_info);
		
		//初始话用户基本信息的ListView Adapter
		ListView baseUserInfoListView = (ListView)findViewById(R.id.base_user_info_list);
		User user = CurrentUser.getCurrentUser();
		//用户头像
        this.avatar = (AvatarImageView)findViewById(R.id.user_icon);
        String userIcon = user.getUserIcon();
        // Rank and star badges on the avatar are both derived from the user's level.
        this.avatar.setRank(Utils.rankOfLevel(user.getLevel()));
        this.avatar.setStar(Utils.starOfLevel(user.getLevel()));
        this.avatar.setAvatarImageByIconKey(userIcon);
		View avatarInfoView = this.findViewById(R.id.avatar_info);
		avatarInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The picked photo comes back through onActivityResult, where case 1 passes it on
                // to cropping.
                StartActivityManager.startAlubmActivityForResult(EditUserInfoActivity.this, 2, 1, 1);
			}
		});
		
		List<IListItem> baseUserlist = new ArrayList<IListItem>();
		//昵称
		baseUserlist.add(new TwoTextItem(LABEL_USER_NICK, R.string.label_nick_name,user.getNickName()));
		//性别
		oldSex = user.getSex();
		sexItem = new TwoTextItem(LABEL_SEX,R.string.label_sex, SexEnum.getSexName(oldSex));
		baseUserlist.add(sexItem);
		//签名备注
		oldSign = user.getSign() == null ? "" : user.getSign();
		signItem = new TwoTextItem(LABEL_SIGN,R.string.label_sign, oldSign);
		baseUserlist.add(signItem);
		
		baseUserInfoAdapter = new CategoryListAdapter(EditUserInfoActivity.this, baseUserlist);
		baseUserInfoListView.setAdapter(baseUserInfoAdapter);
		baseUserInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IListItem item = (IListItem)parent.getAdapter().getItem(position);
				int key = item.getId();
				switch(key){
					case LABEL_SEX:
						// Choice 0 passes "男" and choice 1 passes "女"; the label text itself is
						// sent to updateInfo, which maps it with SexEnum.getSexType.
						new AlertDialog.Builder(EditUserInfoActivity.this).setTitle("").setItems(new String[] { "男","女"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0 :
                                        updateSexItem("男");
                                        break;
                                    case 1 :
                                        updateSexItem("女");
                                        break;
                                }
                            }
                        }).show();
						break;
					case LABEL_SIGN:
						Intent intent = new Intent(getContext(),EditSignActivity.class);
						// The current row text goes to EditSignActivity as the "introduce" extra;
						// its result returns under request code 9.
						intent.putExtra("introduce",signItem.getText());
						EditUserInfoActivity.this.startActivityForResult(intent, 9);
                        PendingTransitionUtil.doPendingTransition(EditUserInfoActivity.this, PendingTransitionUtil.TRANSITION_RIGHT_IN);
						break;
					default:
						Toast.makeText(getContext(), "暂不支持修改", Toast.LENGTH_SHORT).show();
						break;
				}
			}
			
		});
		
		//初始话用户扩展信息的ListView Adapter
		ListView extendUserInfoListView = (ListView)findViewById(R.id.extend_user_info_list);
		
		List<IListItem> extendUserlist = new ArrayList<IListItem>();
        Date birthday =  user.getBirthday();
        if(CheckUtil.isNotNull(birthday)){
            oldBirthday = DateUtil.getDateStr(birthday,"yyyy-MM-dd");
        }

        Date cartoonday = user.getCartoonday();
        if(CheckUtil.isNotNull(cartoonday)){
            oldCartoonday = DateUtil.getDateStr(cartoonday,"yyyy");
        }
		birthdayItem = new TwoTextItem(LABEL_BIRTHDAY, R.string.label_birthday,oldBirthday);
		extendUserlist.add(birthdayItem);

		cartoondayItem = new TwoTextItem(LABEL_CARTOONDAY, R.string.label_cartoonday,oldCartoonday);
		extendUserlist.add(cartoondayItem);
		final String[] cartoondayStr = new String[100];
		for(int i=0;i<cartoondayStr.length;i++){
			cartoondayStr[i] = (i+1)+"";
		}

		extendUserInfoAdapter = new CategoryListAdapter(EditUserInfoActivity.this,extendUserlist);
		extendUserInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IListItem item = (IListItem)parent.getAdapter().getItem(position);
				int key = item.getId();
				Date date;
				Calendar calendar;
				switch(key){
					//修改用户生日
					case LABEL_BIRTHDAY:
                        // Used when the row is empty. Calendar months and DatePickerDialog months
                        // are both zero-based, so the defaults preselect 8 August 1995.
                        int year = 1995;
                        int month = 7;
                        int day = 8;
						String birthday = birthdayItem.getText();
                        if(CheckUtil.isNotNull(birthday)){
                            date = DateUtil.getDate(birthday);
                            calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                        }

                        // Keeps the soft keyboard hidden while the picker dialog is open.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						DatePickerDialog  datePickerDialog = new DatePickerDialog(getContext(),
	                            mDateSetListener,
	                            year, month, day);
	                    datePickerDialog.show();
						break;
					//修改用户喜欢某动画的日期
					case LABEL_CARTOONDAY:
                        // Used as the preselected year when the cartoonday row is empty.
                        int cartoonYear = 2000;
                        String cartoonday = cartoondayItem.getText();
                        if(CheckUtil.isNotNull(cartoonday)){
                            // "-1-1" is appended so the stored year parses as a full date in the
                            // same form updateInfo uses; only the YEAR field is read back.
                            date = DateUtil.getDate(cartoonday+"-1-1");
                            calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            cartoonYear = calendar.get(Calendar.YEAR);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        YearPickerDialog yearPickerDialog = new YearPickerDialog(EditUserInfoActivity.this.getContext(), cartoondaySetListener,cartoonYear);
						yearPickerDialog.show();
						break;
					default:
						Toast.makeText(getContext(), "暂不支持修改", Toast.LENGTH_SHORT).show();
						break;
				}
			}
			
		});
		
		extendUserInfoListView.setAdapter(extendUserInfoAdapter);
		super.onCreate(savedInstanceState);
	}
	
	private void updateSexItem(String sex){

		sexItem.setText(sex);
        // Sends the sex change on its own. If another update is still pending, it waits for it.
        updateInfo(null, sex, null);
		// The list is refreshed after updateInfo so that the new label is shown.
		baseUserInfoAdapter.notifyDataSetChanged();
	}

    @Override
    public void onErrorResponse(VolleyError error) {
        // The flag is cleared before sendWaitingUpdate runs, so the waiting changes are sent
        // rather than queued again. The shared loading dialog is also closed.
        isUpdating = false;
        if(loading != null){
            loading.cancel();
        }
        super.onErrorResponse(error);
        // Changes that waited are still sent after a failure, so a failed request does not drop
        // later edits.
        sendWaitingUpdate();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored; every other result code is handled according to its
        // request code.
        if (resultCode != RESULT_CANCELED){
            switch (requestCode) {
                // 如果是调用相册
                case 1:
                    StartActivityManager.startImageCutActivity(this, 2,
                            data.getStringArrayListExtra("photos").get(0),1);
                    break;
                // 调用图像裁剪
                case 2:
                    if (data != null) {
                        // One ProgressDialog is reused across uploads; it is created only the
                        // first time.
                        if(CheckUtil.isNull(loading)){
                            loading = ProgressDialog.show(this, "","修改中,请稍后...");
                        }else{
                            loading.setMessage("修改中,请稍后...");
                            loading.show();
                        }

                        getImageToView(data);
                    }
                    break;
                case 3:
                    // Crops the camera image at the path last made by createTempImagePath.
                    StartActivityManager.startImageCutActivity(this, 2,tempImagePath,1);
                    break;
                case 9:
                        // EditSignActivity has already written the new sign into the cached user
                        // before finishing, so the row is refreshed from there.
                        User user = CurrentUser.getCurrentUser();
                        signItem.setText(user.getSign());
                        baseUserInfoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void getImageToView(Intent data){
        Bundle extras = data.getExtras();
        if(extras != null){
            // The cropped image arrives as bytes under the "data" extra and is turned into a
            // bitmap for upload.
            byte[] bytes = extras.getByteArray("data");
            final Bitmap avatarBitmap = ImageUtil.backgroundFromBytes(bytes);
            final User user =CurrentUser.getCurrentUser();

            try {
                ImageUploader.uploadAvatar(user,avatarBitmap, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                            // The bitmap is recycled once the upload has answered, because nothing
                            // else uses it afterwards.
                            avatarBitmap.recycle();
                            JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                            JSONObject resultJson = (JSONObject) jsonParser.nextValue();
                            BusinessResult result = new BusinessResult(resultJson);

                            if (result.isSuccess()){
                                // On success the response "data" field holds the new icon key. The
                                // key is stored on the cached user, the user is saved to the
                                // cache, and the small image for that key is shown in the avatar
                                // view.
                                String key = resultJson.getString("data");
                                User user = CurrentUser.getCurrentUser();
                                user.setUserIcon(key);
                                CurrentUser.changeCurrentUser(user);

                                CurrentUser.saveUser2Cache();

                                ImageLoader.getInstance().displayImage(SaniiAPI.getSmallUrlImageKey(key), avatar);
                            }else{
                                Toast.makeText(EditUserInfoActivity.this, "修改头像失败",Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){
                            Log.e("serviceLog", "uploadPic.onSuccess exception "+e.getMessage(), e);
                        }
                        // Runs after the try/catch, so the dialog closes even when parsing the
                        // response throws.
                        loading.cancel();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("fdas","2");
                        loading.cancel();
                    }
                });
            }catch (Exception e){
                // An exception while starting the upload shows a network toast and closes the
                // dialog.
                Log.e("ServiceLog", "上传头像发生异常", e);
                Toast.makeText(EditUserInfoActivity.this, "网络链接异常",Toast.LENGTH_LONG).show();
                loading.cancel();
            }
        }
    }

    @Override
    public void onUpdateUserInfoListener(BusinessResult result) {
        // Cleared first so that sendWaitingUpdate, called below, can start the next request.
        isUpdating = false;
        if(result.isSuccess()){
            User user = CurrentUser.getCurrentUser();
            // Only the fields that this request sent are copied to the cached user.
            if(CheckUtil.isNotNull(updatingRequest.getSex()))
                user.setSex(updatingRequest.getSex());
            // The sign is taken from the row text and compared with its value at open time, not
            // read from updatingRequest.
            if(!signItem.getText().equals(oldSign))
                user.setSign(signItem.getText());
            if(CheckUtil.isNotNull(updatingRequest.getBirthday()))
                user.setBirthday(updatingRequest.getBirthday());

            if(CheckUtil.isNotNull(updatingRequest.getCartoonday()))
                user.setCartoonday(updatingRequest.getCartoonday());
            sendWaitingUpdate();
        }else{
            // A failed answer goes through onErrorResponse, which also sends any waiting changes.
            onErrorResponse(null);
        }
    }

    public Context getContext(){
		return EditUserInfoActivity.this;
	}

    @Override
    public String createTempImagePath() {
        // The directory is SAVE_FILE_PATH + "/9dii/cache/images/camera" and is created if needed.
        // The file name is the current time in milliseconds, and the full path is kept for request
        // 3.
        String tempImagePath = SystemConstants.SAVE_FILE_PATH +"/9dii/cache/images";
        tempImagePath+="/camera";
        File fileDir = new File(tempImagePath);
        fileDir.mkdirs();
        this.tempImagePath = tempImagePath + "/"+new Date().getTime();
        return this.tempImagePath;
    }

    /**
     * Fields that are null, or that CheckUtil.isNotNull rejects, are left out of the request.
     * While a request is in flight, each non-null argument overwrites its waiting field, so only
     * the latest value per field is sent. For example, if two birthdays are picked during one
     * request, only the second is sent.
     */
    public void updateInfo(String birthday,String sex,String cartoonday){
        if(!isUpdating){
            User user = CurrentUser.getCurrentUser();
            UpdateUserInfoRequest request = new UpdateUserInfoRequest(user.getUserId()+"");
            if(CheckUtil.isNotNull(birthday)){
                request.setBirthday(DateUtil.getDate(birthday));
            }

            if(CheckUtil.isNotNull(sex)){
                request.setSex(SexEnum.getSexType(sex));
            }

            if(CheckUtil.isNotNull(cartoonday)){
                request.setCartoonday(DateUtil.getDate(cartoonday + "-1-1"));
            }

            try {
                // Both values are set before the call, so that onUpdateUserInfoListener finds
                // updatingRequest when the answer arrives.
                isUpdating = true;
                updatingRequest = request;
                AccountBusiness.updateUserInfo(EditUserInfoActivity.this, request);
            }catch (Exception e){
                // The flag is reset here, and onErrorResponse then sends any waiting changes.
                isUpdating = false;
                Log.e("activityLog","更新用户信息发生异常",e);
                onErrorResponse(null);
            }
        }else{
            if(birthday != null)
                waitingBirthday = birthday;
            if(sex != null)
                waitingSex = sex;
            if(cartoonday != null)
                waitingCartoonday = cartoonday;
        }
    }

    /**
     * Sends the changes that waited for the last answer, if any.
     */
    private void sendWaitingUpdate(){
        if(waitingBirthday != null || waitingSex != null || waitingCartoonday != null){
            // The waiting values are copied and cleared before updateInfo runs. That way they are
            // not sent twice, and edits made during the new request land in empty fields.
            String birthday = waitingBirthday, sex = waitingSex, cartoonday = waitingCartoonday;
            waitingBirthday = waitingSex = waitingCartoonday = null;
            updateInfo(birthday, sex, cartoonday);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that closing uses the right-out transition.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }
}
