// Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig: drawing settings shared by danmaku views.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	/** Style 0 draws plain text; any other style draws it over a dark shadow of radius styleSize. */
	public int style = -1;
	public float styleSize = 3;

	public DanmakuGlobalConfig setDanmakuStyle(int style, float size) {
		this.style = style;
		this.styleSize = size;
		return this;
	}
}
