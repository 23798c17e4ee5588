/*
 * Lets the signed-in user choose who may trigger three kinds of push notice, and turn new-message
 * sound and vibration on or off. Sound and vibration are cached user settings flipped directly by
 * two switches. The three notice rows are first filled from cached privileges. A server fetch is
 * then started, and its reply, handled in getPrivilegeListener, refreshes both the cache and the
 * rows. Picking an option sends it through updateItem, which records the choice in the pending
 * fields so setPrivilegeListener can apply it later. One progress dialog is shared by both
 * requests and closed in each callback or on a network error.
 */
package com.zaldara.gundam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.PrivilegeBusiness;
import com.zaldara.gundam.business.interfaces.IGetPrivilegeListener;
import com.zaldara.gundam.business.interfaces.ISetPrivilegeListener;
import com.zaldara.gundam.component.categorylist.CategoryListAdapter;
import com.zaldara.gundam.component.categorylist.IListItem;
import com.zaldara.gundam.component.categorylist.TwoTextItem;
import com.zaldara.gundam.domain.Privilege;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.enums.IPushNoticeEnum;
import com.zaldara.gundam.enums.PushAtNoticeEnum;
import com.zaldara.gundam.enums.PushBurningNoticeEnum;
import com.zaldara.gundam.enums.PushCommentNoticeEnum;
import com.zaldara.gundam.request.GetPrivilegeRequest;
import com.zaldara.gundam.request.SetPrivilegeRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.ArrayList;
import java.util.List;

