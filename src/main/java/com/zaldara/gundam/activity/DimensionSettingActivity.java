/*
 * Shows the settings screen for one dimension, read from DimensionMap by the id in the intent. The
 * screen has its icon, a list of name, member count and description rows, and a leave action. The
 * owner is the user whose id equals the dimension's user id. The owner can tap the icon row to
 * pick an image, crop it, and upload the cropped bytes, and the returned key becomes the new icon.
 * Name and description rows open edit screens for the owner only, and onStart re-reads the
 * dimension so those edits show on return. The loading dialog is shared by the leave and upload
 * flows and is cancelled when their request completes or fails.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.business.interfaces.ILeaveDimensionListener;
import com.zaldara.gundam.component.categorylist.CategoryListAdapter;
import com.zaldara.gundam.component.categorylist.IListItem;
import com.zaldara.gundam.component.categorylist.TwoTextItem;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.LeaveDimensionRequest;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 次元设置
 */
public class DimensionSettingActivity extends BaseActivity implements ILeaveDimensionListener, ICreateTempImage {
	/**
	 * Row keys: onItemClick reads an item's id and compares it with these, so each row must carry
	 * a distinct key.
	 */
	private static final int dimension_name_key = 1;
	private static final int dimension_description_key = 2;
	private static final int dimension_join_type_key = 3;
	private static final int dimension_member_count = 4;
	private ListView settingList;
	private Long dimensionId;
	/**
	 * Stays null until the leave click or a crop result creates it, which is why onErrorResponse
	 * checks it before cancelling.
	 */
	private ProgressDialog loading;
	private Dimension dimension;
	private ImageView iconView;
	private CategoryListAdapter dimensionInfoAdapter;
	/**
	 * Both rows are kept so onStart can change their text in place instead of rebuilding the list.
	 */
	private TwoTextItem dimensionName;
	private TwoTextItem description;
	/**
	 * Written by createTempImagePath and read back when request code 3 returns, so the file path
	 * survives between the two calls.
	 */
	private String tempImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initMyselfView and the findViewById calls below.
		setContentView(R.layout.activity_dimension_setting);

