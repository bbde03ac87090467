// Stand-in for the DanmakuFlameMaster library, which no registry serves: reads Bilibili-style XML, <i><d p="seconds,type,size,color,...">text</d>...</i>.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    /** Types this stand-in cannot make and bad entries are skipped; a broken document keeps what came before. */
    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null) {
            return result;
        }
        float scale = getDisplayer().getDensity() - 0.6f;
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput((InputStream) mDataSource.data(), "UTF-8");
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
                    continue;
                }
                String[] p = String.valueOf(xml.getAttributeValue(null, "p")).split(",");
                String text = xml.nextText();
                try {
                    // Types 6 (left to right) and 7 (special), which the library's parser turns
                    // into danmakus, come back null from this stub's factory and are dropped.
                    BaseDanmaku d = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
                    if (d != null) {
                        d.time = (long) (Float.parseFloat(p[0]) * 1000);
                        d.textSize = Float.parseFloat(p[2]) * scale;
                        d.textColor = (int) (0xff000000L | Long.parseLong(p[3]));
                        d.text = text;
                        result.items.add(d);
                    }
                } catch (RuntimeException e) {
                    // a malformed p attribute: skip this entry
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
