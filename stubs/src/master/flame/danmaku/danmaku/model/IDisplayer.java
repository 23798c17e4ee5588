// Stand-in for DanmakuFlameMaster's IDisplayer: the screen the danmakus are drawn on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

	/** Display density, as in DisplayMetrics.density. */
	float getDensity();
}
