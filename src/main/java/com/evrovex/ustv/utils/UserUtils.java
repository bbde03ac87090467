package com.evrovex.ustv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.login.User;
import com.evrovex.ustv.network.entity.LoginEntity;

/**
 * The logged-in user as kept in SPUtils under the login.User keys.
 */
public class UserUtils {

    public static void saveUser(LoginEntity.DataBean user) {
        SPUtils.put(User.USER_ID, user.userId);
        SPUtils.put(User.USER_NAME, user.userName);
        SPUtils.put(User.USER_IMG, user.userImg);
        SPUtils.put(User.USER_SEX, user.sex);
        SPUtils.put(User.USER_MEMDES, user.memDes);
    }

    /**
     * How the user logged in last ("phone", ...) and the head image shown for it.
     */
    public static void saveLastLoginUser(String type, String img) {
        SPUtils.put(User.last_login_type, type);
        SPUtils.put(User.last_login_img, img);
    }

    /**
     * Removes the user's keys; readers see the logged-out state at once.
     */
    public static void clearUser() {
        SPUtils.remove(User.USER_ID);
        SPUtils.remove(User.USER_NAME);
        SPUtils.remove(User.USER_IMG);
        SPUtils.remove(User.USER_SEX);
        SPUtils.remove(User.USER_CARE);
        SPUtils.remove(User.USER_MEMDES);
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(SPUtils.getUserId());
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    public static boolean isLoginAndIntent(Context context) {
        if (isLogin()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }
}
