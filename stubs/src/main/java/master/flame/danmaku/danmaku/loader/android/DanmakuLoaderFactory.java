// Stand-in for the DanmakuFlameMaster library, which no registry serves: makes the loader for a data format.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** A loader that reads the whole stream; its data source gives the bytes back as an InputStream. */
    public static ILoader create(String tag) {
        return new ILoader() {
            private byte[] bytes;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<InputStream> getDataSource() {
                return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
            }
        };
    }
}
