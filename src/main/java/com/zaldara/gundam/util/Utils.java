package com.zaldara.gundam.util;

import android.widget.ImageView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.network.SaniiRequest;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

public class Utils {

	/** Levels per avatar rank; AvatarImageView has five rank colours. */
	public static final int LEVELS_PER_RANK = 10;

	public static final int MAX_RANK = 4;

	/** dp to px with the screen density, rounded to the nearest pixel. */
	public static int dip2px(float dp) {
		return (int) (dp * N13Application.screenDensity + 0.5f);
	}

	/**
	 * Rank (colour of the avatar ring) of a user level: levels 1-10 give 0, 11-20 give 1, and so
	 * on up to 4 from level 41.
	 */
	public static int rankOfLevel(int level) {
		return Math.min((Math.max(level, 1) - 1) / LEVELS_PER_RANK, MAX_RANK);
	}

	/**
	 * Stars within the rank of a user level: level 1 gives 1 star, 10 gives 10 and 11 gives 1 again.
	 * From the last rank on the stars keep counting, so level 55 gives 15.
	 */
	public static int starOfLevel(int level) {
		int lv = Math.max(level, 1);
		return lv - rankOfLevel(lv) * LEVELS_PER_RANK;
	}

	/** Loads the small avatar of iconKey, or shows the default avatar when there is none. */
	public static void setUserAvatar(ImageView imageView, String iconKey) {
		if (CheckUtil.isNotNull(iconKey)) {
			ImageLoader.getInstance().displayImage(SaniiAPI.getSmallUrlImageKey(iconKey), imageView);
		} else {
			imageView.setImageResource(R.drawable.avatar_default);
		}
	}

	/**
	 * Loads a dimension icon at imageLevel (SaniiAPI.IMAGE_LEVEL_*), or shows the default dimension
	 * icon when there is none.
	 */
	public static void setDimensionIcon(ImageView imageView, String iconKey, int imageLevel) {
		if (CheckUtil.isNotNull(iconKey)) {
			ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(iconKey, imageLevel), imageView);
		} else {
			imageView.setImageResource(R.drawable.icon_dimension_avatar);
		}
	}

	/** Body parameters of a signed request, as SaniiRequest signs it with the current token. */
	public static RequestParams getSyncRequestParams(ISaniiRequestBody request) throws Exception {
		return fillSyncRequestParams(new RequestParams(), request);
	}

	/** Adds the signed fields of request to params as body parameters and returns params. */
	public static RequestParams fillSyncRequestParams(RequestParams params, ISaniiRequestBody request) throws Exception {
		Map<String, String> map = SaniiRequest.getRequestData(request, CurrentUser.getToken());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/** Reads the whole response body as text and parses it as a JSON object. */
	public static JSONObject getJSONFromResponse(ResponseStream response) throws Exception {
		try {
			return new JSONObject(response.readString());
		} finally {
			response.close();
		}
	}
}
