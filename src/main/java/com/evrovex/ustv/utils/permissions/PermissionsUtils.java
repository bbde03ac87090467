/*
 * Requests Android runtime permissions for an Activity and reports success through a single static
 * PermissionsListener. checkPermissions stores the listener, then either calls it at once when
 * nothing is missing or asks the system through ActivityCompat. The Activity must forward its
 * onRequestPermissionsResult here; a result with request code 0 either runs the listener or drops
 * it and shows a dialog pointing to the app's settings page. Only one listener is held, so a
 * second checkPermissions call before the result arrives replaces the first.
 */
package com.evrovex.ustv.utils.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.utils.ToastUtil;

/**
 * @des 动态权限
 */

public class PermissionsUtils {

    private static final String PACKAGE_URL_SCHEME = "package:";
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static PermissionsChecker mPermissionsChecker; // 权限检测器
    public static PermissionsListener mPermissionsListener;

    /**
     * 检测权限
     */
    public static void checkPermissions(Activity activity,
                                        PermissionsListener listener,
                                        String... permissions) {
        // A null activity or listener ends the call with no request and no callback.
        if (listener == null || activity == null) return;
        mPermissionsListener = listener;
        mPermissionsChecker = new PermissionsChecker(UstvApplication.instance);
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            // 缺少权限时, 申请权限
            if (mPermissionsChecker.lacksPermissions(permissions)) {
                requestPermissions(activity, permissions);
            } else {
                allPermissionsGranted();
            }
        } else {
            // When every permission is already held, the listener runs synchronously, before
            // checkPermissions returns.
            allPermissionsGranted();
        }
    }

    /**
     * 在onRequestPermissionsResult()中调用这个方法，将请求结果传递过去
     */
    public static void onRequestPermissionsResult(Activity activity,
                                                  int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        // Results with any other request code are ignored, and the stored listener stays set.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (PermissionsUtils.hasAllPermissionsGranted(grantResults)) {
            PermissionsUtils.allPermissionsGranted();
        } else {
            // On denial the listener is cleared, so getSucceed is not called for this request even
            // if the user later grants the permission from the settings page.
            mPermissionsListener = null;
            PermissionsUtils.showMissingPermissionDialog(activity);
        }
    }

    /**
     * 显示缺失权限提示, 引导用户去开启权限
     */
    private static void showMissingPermissionDialog(final Activity activity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("帮助");
            builder.setMessage("当前应用缺少必要权限。\n请点击 \"设置 \" -  \"权限\" - \"打开所需权限\" \n最后点击两次后退按钮，即可返回。");

            // 拒绝, 提示无法开启功能
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showToastInThread("没有此权限,无法开启这个功能");
                    builder.create().dismiss();
                }
            });

            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    startAppSettings(activity);
                    builder.create().dismiss();
                }
            });

            // Not cancelable, so the user must choose 退出 or 设置 to close it.
            builder.setCancelable(false);

            builder.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and swallowed, and the
            // denial then ends with no further feedback.
            e.printStackTrace();
        }
    }

    /**
     * 启动应用的设置
     */
    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI carrying this app's package name opens the details-settings screen on
        // this app's own page.
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 含有全部的权限, 回调结果为true
     */
    private static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // A single PERMISSION_DENIED makes the result false. An empty array has nothing to deny,
        // so it counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有权限都已经同意
     * The listener is let go before it runs, so the static field keeps no activity.
     */
    private static void allPermissionsGranted() {
        PermissionsListener listener = mPermissionsListener;
        mPermissionsListener = null;
        if (listener != null) {
            listener.getSucceed();
        }
    }


    /**
     * 申请获取手机权限
     */
    private static void requestPermissions(Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }


    /**
     * 获取权限成功接口
     */
    public interface PermissionsListener {
        void getSucceed();
    }

}