		dimensionId = getIntent().getLongExtra("DimensionId", 0L);
		initMyselfView();
		this.dimension = DimensionMap.getDimension(dimensionId);
		// Only joined members who are not the owner get the leave option; the owner never sees it.
		if (dimension.isJoin() && !CurrentUser.getUserId().equals(dimension.getUserId())) {
			TextView leaveText = (TextView) findViewById(R.id.leave_dimension);
			leaveText.setVisibility(View.VISIBLE);
			leaveText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is shown before the request and closed either in
					// onLeaveDimensionListener or in the catch below when sending throws.
					loading = ProgressDialog.show(DimensionSettingActivity.this, "", "正在离开次元，请稍后...");
					LeaveDimensionRequest request = new LeaveDimensionRequest(CurrentUser.getUserId());
					request.setDimensionId(dimensionId);
					try {
						// This activity is passed as the listener, so the outcome arrives in
						// onLeaveDimensionListener.
						DimensionBusiness.leaveDimension(DimensionSettingActivity.this, request);
					} catch (Exception e) {
						loading.cancel();
						Log.e("activityLog", "离开次元发生异常", e);
					}
				}
			});
		}
		super.onCreate(savedInstanceState);
	}

	private void initMyselfView() {
		// The listeners below capture this local dimension rather than the field, so their owner
		// checks use the object read when the view was built.
		final Dimension dimension = DimensionMap.getDimension(this.dimensionId);
		this.settingList = (ListView) findViewById(R.id.dimension_setting_list);
		List<IListItem> list = new ArrayList<IListItem>();

		iconView = (ImageView) findViewById(R.id.dimension_icon);
		String icon = dimension.getIcon();
		// With an icon key, the small image for that key is loaded asynchronously; otherwise the
		// default dimension avatar is shown.
		if (CheckUtil.isNotNull(icon)) {
			ImageLoader.getInstance().displayImage(SaniiAPI.getSmallUrlImageKey(icon), iconView);
		} else {
			iconView.setImageResource(R.drawable.icon_dimension_avatar);
		}
		findViewById(R.id.avatar_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps from non-owners are ignored; the owner's pick comes back to
				// onActivityResult with request code 1.
				if (CurrentUser.getUserId().equals(dimension.getUserId())) {
					StartActivityManager.startAlubmActivityForResult(DimensionSettingActivity.this, 2, 1, 1);
				}
			}
		});

		dimensionName = new TwoTextItem(dimension_name_key, R.string.setting_dimension_name, dimension.getName());
		list.add(dimensionName);
		// The count is shown with a 人 suffix, so a count of 12 displays as "12人".
		TwoTextItem memberCount = new TwoTextItem(dimension_member_count, R.string.setting_dimension_member, dimension.getMemberCount() + "人");
		list.add(memberCount);
		description = new TwoTextItem(dimension_description_key, R.string.setting_dimension_description, dimension.getDescription());
		list.add(description);

		this.dimensionInfoAdapter = new CategoryListAdapter(this, list);
		this.settingList.setAdapter(this.dimensionInfoAdapter);
		this.settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				IListItem item = (IListItem) parent.getAdapter().getItem(position);
				int key = item.getId();
				// Anyone may open the member list. The name and description rows react only for
				// the owner.
				if (key == dimension_member_count) {
					StartActivityManager.startDimensionUserActivity(DimensionSettingActivity.this, dimensionId);
					return;
				}
				if (CurrentUser.getUserId().equals(dimension.getUserId())) {
					switch (key) {
						case dimension_name_key:
							StartActivityManager.startEditDimensionNameActivity(DimensionSettingActivity.this, dimension.getDimensionId());
							break;
						case dimension_description_key:
							StartActivityManager.startEditDimensionDescriptionActivity(DimensionSettingActivity.this, dimension.getDimensionId());
							break;
						default:
							break;
					}
				}
			}
		});
	}

	/**
	 * 离开次元回调
	 *
	 * @param result      - 结果
	 * @param dimensionId - 离开次元的id
	 */
	@Override
	public void onLeaveDimensionListener(BusinessResult result, Long dimensionId) {
		// This assumes the leave click created the dialog. On failure the dialog closes but the
		// screen stays open with no message here.
		loading.cancel();
		if (result.isSuccess()) {
			CurrentUser.removeUserDimension(dimensionId);
			Toast.makeText(this, "离开次元成功", Toast.LENGTH_LONG).show();
			// Result code 4 lets the calling screen tell that the user left this dimension.
			setResult(4);
			finish();
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onStart() {
		// The dimension is re-read from DimensionMap so a name or description saved by the edit
		// screens replaces the cached row text when this screen is shown again.
		if (dimensionInfoAdapter != null) {
			Dimension dimension = DimensionMap.getDimension(dimensionId);
			dimensionName.setText(dimension.getName());
			description.setText(dimension.getDescription());
			dimensionInfoAdapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is a cancelled pick or crop and is ignored.
		if (resultCode != 0) {
			switch (requestCode) {
				case 1:
					List<String> paths = data.getStringArrayListExtra("photos");
					// Only the first chosen photo is used; it is sent to the crop screen, whose
					// result comes back as request code 2.
					StartActivityManager.startImageCutActivity(this, 2, paths.get(0), 0);
					break;
				case 2:
					// The crop result carries the image. The dialog is reused if the leave flow
					// already created it, else created now.
					if (data != null) {
						if (CheckUtil.isNull(loading)) {
							loading = ProgressDialog.show(this, "", "修改中,请稍后...");
						} else {
							loading.show();
						}
						getImageToView(data);
					}
					break;
				case 3:
					// The image written to the path from createTempImagePath is sent to the same
					// crop step as a picked photo.
					StartActivityManager.startImageCutActivity(this, 2, tempImagePath, 0);
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped image arrives as a byte array under the "data" extra and is decoded to a
			// Bitmap before upload.
			byte[] bytes = extras.getByteArray("data");
			final Bitmap avatarBitmap = ImageUtil.backgroundFromBytes(bytes);
			User user = CurrentUser.getCurrentUser();
			try {
				ImageUploader.uploadDimensionIcon(user, this.dimensionId, avatarBitmap,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									// The bitmap is recycled once the server has answered, because
									// nothing reads it after the upload.
									avatarBitmap.recycle();
									JSONTokener jsonParser = new JSONTokener(responseInfo.result);
									final JSONObject resultJson = (JSONObject) jsonParser.nextValue();
									BusinessResult result = new BusinessResult(resultJson);
									if (result.isSuccess()) {
										// On success the server returns the new icon key under
										// "data". It is written to the cached dimension, the
										// user's dimension data is flagged as changed, and the key
										// is displayed.
										String key = resultJson.getString("data");
										Dimension dimension = DimensionMap.getDimension(dimensionId);
										dimension.setIcon(key);
										CurrentUser.setUserDimensionChanged(true);
										ImageLoader.getInstance().displayImage(SaniiAPI.getSmallUrlImageKey(key), iconView);
									} else {
										Toast.makeText(DimensionSettingActivity.this, "修改次元头像失败", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Log.e("serviceLog", "uploadPic.onSuccess exception " + e.getMessage(), e);
								}
								// Runs after the try so the dialog closes whether parsing succeeds
								// or throws.
								loading.cancel();
							}

							@Override
							public void onFailure(HttpException e, String s) {
								// An HTTP failure only closes the dialog; the old icon stays and
								// no message is shown.
								loading.cancel();
							}
						});
			} catch (Exception e) {
				// Covers exceptions thrown while starting the upload, before any callback can run.
				Log.e("ServiceLog", "上传头像发生异常", e);
				Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
				loading.cancel();
			}
		}
	}

	/**
	 * 生成拍照缓存图片的路径
	 */
	@Override
	public String createTempImagePath() {
		// mkdirs creates the camera cache folder under SAVE_FILE_PATH if missing and does nothing
		// if it already exists.
		String tempImagePath = SystemConstants.SAVE_FILE_PATH + "/9dii/cache/images" + "/camera";
		File tempFilePath = new File(tempImagePath);
		tempFilePath.mkdirs();
		// The file name is the current time in milliseconds, so each call yields a new path and
		// replaces the stored one.
		this.tempImagePath = tempImagePath + "/" + new Date().getTime();
		return this.tempImagePath;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog may never have been created if neither flow ran, hence the null check.
		if (loading != null) {
			loading.cancel();
		}
		super.onErrorResponse(error);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied right after super.finish so the right-out animation replaces
		// the default exit.
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
