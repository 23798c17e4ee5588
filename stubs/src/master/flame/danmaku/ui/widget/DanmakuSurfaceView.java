// Stand-in for DanmakuFlameMaster's DanmakuSurfaceView: holds the danmakus it is given and draws
// their text plainly in onDraw. Each shows for DURATION ms from its time on the view's clock
// (started by start()), scrolling across or fixed centred at the top or bottom by its type.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends SurfaceView {

	private static final long DURATION = 4000;

	private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DanmakuTimer timer = new DanmakuTimer();
	private DrawHandler.Callback callback;
	/** SystemClock.uptimeMillis() at start(); -1 while not started. */
	private long startTime = -1;

	public DanmakuSurfaceView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public DanmakuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	/** Takes the parser's danmakus, then calls back prepared() on the main thread. */
	public void prepare(BaseDanmakuParser parser) {
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		danmakus.addAll(parser.getDanmakus().getItems());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.prepared();
				}
			}
		});
	}

	/** Plain drawing keeps no cache, so this changes nothing. */
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	public void start() {
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/** ms since start(), or 0 before it. */
	public long getCurrentTime() {
		return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
	}

	public void addDanmaku(BaseDanmaku danmaku) {
		danmakus.add(danmaku);
		invalidate();
	}

	public void removeAllDanmakus() {
		danmakus.clear();
		invalidate();
	}

	/** Stops the clock and drops the danmakus and the callback. */
	public void release() {
		startTime = -1;
		danmakus.clear();
		callback = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (startTime < 0) {
			return;
		}
		long now = getCurrentTime();
		timer.currMillisecond = now;
		if (callback != null) {
			callback.updateTimer(timer);
		}
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		if (config.style == 0) {
			paint.clearShadowLayer();
		} else {
			paint.setShadowLayer(config.styleSize, 0, 0, Color.BLACK);
		}
		int width = getWidth();
		int height = getHeight();
		// Top and scrolling danmakus stack down from the top edge, bottom ones up from the bottom.
		float topY = 0;
		float bottomY = height;
		boolean more = false;
		for (BaseDanmaku d : danmakus) {
			if (now < d.time + DURATION) {
				more = true;
			}
			if (now < d.time || now >= d.time + DURATION) {
				continue;
			}
			String[] rows = d.text != null ? new String[] { d.text } : d.lines;
			if (rows == null) {
				continue;
			}
			paint.setTextSize(d.textSize);
			paint.setColor(d.textColor | 0xFF000000);
			float textWidth = 0;
			for (String row : rows) {
				textWidth = Math.max(textWidth, paint.measureText(row));
			}
			float blockWidth = textWidth + 2 * d.padding;
			float blockHeight = rows.length * d.textSize + 2 * d.padding;
			float progress = (now - d.time) / (float) DURATION;
			float x;
			if (d.type == BaseDanmaku.TYPE_SCROLL_RL) {
				x = width - progress * (width + blockWidth);
			} else if (d.type == BaseDanmaku.TYPE_SCROLL_LR) {
				x = progress * (width + blockWidth) - blockWidth;
			} else {
				x = (width - blockWidth) / 2;
			}
			float y;
			if (d.type == BaseDanmaku.TYPE_FIX_BOTTOM) {
				bottomY -= blockHeight;
				y = bottomY;
			} else {
				if (topY + blockHeight > height) {
					topY = 0;
				}
				y = topY;
				topY += blockHeight;
			}
			for (int i = 0; i < rows.length; i++) {
				canvas.drawText(rows[i], x + d.padding, y + d.padding + (i + 1) * d.textSize - paint.descent(), paint);
			}
		}
		if (more) {
			postInvalidateOnAnimation();
		}
	}
}
