/*
 * Shows a like rate between -1 and 1 as a percentage tag, picking the prefix character and
 * background from its sign.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldara.gundam.R;

public class LikeRateTextView  extends TextView{
	
	private float likeRate;

	public LikeRateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LikeRateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeRateTextView(Context context) {
		super(context);
	}
	
	public void setLikeRate(float likeRate){
		this.likeRate  = likeRate;
		
		// Clamping keeps the shown percentage at 100 or below.
		if(this.likeRate > 1.0f){
			this.likeRate = 1.0f;
		}else if(this.likeRate < -1.0f){
			this.likeRate = -1.0f;
		}
		
		boolean isLike = likeRate > 0 ? true :false;
		
		// Truncates and pads to at least two digits: 0.356 shows 35%, -0.05 shows 05%, and 1 shows
		// 100%.
		String likeRateStr = String.format("%02d", (int) Math.abs(100 * this.likeRate)) + "%";
		
		if(isLike){
			likeRateStr = "同" + likeRateStr;
			this.setBackgroundResource(R.drawable.tag_bg_like_rate_same);
		}else{
			// Zero keeps the 同 prefix but uses its own background, while negative values get 异.
			if(likeRate == 0){
				likeRateStr = "同" + likeRateStr;
				this.setBackgroundResource(R.drawable.tag_bg_like_rate_zero);
			}else{
				likeRateStr = "异" + likeRateStr;
				this.setBackgroundResource(R.drawable.tag_bg_like_rate_diff);
			}
		}
		
		this.setText(likeRateStr);
		
	}
}
