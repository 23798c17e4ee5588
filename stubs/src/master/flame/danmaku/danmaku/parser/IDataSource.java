// Stand-in for DanmakuFlameMaster's IDataSource: data a loader read, for a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

	T data();
}
