package com.evrovex.ustv.db;

import static org.junit.Assert.assertEquals;

import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The play records the player keeps (DBUtils through SQLiteHelperOrm on the app's context, Robolectric's
 * SQLite): one per video for each user, the one watched last at the end (PlayRecordActivity shows them reversed,
 * newest first), at most 50 per user, deleted by video id.
 */
@RunWith(ServerTestRunner.class)
public class DBUtilsTest {

    @Test
    public void oneRecordPerVideoNewestLastDeletedByVideo() {
        DBUtils.createOrUpdatePlayRecord(record("u1", "v1", "1", 1000));
        DBUtils.createOrUpdatePlayRecord(record("u1", "v2", "1", 2000));
        DBUtils.createOrUpdatePlayRecord(record("u2", "v1", "3", 3000));
        DBUtils.createOrUpdatePlayRecord(record("u1", "v1", "2", 4000));

        List<PlayRecordTable> mine = DBUtils.queryAllPlayRecord("u1");
        assertEquals(List.of("v2", "v1"), videoIds(mine));
        assertEquals("2", mine.get(1).videoSeg);
        assertEquals(4000, mine.get(1).watchTime);

        DBUtils.deletePlayRecord("v1");
        assertEquals(List.of("v2"), videoIds(DBUtils.queryAllPlayRecord("u1")));
        assertEquals(0, DBUtils.queryAllPlayRecord("u2").size());
    }

    @Test
    public void atMostFiftyRecordsTheOldestGoFirst() {
        for (int i = 1; i <= 52; i++) {
            DBUtils.createOrUpdatePlayRecord(record("u1", "v" + i, "1", i));
        }
        List<PlayRecordTable> mine = DBUtils.queryAllPlayRecord("u1");
        assertEquals(50, mine.size());
        assertEquals("v3", mine.get(0).videoId);
        assertEquals("v52", mine.get(49).videoId);

        // Watching one again keeps the count.
        DBUtils.createOrUpdatePlayRecord(record("u1", "v10", "2", 100));
        assertEquals(50, DBUtils.queryAllPlayRecord("u1").size());
    }

    private static PlayRecordTable record(String user, String video, String seg, long watchTime) {
        return new PlayRecordTable(user, video, "剧 " + video, seg, "", 0, watchTime);
    }

    private static List<String> videoIds(List<PlayRecordTable> records) {
        List<String> ids = new ArrayList<>();
        for (PlayRecordTable r : records) {
            ids.add(r.videoId);
        }
        return ids;
    }
}
