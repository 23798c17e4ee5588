// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes empty danmakus of a type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** A danmaku of type (one of the BaseDanmaku.TYPE_ codes), or null for any other type. */
	public static BaseDanmaku createDanmaku(int type) {
		switch (type) {
			case BaseDanmaku.TYPE_SCROLL_RL:
			case BaseDanmaku.TYPE_FIX_BOTTOM:
			case BaseDanmaku.TYPE_FIX_TOP:
			case BaseDanmaku.TYPE_SCROLL_LR:
				return new BaseDanmaku(type);
			default:
				return null;
		}
	}
}
