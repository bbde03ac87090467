/*
 * Builds a four-character device status code from four checks: SIM presence, an su binary the
 * owner can execute, an HTTP proxy setting, and emulator signs in build properties or the network
 * operator name. getPhoneStatusParam runs the checks in that order and appends one digit per
 * check, so callers read the result by position. The SIM and emulator checks get the telephony
 * service through UstvApplication.instance, so that instance must be set before they run. Failures
 * inside the checks are mostly caught and turned into a fixed answer rather than thrown.
 */
package com.evrovex.ustv.utils;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovex.ustv.UstvApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PhoneStatusUtils {

    //判断SIM卡是否存在
    public static boolean isHasSimCard() {
        // Starts true, so if the telephony lookup throws, a SIM is reported as present; only a
        // null or empty subscriber ID gives false.
        boolean result = true;

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager)
                    UstvApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
            String subscriberId = mTelephonyManager.getSubscriberId();
            if (subscriberId == null || subscriberId.length() <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isEmulator() {
        boolean result = false;

        try {
            // One matching build property is enough. The serial value "unknown" counts only below
            // Android O, while "android" counts on every version.
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    // From Android 8 the serial reads "unknown" on every device.
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                    || Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)) {
                return true;
            }

            // Reached only when no build property matched. A null operator name throws here, the
            // exception is caught, and the method returns false.
            TelephonyManager tm = (TelephonyManager) UstvApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getNetworkOperatorName();
            if (operator.toLowerCase().equals("android"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRoot() {
        String binPath = "/system/bin/su";
        String xBinPath = "/system/xbin/su";
        // Both su locations are tried in turn. A file counts only if it exists and its listing
        // shows owner execute or setuid permission.
        if (new File(binPath).exists() && PhoneStatusUtils.isCanExecute(binPath))
            return true;
        if (new File(xBinPath).exists() && PhoneStatusUtils.isCanExecute(xBinPath))
            return true;
        return false;
    }

    private static boolean isCanExecute(String filePath) {
        Process process = null;
        try {
            // Only the first line of the ls -l output is read. For a listing such as "-rwsr-xr-x",
            // index 0 is the file type and index 3 is the owner execute slot, here 's', so the
            // result is true; a '-' there gives false.
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            // get the output line
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = in.readLine();
            if (line != null && line.length() >= 4) {
                char flag = line.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The child process is destroyed whether or not the check succeeded, so no ls
                // process is left running.
                process.destroy();
            }
        }
        return false;
    }

    public static boolean isWifiProxy() {
        try {
            final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            String proxyAddress;
            int proxyPort;
            // From Ice Cream Sandwich on, the proxy comes from JVM system properties. A missing
            // port becomes -1, which later counts as no proxy, and a non-numeric port throws and
            // yields false.
            if (IS_ICS_OR_LATER) {
                proxyAddress = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
            } else {
                proxyAddress = Proxy.getHost(UstvApplication.instance);
                proxyPort = Proxy.getPort(UstvApplication.instance);
            }
            // A proxy is reported only when the host is non-empty and the port is not -1, so a
            // host with no port reports no proxy.
            return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Digit order is SIM, root, proxy, emulator, and the SIM digit is inverted, with "0" meaning a
     * SIM is present. A device with a SIM, no su, no proxy and emulator signs gives "0001"; the
     * same device without a SIM gives "1001".
     */
    public static synchronized String getPhoneStatusParam() {
        String status = "";

        boolean hasSimCard = isHasSimCard();
        status += hasSimCard ? "0" : "1";

        //是否root
        boolean isRoot = isRoot();
        status += isRoot ? "1" : "0";

        //是否使用代理
        boolean wifiProxy = isWifiProxy();
        status += wifiProxy ? "1" : "0";

        //是否是模拟器
        boolean emulator = isEmulator();
        status += emulator ? "1" : "0";

        return status;
    }
}
