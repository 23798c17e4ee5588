package com.zaldara.gundam.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Opens the Umeng share board for QQ, QZone, WeChat, WeChat Moments and Sina Weibo.
 */
public class ShareFactory {

	/**
	 * Platform keys; the same placeholders LoginActivity registers for login.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	private ShareFactory() {
	}

	/**
	 * Shares a link: title and text, the image at imageUrl and the page at targetUrl.
	 */
	public static void openShare(Activity activity, String title, String shareContent,
			String imageUrl, String targetUrl) {
		share(activity, title, shareContent, new UMImage(activity, imageUrl), targetUrl);
	}

	/**
	 * Same as the link share, with an image from the app's drawables.
	 */
	public static void openShare(Activity activity, String title, String shareContent,
			int imageResId, String targetUrl) {
		share(activity, title, shareContent, new UMImage(activity, imageResId), targetUrl);
	}

	/**
	 * Shares a link whose image is an image key of the server, at the given SaniiAPI image level.
	 * Without a key (a dimension with no icon, say) the app icon is shared.
	 */
	public static void openShareByContent(Activity activity, String title, String shareContent,
			String imageKey, String targetUrl, int imageLevel) {
		UMImage image;
		if (CheckUtil.isNotNull(imageKey)) {
			image = new UMImage(activity, SaniiAPI.getUrlByImageKey(imageKey, imageLevel));
		} else {
			image = new UMImage(activity, R.drawable.ic_launcher);
		}
		share(activity, title, shareContent, image, targetUrl);
	}

	/**
	 * Shares a picture of what the screen shows now, without text or link.
	 */
	public static void openShareByImage(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		UMSocialService controller = getService(activity);
		controller.setShareContent("");
		controller.setShareMedia(new UMImage(activity, screen));
		controller.openShare(activity, false);
	}

	private static void share(Activity activity, String title, String shareContent,
			UMImage image, String targetUrl) {
		image.setTitle(title);
		image.setTargetUrl(targetUrl);
		UMSocialService controller = getService(activity);
		controller.setShareContent(shareContent);
		controller.setShareMedia(image);
		controller.openShare(activity, false);
	}

	/**
	 * The share service with every platform of the board added. Handlers hold the activity, so
	 * they are added again for each share.
	 */
	private static UMSocialService getService(Activity activity) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET).addToSocialSDK();
		UMWXHandler circleHandler = new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		return controller;
	}
}
