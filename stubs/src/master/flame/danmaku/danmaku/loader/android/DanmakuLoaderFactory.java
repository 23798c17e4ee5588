// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: gives the loader for a data format. The
// only format is TAG_BILI, whose loader reads the whole stream into a byte[] data source.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

	public static final String TAG_BILI = "bili";

	/** The loader for tag, or null for an unknown tag. */
	public static ILoader create(String tag) {
		if (!TAG_BILI.equals(tag)) {
			return null;
		}
		return new ILoader() {
			private IDataSource<byte[]> source;

			@Override
			public void load(InputStream in) throws IllegalDataException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					throw new IllegalDataException(e);
				}
				final byte[] data = out.toByteArray();
				source = new IDataSource<byte[]>() {
					@Override
					public byte[] data() {
						return data;
					}
				};
			}

			@Override
			public IDataSource<?> getDataSource() {
				return source;
			}
		};
	}
}
