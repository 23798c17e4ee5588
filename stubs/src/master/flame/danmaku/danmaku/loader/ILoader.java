// Stand-in for DanmakuFlameMaster's ILoader: reads danmaku data for a parser.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	void load(InputStream in) throws IllegalDataException;

	/** What the last load read, or null before a load. */
	IDataSource<?> getDataSource();
}
