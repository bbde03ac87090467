/*
 * Defines only string constants naming user fields and the last login type and image; the class
 * holds no state or behavior.
 */
package com.evrovex.ustv.login;

public class User {
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMG = "user_img";
    public static final String USER_SEX = "user_sex";
    public static final String USER_CARE = "user_care";
    public static final String USER_MEMDES = "user_memdes";

    public static final String last_login_type = "last_login_type";
    public static final String last_login_img = "last_login_img";
}
