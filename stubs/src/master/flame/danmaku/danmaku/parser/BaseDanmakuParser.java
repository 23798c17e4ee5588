// Stand-in for DanmakuFlameMaster's BaseDanmakuParser: turns loaded data into danmakus. The
// danmaku view sets the displayer in prepare, before it asks for the danmakus.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	private IDisplayer displayer;
	private Danmakus danmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public void setDisplayer(IDisplayer displayer) {
		this.displayer = displayer;
	}

	public IDisplayer getDisplayer() {
		return displayer;
	}

	/** Parses once; later calls give the same danmakus. */
	public Danmakus getDanmakus() {
		if (danmakus == null) {
			danmakus = parse();
		}
		return danmakus;
	}

	protected abstract Danmakus parse();
}
