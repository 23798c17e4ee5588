// Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku (a comment flying over the screen).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

	/** Scrolls from right to left. */
	public static final int TYPE_SCROLL_RL = 1;
	/** Stays centred at the bottom. */
	public static final int TYPE_FIX_BOTTOM = 4;
	/** Stays centred at the top. */
	public static final int TYPE_FIX_TOP = 5;
	/** Scrolls from left to right. */
	public static final int TYPE_SCROLL_LR = 6;

	public final int type;
	/** When it appears, in ms on the view's clock. */
	public long time;
	public String text;
	/** Shown one per row instead of text when text is not set. */
	public String[] lines;
	/** In pixels. */
	public float textSize;
	/** RGB; drawn opaque. */
	public int textColor;
	/** Space around the text, in pixels. */
	public int padding;
	public int priority;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
