/*
 * Stores and reads two ORMLite tables, per-user play records and the user row. It does this
 * through static methods that each open a fresh SQLiteHelperOrm, run one query or change, and
 * close it in finally. A SQLException is printed and swallowed, so callers get a no-op, null or an
 * empty list instead of an exception. Play records form a per-user history capped at
 * ConstantsValue.PLAY_RECORD_MAX_COUNT, kept to one row per video by createOrUpdatePlayRecord.
 */
package com.evrovex.ustv.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.db.table.UserTable;
import com.evrovex.ustv.utils.ConstantsValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBUtils {

    /**
     * Replaces a row for the same user and video with the new record. The user's rows are fetched
     * before the insert so that one of them can be dropped when the cap is passed.
     */
    public static void createOrUpdatePlayRecord(PlayRecordTable playRecord) {

        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<PlayRecordTable, Long> daoOpe = db
                    .getDao(PlayRecordTable.class);
            QueryBuilder<PlayRecordTable, Long> queryBuilder = daoOpe.queryBuilder();
            Where<PlayRecordTable, Long> where = queryBuilder.where();
            where.eq("userId", playRecord.userId);
            PreparedQuery<PlayRecordTable> preparedQuery = queryBuilder.prepare();

            List<PlayRecordTable> playRecordList = daoOpe.query(preparedQuery);
            if (playRecordList.size() > 0) {//该用户已有记录,删除同一视频的旧记录后重新插入
                for (PlayRecordTable play : playRecordList) {
                    // TextUtils.equals treats two null videoIds as equal, so a record with no
                    // video replaces an earlier one with no video.
                    if (TextUtils.equals(playRecord.videoId, play.videoId)) {
                        daoOpe.delete(play);
                        // Only the first matching row is removed.
                        break;
                    }
                }
                daoOpe.create(playRecord);
                // Counted after the insert (the list is from before it), so at most 50 stay.
                if (daoOpe.queryBuilder().where().eq("userId", new SelectArg(playRecord.userId)).countOf() > ConstantsValue.PLAY_RECORD_MAX_COUNT) {
                    // Example with a cap of 3: the user holds three rows for other videos, so the
                    // insert makes four and 4 > 3 drops the first row of the earlier list. Had the
                    // video already been present, delete then insert leaves three rows and nothing
                    // is trimmed. The query has no orderBy, so the row that goes first is
                    // whichever the database returned first.
                    daoOpe.delete(playRecordList.get(0));
                    playRecordList.remove(0);
                }
            } else {
                // The user has no rows yet, so there is nothing to replace.
                daoOpe.create(playRecord);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Matches on videoId alone, so the video leaves every user's history.
     */
    public static void deletePlayRecord(String videoId) {

        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<PlayRecordTable, Long> daoOpe = db
                    .getDao(PlayRecordTable.class);
            DeleteBuilder<PlayRecordTable, Long> deleteBuilder = daoOpe.deleteBuilder();
            Where<PlayRecordTable, Long> where = deleteBuilder.where();
            where.eq("videoId", videoId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the user's records in the order the database gives. A failed query yields an empty
     * list, never null.
     */
    public static List<PlayRecordTable> queryAllPlayRecord(String userId) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        List<PlayRecordTable> playRecordList = null;
        try {
            Dao<PlayRecordTable, Long> daoOpe = db
                    .getDao(PlayRecordTable.class);
            QueryBuilder<PlayRecordTable, Long> queryBuilder = daoOpe.queryBuilder();
            Where<PlayRecordTable, Long> where = queryBuilder.where();
            where.eq("userId", userId);
            PreparedQuery<PlayRecordTable> preparedQuery = queryBuilder.prepare();
            playRecordList = daoOpe.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        if (null == playRecordList) {
            playRecordList = new ArrayList<>();
        }
        return playRecordList;
    }

    /**
     * Each call inserts a new row with a generated table_id, so calling it twice leaves two user
     * rows.
     */
    public static void createUser(UserTable user) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<UserTable, Long> daoOpe = db
                    .getDao(UserTable.class);
            QueryBuilder<UserTable, Long> queryBuilder = daoOpe.queryBuilder();
            queryBuilder.clear();
            daoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the first user row, or null when the table is empty or the query fails.
     */
    public static UserTable getUser() {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<UserTable, Long> daoOpe = db.getDao(UserTable.class);
            List<UserTable> list = daoOpe.queryForAll();
            if (list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
}
