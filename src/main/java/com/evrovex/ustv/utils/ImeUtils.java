/*
 * Produces a stable device identifier and keeps it in memory, in SPUtils preferences and in a
 * hidden file on shared storage. getDeviceId checks those stores in turn and derives a new id only
 * when all of them are empty. The derived id is an MD5 of the IMEI plus the MAC address, of
 * ANDROID_ID when both are missing, or of a random UUID with the current time as a last resort.
 * Each new id is written to both persistent stores, so a later process start reads it back from
 * the file.
 */
package com.evrovex.ustv.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovex.ustv.UstvApplication;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;

/**
 * Imei生产工具类
 */
public class ImeUtils {

    /**
     * Dot-named file on shared storage holding the id as plain text, read by readDeviceID and
     * written by saveDeviceID.
     */
    private static final String DEVICES_FILE_NAME = com.evrovex.ustv.video.download.Utils.SYSTEM_SD_PATH + File.separator + ".YSDQDEVID";
    private static final String DEVICE_ID_KEY = "device_id_key";
    /**
     * In-memory cache: once set, getDeviceId returns it without touching disk.
     */
    private static String DEVICE_ID;

    public static String getDeviceId() {

        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }

        String strDevId = readDeviceID();
        StringBuilder sb = new StringBuilder();
        try {

            // A value from the file counts only if isNull rejects it, so text such as "null" falls
            // through to the preferences.
            if (! isNull(strDevId)) {
                DEVICE_ID = strDevId;
                return DEVICE_ID;
            }

            // 从配置文件里读取devid
            DEVICE_ID = (String) SPUtils.get(DEVICE_ID_KEY, "");
            // A preferences hit is copied back to the file so that the file lookup succeeds on the
            // next process start.
            if (!TextUtils.isEmpty(DEVICE_ID)) {
                saveDeviceID(DEVICE_ID);
                return DEVICE_ID;
            }

            String strIMEI = getIMEI(UstvApplication.instance);
            String strMac = getLocalMac();
            if (!isNull(strIMEI)) {
                sb.append(strIMEI);
            }

            if (!isNull(strMac)) {
                sb.append(strMac);
            }

            // ANDROID_ID is used only when neither the IMEI nor the MAC gave anything.
            if (sb.length() <= 0) {
                strDevId = Settings.System.getString(UstvApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!isNull(strDevId)) {
                    sb.append(strDevId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached with whatever sb holds, even after a caught exception. An empty builder
        // gets a random UUID plus the time, so that id differs on each fresh derivation but is
        // reused once saved.
        if (sb.length() <= 0) {
            UUID uuid = UUID.randomUUID();
            sb.append(uuid.toString() + System.currentTimeMillis());
        }

        // The stored id is this hash rather than the raw IMEI, MAC or ANDROID_ID.
        DEVICE_ID = Utils.MD5(sb.toString());
        SPUtils.put(DEVICE_ID_KEY, DEVICE_ID);

        saveDeviceID(DEVICE_ID);

        return DEVICE_ID;
    }

    /**
     * 获得本地devid
     */
    private static String readDeviceID() {

        File file = new File(DEVICES_FILE_NAME);

        String strRet = "";
        if (file.exists()) {
            strRet = FileUtils.readFile(file);
        }

        return strRet;

    }

    /**
     * 得到手机的imei
     */
    private static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assert tm != null;
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone permission the MAC and platform id are tried next.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取本地Mac
     */
    private static String getLocalMac() {

        // Tries eth1 first, then wlan0, and formats each byte as two uppercase hex digits joined
        // by colons, so bytes 0x0A, 0xBC give "0A:BC" (Formatter prints negative bytes unsigned).
        // A missing interface or address gives an empty string.
        StringBuffer macBuilder = new StringBuffer();
        String strRet = "";
        try {

            NetworkInterface intf = NetworkInterface.getByName("eth1");
            if (null == intf) {
                intf = NetworkInterface.getByName("wlan0");
            }
            if (null != intf) {
                byte[] bMac = intf.getHardwareAddress();
                // Recent platforms give no hardware address (null).
                for(byte b : bMac != null ? bMac : new byte[0]) {
                    macBuilder.append(String.format("%02X:", b));
                }

                if(macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                strRet = macBuilder.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * 保存devid到手机
     */
    private static void saveDeviceID(String strDevID) {

        FileUtils.writeFile(new File(DEVICES_FILE_NAME), strDevID);
    }

    /**
     *
     * 判断字符串是为null或者长度为0/字符串是否为"null"
     * @param str
     * @return 如果字符串为null或者长度为0或者字符串为"null"，则返回true；否则返回false。
     */
    private static boolean isNull(String str) {

        // Whitespace-only text such as "  " returns false: it is not empty, and trimmed it is ""
        // rather than "null". " NULL " returns true.
        boolean ret = true;
        try {

            if (!TextUtils.isEmpty(str)) {
                ret = str.trim().equalsIgnoreCase("null");
            }

        } catch (Exception e) {
            ret = true;
        }

        return ret;
    }
}
