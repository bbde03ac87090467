/*
 * Opens the SQLite database "ustv" through ORMLite and creates or upgrades the user and play
 * record tables. DBUtils builds a new helper with the no-argument constructor for each call and
 * closes it afterwards.
 */
package com.evrovex.ustv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.db.table.UserTable;

import java.sql.SQLException;

/**
 * ORM,SQLiteDatabase
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "ustv";

	public SQLiteHelperOrm(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Takes its context from UstvApplication.instance, so static code can open the database
	 * without being passed one.
	 */
	public SQLiteHelperOrm() {
		super(UstvApplication.instance, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserTable.class);
			TableUtils.createTable(connectionSource, PlayRecordTable.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// For databases older than version 3 only the play record table is created. The user table
		// and its rows are left as they are.
		if (oldVersion < 3) {
			try {
				TableUtils.createTable(connectionSource, PlayRecordTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
