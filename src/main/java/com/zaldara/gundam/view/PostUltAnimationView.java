/*
 * Plays a one-shot effect over a given bitmap: the image breaks into a 10×7 grid whose cells rise
 * and fade in random order, a bundled icon's cells drop into place over the same area, and the
 * finished icon pauses, then flies off upward. An AsyncTask steps a state machine on a pool thread
 * and publishes each state to the UI thread, which stores it in status and redraws. draw reads
 * status and the shared cell counters. Call setOriginal and setOriginalRect before startAnimation;
 * the listener is told when the task ends.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;

import java.util.ArrayList;
import java.util.List;

public class PostUltAnimationView extends View {

	/**
	 * Split-phase tick counter: the shuffle leaves it at 74, and each tick counts it down until it
	 * drops below 42.
	 */
	int loopTimes;
	/**
	 * Combine-phase tick counter: it counts up from -70 each tick until it reaches
	 * CELL_FADE_TIMES.
	 */
	int ultLoopTimes;
	/**
	 * Milliseconds into the flight, advanced by 25 per progress update.
	 */
	float fly_time;
	Bitmap original;
	Bitmap ult;
	ULTAnimation animation;

	UltAnimationListener listener;
	public interface UltAnimationListener{
		public void onUltAnimationDone();
	}

	Rect originalRect;
	Rect ultRect = new Rect();
	Rect srcRect = new Rect();
	Rect targetRect = new Rect();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int SPLIT_ROWS = 7;							// 打散成7行
	final int SPLIT_COLS = 10;							// 打散成10列
	/**
	 * Per-cell countdown for the split image, indexed [column][row]; a cell is drawn and
	 * decremented while it is above zero.
	 */
	int[][] cells = new int[SPLIT_COLS][SPLIT_ROWS];
	/**
	 * Per-cell count-up for the icon; a cell appears once its value passes zero.
	 */
	int[][] ultCells = new int[SPLIT_COLS][SPLIT_ROWS];
	/**
	 * Row 0 holds the icon's current top-left corner; row 1 holds the flight displacement added to
	 * ultRect's corner.
	 */
	int[][] flyXY = new int[2][2];

	final int STATUS_UNINIT = 0;				//未初始化
	final int STATUS_INIT = 1;					//初始化
	final int STATUS_SPLIT_ORIGINAL = 2;		//拆分原始图片
	final int STATUS_COMBO_ICON = 3;			//合成必杀图标的动画 ，遍历70个方块，逐渐进入循环，每个方块有不同步长
	final int STATUS_WAIT_FLY = 4;				//等待进入飞走动画
	final int STATUS_FLY = 5;					//方块飞走
	final int STATUS_DONE = 6;					//动画播放结束，
	final int CELL_FADE_TIMES = 4;				// 图标合成，每个方块的叠层数
	final float FLY_DURATION = 400f;			// 飞行总持续时间，单位：毫秒
	final int SPLIT_OFFSET = 20;				// 每一层的偏移
	final long threadSleep = 25;				// 每帧播放时间间隔，单位：毫秒

	/**
	 * Written on the UI thread by setOriginal and onProgressUpdate; draw picks its branch from it.
	 */
	int status = STATUS_UNINIT;

	public PostUltAnimationView(Context context) {
		super(context);
		initMyself();
	}

	public PostUltAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyself();
	}

	public void initMyself() {
		paint.setStyle(Paint.Style.STROKE);
		ult = BitmapFactory.decodeResource(getResources(), R.drawable.post_ult_icon_animation);
	}

	public Bitmap getOriginal() {
		return original;
	}

	public void setOriginal(Bitmap original) {
		this.original = original;
		status = STATUS_INIT;
	}

	public Rect getOriginalRect() {
		return originalRect;
	}

	public void setOriginalRect(Rect originalRect) {
		this.originalRect = originalRect;
	}

	public UltAnimationListener getListener() {
		return listener;
	}

	public void setListener(UltAnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * The task starts from whatever status holds, so without setOriginal (status 0) it ends at
	 * once. The null check keeps a single task running until onPostExecute clears it.
	 */
	public void startAnimation() {
		if (animation == null) {
			animation = new ULTAnimation();
			animation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
		}
	}

	protected class ULTAnimation extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Gives the 70 cells the values 4 through 73 in random order, so each cell starts fading
		 * at a different time; loopTimes ends at 74.
		 */
		private void initSplitOriginalData() {
			// 分割原始数据时设置，不同方块的走序
			loopTimes = 4;// 0、1、2、3为画好的步骤，所以实际循环从第5步开始
			List<Integer> currentOrder = new ArrayList<Integer>(SPLIT_ROWS * SPLIT_COLS);
			for (int i = 0; i < SPLIT_ROWS * SPLIT_COLS; i++) {
				currentOrder.add(i);
			}
			int random = 0;
			int index = 0;
			int x = 0;
			int y = 0;
			while (currentOrder.size() > 0) {
				random = (int) (Math.random() * (float) currentOrder.size());
				index = currentOrder.get(random);
				// Index 23, for example, maps to column 3, row 2.
				x = index % SPLIT_COLS;
				y = index / SPLIT_COLS; // index 为从左到右，从上而下累积值， 所以 y = index/cols
				cells[x][y] = loopTimes;
				loopTimes++;
				currentOrder.remove(random);
			}
		}

		private void initSplitUltData() {
			// 图标合成一个方块时设置，不同方块的走序
			// 计算目标图标合成时的位置
			float ratio = (float) ult.getWidth() / (float) originalRect.width();
			int ultRectHeight = (int) (ult.getHeight() / ratio);
			ultRect.set(originalRect.left, originalRect.centerY() - ultRectHeight / 2, originalRect.right, originalRect.centerY() + ultRectHeight / 2);

			// 设置每个方块的走序
			ultLoopTimes = 0;
			List<Integer> currentOrder = new ArrayList<Integer>(SPLIT_ROWS * SPLIT_COLS);
			for (int i = 0; i < SPLIT_ROWS * SPLIT_COLS; i++) {
				currentOrder.add(i);
			}
			int random = 0;
			int index = 0;
			int x = 0;
			int y = 0;
			while (currentOrder.size() > 0) {
				random = (int) (Math.random() * (float) currentOrder.size());
				index = currentOrder.get(random);
				x = index % SPLIT_COLS;
				y = index / SPLIT_COLS; // index 为从左到右，从上而下累积值， 所以 y = index/cols
				// Cells get 0, -1 … -69 in random order, so they appear one by one as draws push
				// them past zero.
				ultCells[x][y] = ultLoopTimes;
				ultLoopTimes--;
				currentOrder.remove(random);
			}
		}

		/**
		 * The flight shifts the icon right by a random amount below originalRect.right and up by
		 * its own height plus up to 500 px.
		 */
		private void initFlyData() {
			fly_time = 0;

			flyXY[0][0] = ultRect.left;
			flyXY[0][1] = ultRect.top;

			flyXY[1][0] = (int) (Math.random() * originalRect.right);
			flyXY[1][1] = -ultRect.height() - (int) (Math.random() * 500);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = params[0];
			boolean isRun = true;
			while (isRun) {
				try {
					switch (result) {
					case STATUS_INIT:
						result = STATUS_SPLIT_ORIGINAL;
						initSplitOriginalData();
						break;
					case STATUS_SPLIT_ORIGINAL:
						loopTimes--;
						// Starting from 74, this takes 33 ticks.
						if (loopTimes < 42) {
							result = STATUS_COMBO_ICON;
							initSplitUltData();
						}
						break;
					case STATUS_COMBO_ICON:
						ultLoopTimes++;
						// Starting from -70, this takes 74 ticks.
						if (ultLoopTimes >= CELL_FADE_TIMES) {
							result = STATUS_WAIT_FLY;
						}
						break;
					case STATUS_WAIT_FLY:
						// Holds the assembled icon still for 400 ms before the flight begins.
						Thread.sleep((long) FLY_DURATION);
						initFlyData();
						result = STATUS_FLY;
						break;
					case STATUS_FLY:
						// The task stays in flight while the icon's current top is greater than
						// the fixed flyXY[1][1]; onProgressUpdate lowers that top as it moves the
						// icon up.
						if (flyXY[0][1] > flyXY[1][1]) {
							break;
						}
						result = STATUS_DONE;
						break;
					default:
						isRun = false;
						break;
					}
					publishProgress(result);
					Thread.sleep(threadSleep);
				} catch (Exception e) {
					break;
				}
			}
			return null;
		}

		/**
		 * Ease-in with overshoot: it gives 0 at 0 and 1 at 1 but about -0.088 at 0.5, so the icon
		 * dips slightly before shooting away.
		 */
		private float easeInBack(float pos) {
			float s = 1.70158f;
			return (pos) * pos * ((s + 1) * pos - s);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int result = values[0];
			status = result;
			if (status == STATUS_FLY) {
				flyXY[0][0] = ultRect.left + (int) (easeInBack(fly_time / FLY_DURATION) * flyXY[1][0]);
				flyXY[0][1] = ultRect.top + (int) (easeInBack(fly_time / FLY_DURATION) * flyXY[1][1]);
				fly_time += threadSleep;
			}
			invalidate();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared so that startAnimation can launch a new run.
			animation = null;
			if (listener != null) {
				listener.onUltAnimationDone();
			}
		}

	}

	@Override
	public void draw(Canvas canvas) {
		switch (status) {
		case STATUS_INIT:
			srcRect.set(0, 0, original.getWidth(), original.getHeight());
			canvas.drawBitmap(original, srcRect, originalRect, paint);
			break;
		case STATUS_SPLIT_ORIGINAL:
			drawSplitOriginal(canvas);
			break;
		case STATUS_COMBO_ICON:
			drawSplitOriginal(canvas);
			drawComboUltIcon(canvas);
			break;
		case STATUS_WAIT_FLY:
			drawFly(canvas, ultRect);
			break;
		case STATUS_FLY:
			targetRect.set(flyXY[0][0], flyXY[0][1], flyXY[0][0] + ultRect.width(), flyXY[0][1] + ultRect.height());
			drawFly(canvas, targetRect);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the whole icon scaled into tRect; alpha is reset because the cell drawing leaves it
	 * lowered.
	 */
	private void drawFly(Canvas canvas, Rect tRect) {
		paint.setAlpha(255);
		srcRect.set(0, 0, ult.getWidth(), ult.getHeight());
		canvas.drawBitmap(ult, srcRect, tRect, paint);
	}

	private void drawComboUltIcon(Canvas canvas) {
		final int cellWidth = ultRect.width() / SPLIT_COLS;
		final int cellHeight = ultRect.height() / SPLIT_ROWS;
		final int sourceWidth = ult.getWidth() / SPLIT_COLS;
		final int sourceHeight = ult.getHeight() / SPLIT_ROWS;
		for (int y = 0; y < SPLIT_ROWS; y++) {
			for (int x = 0; x < SPLIT_COLS; x++) {
				drawCombo(canvas, ult, x, y, ultRect, cellWidth, cellHeight, sourceWidth, sourceHeight);
			}
		}

	}

	/**
	 * Draws icon cell (x, y) from the matching slice of the bitmap. With v the cell's value capped
	 * at 4, the cell sits (4 - v) × 20 px above its place at v/4 opacity. A cell first shown at v
	 * = 1 therefore drops 60 px into place as its alpha rises from 63 to 255.
	 */
	private void drawCombo(Canvas canvas, Bitmap bitmap, int x, int y, Rect rect, int w, int h, int sw, int sh) {
		int offset = 0;
		int left, top;
		if (ultCells[x][y] > 0) {
			left = x * sw;
			top = y * sh;
			srcRect.set(left, top, left + sw, top + sh);

			// 叠层数最多为CELL_FADE_TIMES，层数越少偏移越大、越透明
			int alphanums = Math.min(ultCells[x][y], CELL_FADE_TIMES);

			offset = (CELL_FADE_TIMES - alphanums) * SPLIT_OFFSET;

			left = rect.left + x * w;
			top = rect.top + (y * h - offset);
			targetRect.set(left, top, left + w, top + h);
			paint.setAlpha((int) (alphanums / (float) CELL_FADE_TIMES * 255));
			canvas.drawBitmap(bitmap, srcRect, targetRect, paint);
		}
		// Incremented even when not drawn, so the counters advance once per draw call, not once
		// per background tick.
		ultCells[x][y]++;
	}

	// 绘制具体分散出来的图标
	private void drawSplitOriginal(Canvas canvas) {
		int cellWidth = originalRect.width() / SPLIT_COLS;
		int cellHeight = originalRect.height() / SPLIT_ROWS;
		for (int y = 0; y < SPLIT_ROWS; y++) {
			for (int x = 0; x < SPLIT_COLS; x++) {
				drawSplit(canvas, original, x, y, originalRect, cellWidth, cellHeight);
			}
		}
	}

	/**
	 * Draws split cell (x, y). Above 4 it stays in place and opaque; from 4 down to 1 it rises 20
	 * px per step and loses a quarter of its alpha, so value 2 is drawn 40 px up at alpha 127.
	 */
	private void drawSplit(Canvas canvas, Bitmap bitmap, int x, int y, Rect rect, int w, int h) {
		int left = 0;
		int top = 0;
		int offset = 0;
		if (cells[x][y] > 0) {
			int sw = bitmap.getWidth() / SPLIT_COLS;
			int sh = bitmap.getHeight() / SPLIT_ROWS;
			left = x * sw;
			top = y * sh;
			srcRect.set(left, top, left + sw, top + sh);

			// 自减到CELL_FADE_TIMES之前坐标不偏移，之后确定偏移值
			if (cells[x][y] <= CELL_FADE_TIMES) {
				// 根据自减后的数值，确定偏移
				offset = (CELL_FADE_TIMES - cells[x][y]) * SPLIT_OFFSET;
			}

			left = rect.left + x * w;
			top = rect.top + (y * h - offset);
			targetRect.set(left, top, left + w, top + h);

			// 最多渐显到CELL_FADE_TIMES，所以取二者最小值
			int alphanums = Math.min(cells[x][y], CELL_FADE_TIMES);
			paint.setAlpha((int) (alphanums / (float) CELL_FADE_TIMES * 255));
			canvas.drawBitmap(bitmap, srcRect, targetRect, paint);

			// Counts down once per draw; at 0 the cell is no longer drawn.
			cells[x][y]--;
		}

	}
}
