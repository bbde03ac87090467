/*
 * Maps one user's profile row in the ORMLite table "user", written by DBUtils.createUser and read
 * back by DBUtils.getUser.
 */
package com.evrovex.ustv.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class UserTable {

    /**
     * Assigned by the database when DBUtils.createUser inserts the row.
     */
    @DatabaseField(generatedId = true)
    public long table_id;//主键
    @DatabaseField
    public String userId;
    @DatabaseField
    public String userName;
    @DatabaseField
    public String userImg;
    @DatabaseField
    public String sex;
    @DatabaseField
    public int score;
    @DatabaseField
    public int level;
    @DatabaseField
    public boolean firstlogin;

    /**
     * ORMLite uses this no-argument constructor to build objects from query results.
     */
    public UserTable() {
    }

    /**
     * Sets every column except table_id.
     */
    public UserTable(String userId, String userName, String userImg,
                     String sex, int score, int level, boolean firstlogin) {
        this.userId = userId;
        this.userName = userName;
        this.userImg = userImg;
        this.sex = sex;
        this.score = score;
        this.level = level;
        this.firstlogin = firstlogin;
    }
}
