/*
 * Finishes sign-up for a user who arrives from a third-party login. It reads ThirdPartyUserInfo
 * from the "thirdPartyUserInfo" extra and uses it to prefill the avatar and nickname. On submit it
 * sends a ThirdPartyRegisterRequest, together with the avatar as a bitmap, through
 * AccountBusiness.thirdPartyRegister. initData has to run before initView because initView reads
 * the info object. The avatar can be replaced by picking a photo (request 1) and then cropping it
 * (request 2). A successful result opens tag selection and finishes this screen.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IRegisterListener;
import com.zaldara.gundam.domain.ThirdPartyUserInfo;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.ThirdPartyRegisterRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.view.AvatarImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("deprecation")
public class ThirdPartyRegisterActivity extends BaseActivity implements IRegisterListener {

    private TextView submit;
    private AvatarImageView avatarView;
    private EditText nickName;
    private CheckBox isShare;
    private ProgressDialog loading;
    /**
     * Set from the launching intent. initView reads it straight away, so the intent is expected to
     * carry it.
     */
    private ThirdPartyUserInfo thirdPartyUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_third_party_register);
        this.initData();
        this.initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            thirdPartyUserInfo = (ThirdPartyUserInfo) intent
                    .getSerializableExtra("thirdPartyUserInfo");
        }
    }

    private void initView() {
        this.avatarView = (AvatarImageView) super.findViewById(R.id.avatar);
        // A non-empty profile image URL is loaded asynchronously through Universal Image Loader.
        // Otherwise the default avatar drawable is shown.
        String url = thirdPartyUserInfo.getProfileImageUrl();
        if (CheckUtil.isNotNull(url)) {
            ImageLoader.getInstance().displayImage(url, this.avatarView);
        } else {
            this.avatarView.setImageResource(R.drawable.avatar_default);
        }
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album with request code 1. onActivityResult case 1 then starts
                // cropping with request code 2.
                StartActivityManager.startAlubmActivityForResult(
                        ThirdPartyRegisterActivity.this, 2, 1, 1);
            }
        });

        this.nickName = (EditText) super.findViewById(R.id.nick_name);
        String name = thirdPartyUserInfo.getName();
        if (CheckUtil.isNotNull(name)) {
            this.nickName.setText(name);
        }

        this.isShare = (CheckBox) super.findViewById(R.id.is_share);
        // Only type 1 shows the share checkbox, with a share label and checked by default. Any
        // other type hides it unchecked, so its requests carry shareType 0.
        int type = thirdPartyUserInfo.getType();
        if (type == 1) {
            this.isShare.setText("分享到新浪微博");
            this.isShare.setChecked(true);
            this.isShare.setVisibility(View.VISIBLE);
        } else {
            this.isShare.setChecked(false);
            this.isShare.setVisibility(View.GONE);
        }

        this.submit = (TextView) super.findViewById(R.id.submit);
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = ThirdPartyRegisterActivity.this.nickName.getText().toString();
                // Checks run in this order: empty nickname, then the nickname rule in
                // checkFieldData, then avatar presence. Each failure shows a toast and returns
                // before the dialog appears or a request is built.
                if (CheckUtil.isNull(nickName)) {
                    ThirdPartyRegisterActivity.this.showToast2Center("请输入昵称");
                    return;
                }
                if (!checkFieldData(nickName)) {
                    return;
                }
                try {
                    Drawable avatar = ThirdPartyRegisterActivity.this.avatarView.getDrawable();
                    if (CheckUtil.isNull(avatar)) {
                        ThirdPartyRegisterActivity.this.showToast2Center("请选择头像");
                        return;
                    }
                    if (CheckUtil.isNull(loading)) {
                        loading = ProgressDialog.show(ThirdPartyRegisterActivity.this, "", "正在进入,请稍后...");
                    } else {
                        // The message is reset when the existing dialog is reused.
                        loading.setMessage("正在进入,请稍后...");
                        loading.show();
                    }
                    ThirdPartyRegisterRequest request = new ThirdPartyRegisterRequest();
                    request.setAccessToken(thirdPartyUserInfo.getAccessToken());
                    request.setType(thirdPartyUserInfo.getType());
                    request.setUid(thirdPartyUserInfo.getUid());
                    request.setNickName(nickName);
                    boolean isShare = ThirdPartyRegisterActivity.this.isShare.isChecked();
                    // shareType is 1 when the box is checked and 0 otherwise.
                    if (isShare) {
                        request.setShareType(1);
                    } else {
                        request.setShareType(0);
                    }
                    // The bitmap is taken from whatever the avatar view currently shows: the
                    // loaded URL image, the default drawable or a cropped picture.
                    Bitmap bitmap = ImageUtil.drawableToBitmap(avatar);
                    AccountBusiness.thirdPartyRegister(ThirdPartyRegisterActivity.this, request,
                            bitmap);
                } catch (Exception e) {
                    Log.e("activityLog", "第三方注册发生异常", e);
                    loading.cancel();
                }
            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        loading.cancel();
    }

    @Override
    public void registerListener(BusinessResult result, User user) {
        // On success the tag selection screen is started before this one finishes. On failure the
        // server's message is shown and the form stays. The dialog is cancelled in both cases.
        if (result.isSuccess()) {
            StartActivityManager.startSelectTagsActivity(this);
            finish();
        } else {
            showToast2Center(result.getMessage());
        }
        loading.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled is handled. Case 1 takes the first path from the
        // "photos" list and passes it to the crop screen. Case 2 decodes the cropped bytes stored
        // under "data" into the avatar view.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    List<String> fileNames = data.getStringArrayListExtra("photos");
                    StartActivityManager.startImageCutActivity(this, 2, fileNames.get(0), 1);
                    break;
                case 2:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        byte[] bytes = bundle.getByteArray("data");
                        Bitmap bitmap = ImageUtil.backgroundFromBytes(bytes);
                        this.avatarView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Delegates to CheckUtil.checkNick. The toast describes the rule as 2 to 30 Chinese
     * characters, with two letters counting as one. The method is protected, so subclasses can
     * replace the rule.
     */
    protected boolean checkFieldData(String nickName) {
        boolean result = true;
        if (!CheckUtil.checkNick(nickName)) {
            showToast2Center("昵称的长度为2-30个汉字，2个字母算一个汉字");
            result = false;
        }
        return result;
    }

}