public class PushNoticeSettingActivity extends BaseActivity implements
		ISetPrivilegeListener, IGetPrivilegeListener {
	private TwoTextItem atItem;
	private TwoTextItem commentItem;
	private TwoTextItem burningItem;
	/**
	 * The current numeric choice for a row. setDefaultValue sets it to 1, and any matching
	 * privilege from the cache or the server replaces it. The row shows the enum name for this
	 * value.
	 */
	private int atValue;
	/**
	 * Privilege ids also serve as the list item ids, so the click handler and both privilege loops
	 * switch on the same constants.
	 */
	private static final int AT_PID = 100102;
	private int commentValue;
	private static final int COMMENT_PID = 100101;
	private int burningValue;
	private static final int BURNING_PID = 100103;
	private CategoryListAdapter listAdapter;
	private ProgressDialog loading;
	/**
	 * The current user's id, read again on every request and sent both as a number and as a
	 * string.
	 */
	private long bid;
	/**
	 * The pending fields hold the last choice sent by updateItem, so setPrivilegeListener knows
	 * which row, id, type and enum to apply. A newer choice sent before the reply replaces them.
	 */
	private TwoTextItem pendingItem;
	private int pendingPid;
	private String pendingType;
	private IPushNoticeEnum pendingEnum;
	private static final String USER_TYPE = "user";
	private Switch soundSwitch;
	private Switch shakeSwitch;
	/**
	 * Keys of the cached sound and vibration settings. A stored 1 means off and any other value
	 * means on.
	 */
	public static final String USER_NEW_MESSAGE_SHAKE_TYPE = "USER_NEW_MESSAGE_SHAKE_TYPE";
	public static final String USER_NEW_MESSAGE_SOUND_TYPE = "USER_NEW_MESSAGE_SOUND_TYPE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_push_notice_setting);
		ListView baseListView = (ListView) this.findViewById(R.id.base_list);
		// 添加提示声音和震动
		soundSwitch = (Switch) this.findViewById(R.id.sound_switch);
		shakeSwitch = (Switch) this.findViewById(R.id.shake_switch);
		// A stored 1 leaves the switch unchecked; any other value, such as 0, checks it.
		int sountSetting = CurrentUser
				.getUserSettingByType(USER_NEW_MESSAGE_SOUND_TYPE);
		if (sountSetting == 1) {
			soundSwitch.setChecked(false);
		} else {
			soundSwitch.setChecked(true);
		}
		int shakeSetting = CurrentUser
				.getUserSettingByType(USER_NEW_MESSAGE_SHAKE_TYPE);
		if (shakeSetting == 1) {
			shakeSwitch.setChecked(false);
		} else {
			shakeSwitch.setChecked(true);
		}
		// Each change is written to the cache at once. Checked stores 0 and unchecked stores 1,
		// matching how the value is read above.
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					CurrentUser.updateUserSettingByType2Cache(
							USER_NEW_MESSAGE_SOUND_TYPE, 0);
				} else {
					CurrentUser.updateUserSettingByType2Cache(
							USER_NEW_MESSAGE_SOUND_TYPE, 1);
				}
			}
		});
		shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					CurrentUser.updateUserSettingByType2Cache(
							USER_NEW_MESSAGE_SHAKE_TYPE, 0);
				} else {
					CurrentUser.updateUserSettingByType2Cache(
							USER_NEW_MESSAGE_SHAKE_TYPE, 1);
				}
			}
		});
		// 获取缓存中的列表
		setDefaultValue();
		// Cached values give the rows something to show until the server reply arrives. Ids other
		// than the three are ignored, and any id that is missing keeps the default 1.
		List<Privilege> privileges = CurrentUser.getUserPrivilege(USER_TYPE);
		if (CheckUtil.isNotNull(privileges)) {
			for (Privilege privilege : privileges) {
				switch (privilege.getId()) {
				case COMMENT_PID:
					commentValue = privilege.getValue();
					break;
				case AT_PID:
					atValue = privilege.getValue();
					break;
				case BURNING_PID:
					burningValue = privilege.getValue();
					break;
				}
			}
		}
		// 查询服务器上的数据
		getPrivilege(USER_TYPE);
		// getPrivilegeListener later relabels these same item objects rather than rebuilding the
		// list.
		List<IListItem> baseList = new ArrayList<IListItem>();
		commentItem = new TwoTextItem(COMMENT_PID, R.string.label_comment,
				PushCommentNoticeEnum.getName(commentValue));
		atItem = new TwoTextItem(AT_PID, R.string.label_at,
				PushAtNoticeEnum.getName(atValue));
		burningItem = new TwoTextItem(BURNING_PID, R.string.label_burning,
				PushBurningNoticeEnum.getName(burningValue));
		baseList.add(commentItem);
		baseList.add(atItem);
		baseList.add(burningItem);
		listAdapter = new CategoryListAdapter(this, baseList);
		baseListView.setAdapter(listAdapter);
		baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's own id, not its position, picks the dialog, so reordering the rows
				// keeps each dialog tied to its notice.
				IListItem item = (IListItem) ((Adapter) parent
						.getAdapter()).getItem(position);
				int key = item.getId();
				// 选择
				switch (key) {
				case COMMENT_PID:
					// 评论 所有人 关注的人 关闭
					new AlertDialog.Builder(
							PushNoticeSettingActivity.this)
							.setTitle("")
							.setItems(
									new String[] {
											"所有人",
											"关注的人",
											"关闭" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The index follows the array order: 0 is everyone, 1
											// is people followed and 2 is off. Each index sends
											// the matching comment enum constant.
											switch (which) {
											case 0:
												updateItem(commentItem,
														COMMENT_PID, USER_TYPE,
														PushCommentNoticeEnum.RECEIVE_ALL);
												break;
											case 1:
												updateItem(commentItem,
														COMMENT_PID, USER_TYPE,
														PushCommentNoticeEnum.RECEIVE_FOLLOWING);
												break;
											case 2:
												updateItem(commentItem,
														COMMENT_PID, USER_TYPE,
														PushCommentNoticeEnum.NOT_RECEIVE);
												break;
											}
										}
									}).show();
					break;
				case AT_PID:
					// at 所有人 关注的人 关闭
					new AlertDialog.Builder(
							PushNoticeSettingActivity.this)
							.setTitle("")
							.setItems(
									new String[] {
											"所有人",
											"关注的人",
											"关闭" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same index order as the comment dialog, using the at
											// enum constants.
											switch (which) {
											case 0:
												updateItem(atItem, AT_PID,
														USER_TYPE,
														PushAtNoticeEnum.RECEIVE_ALL);
												break;
											case 1:
												updateItem(atItem, AT_PID,
														USER_TYPE,
														PushAtNoticeEnum.RECEIVE_FOLLOWING);
												break;
											case 2:
												updateItem(atItem, AT_PID,
														USER_TYPE,
														PushAtNoticeEnum.NOT_RECEIVE);
												break;
											}
										}
									}).show();
					break;
				case BURNING_PID:
					// 燃值 所有人 关注的人 关闭
					new AlertDialog.Builder(
							PushNoticeSettingActivity.this)
							.setTitle("")
							.setItems(
									new String[] {
											"所有人",
											"关注的人",
											"关闭" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same index order again, using the burning enum
											// constants.
											switch (which) {
											case 0:
												updateItem(burningItem,
														BURNING_PID, USER_TYPE,
														PushBurningNoticeEnum.RECEIVE_ALL);
												break;
											case 1:
												updateItem(burningItem,
														BURNING_PID, USER_TYPE,
														PushBurningNoticeEnum.RECEIVE_FOLLOWING);
												break;
											case 2:
												updateItem(burningItem,
														BURNING_PID, USER_TYPE,
														PushBurningNoticeEnum.NOT_RECEIVE);
												break;
											}
										}
									}).show();
					break;
				default:
					// getContext is used because inside this listener, this refers to the
					// listener, not the activity.
					Toast.makeText(getContext(), "暂不支持修改", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the shared progress dialog and sends the new value; the row and cache are updated in
	 * setPrivilegeListener once the server accepts it.
	 */
	private void updateItem(TwoTextItem item, int pid, String type,
			IPushNoticeEnum pushNoticeEnum) {
		// 设置
		if (CheckUtil.isNull(loading)) {
			// The dialog is created once and then reused; later calls only change its message and
			// show it again.
			loading = ProgressDialog.show(this, "", "修改中,请稍后...");
		} else {
			loading.setMessage("修改中,请稍后...");
			loading.show();
		}
		User user = CurrentUser.getCurrentUser();
		bid = user.getUserId();
		SetPrivilegeRequest request = new SetPrivilegeRequest(type, pid, bid,
				pushNoticeEnum.getValue(), String.valueOf(bid));
		// The pending fields are filled before sending so they already hold this choice when
		// setPrivilegeListener runs. If sending throws, the dialog is closed and the row and cache
		// stay as they were.
		try {
			pendingItem = item;
			pendingPid = pid;
			pendingType = type;
			pendingEnum = pushNoticeEnum;
			PrivilegeBusiness.setPrivilege(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "修改推送通知设置发生异常", e);
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			loading.cancel();
		}
	}

	/**
	 * Starts the server fetch of privileges of the given type for the current user, using the same
	 * shared dialog. The result arrives in getPrivilegeListener or onErrorResponse.
	 */
	private void getPrivilege(String type) {
		if (CheckUtil.isNull(loading)) {
			loading = ProgressDialog.show(this, "", "获取中,请稍后...");
		} else {
			loading.setMessage("获取中,请稍后...");
			loading.show();
		}
		User user = CurrentUser.getCurrentUser();
		bid = user.getUserId();
		GetPrivilegeRequest request = new GetPrivilegeRequest(type, bid,
				String.valueOf(bid));
		try {
			PrivilegeBusiness.getPrivilege(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取推送通知设置发生异常", e);
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
			loading.cancel();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The null check guards against an error arriving while no dialog has been created.
		if (loading != null) {
			loading.cancel();
		}
		super.onErrorResponse(error);
	}

	@Override
	public void setPrivilegeListener(BusinessResult result) {
		// Reports the outcome and closes the dialog; the row and cache change only on success.
		if (result.isSuccess()) {
			// For example, choosing the second option on the comment row sets its text to the name
			// of PushCommentNoticeEnum.RECEIVE_FOLLOWING. It then caches that enum's value under
			// COMMENT_PID.
			pendingItem.setText(pendingEnum.getName());
			listAdapter.notifyDataSetChanged();
			// 更新缓存
			Privilege privilege = new Privilege();
			privilege.setId(pendingPid);
			privilege.setValue(pendingEnum.getValue());
			CurrentUser.updateUserPrivilege2Cache(pendingType, privilege);
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		loading.cancel();
	}

	@Override
	public void getPrivilegeListener(BusinessResult result,
			List<Privilege> privileges) {
		// On failure or a null list, the rows keep the values taken earlier from the cache.
		if (!result.isSuccess() || privileges == null) {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT)
					.show();
			loading.cancel();
			return;
		}
		// A successful reply is cached as given.
		CurrentUser.saveUserPrivilege2Cache(USER_TYPE, privileges);
		// Values are reset before the loop, so an id absent from the reply shows the default 1
		// rather than its cached value.
		setDefaultValue();
		if (CheckUtil.isNotNull(privileges)) {
			for (Privilege privilege : privileges) {
				switch (privilege.getId()) {
				case COMMENT_PID:
					commentValue = privilege.getValue();
					break;
				case AT_PID:
					atValue = privilege.getValue();
					break;
				case BURNING_PID:
					burningValue = privilege.getValue();
					break;
				}
			}
		}
		// 修改列表显示
		commentItem.setText(PushCommentNoticeEnum.getName(commentValue));
		atItem.setText(PushAtNoticeEnum.getName(atValue));
		burningItem.setText(PushBurningNoticeEnum.getName(burningValue));
		// The rows were relabelled in place, so the adapter only needs to redraw.
		listAdapter.notifyDataSetChanged();
		loading.cancel();
	}

	/**
	 * Sets the fallback value for any notice id not found in a privilege list.
	 */
	public void setDefaultValue() {
		commentValue = 1;
		atValue = 1;
		burningValue = 1;
	}

	/**
	 * Returns the activity itself, for code running inside anonymous listeners.
	 */
	public Context getContext() {
		return PushNoticeSettingActivity.this;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs right after finishing, with the right-out transition constant.
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
