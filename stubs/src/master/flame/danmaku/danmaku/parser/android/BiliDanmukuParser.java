// Stand-in for DanmakuFlameMaster's BiliDanmukuParser: parses the XML comment format whose entries
// are <d p="seconds,type,size,color,...">text</d>, from the byte[] a TAG_BILI loader read. Sizes
// are scaled by the displayer's density.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		final Danmakus result = new Danmakus();
		if (mDataSource == null) {
			return result;
		}
		final float density = getDisplayer() == null ? 1f : getDisplayer().getDensity();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream((byte[]) mDataSource.data()), new DefaultHandler() {
				private BaseDanmaku current;
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (!"d".equals(qName)) {
						return;
					}
					String[] p = attributes.getValue("p").split(",");
					// Only types 1, 4, 5 and 6 give a danmaku here, so any other entry is skipped.
					// The library also parses its special type 7, which this stub drops.
					current = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
					if (current != null) {
						current.time = (long) (Float.parseFloat(p[0]) * 1000);
						current.textSize = Float.parseFloat(p[2]) * density;
						current.textColor = (int) Long.parseLong(p[3]);
					}
					text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if ("d".equals(qName) && current != null) {
						current.text = text.toString();
						result.addItem(current);
						current = null;
					}
				}
			});
		} catch (Exception e) {
			Log.e("BiliDanmukuParser", "danmaku data could not be parsed", e);
		}
		return result;
	}
}
