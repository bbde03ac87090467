package com.evrovex.ustv.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.evrovex.ustv.UstvApplication;

import java.security.MessageDigest;

/**
 * Fingerprints of the certificate the app is signed with, "AA:BB:..." as keytool prints them.
 */
public class AppSignUtils {

    public static String getSignMD5() {
        return fingerprint("MD5");
    }

    public static String getSignSHA1() {
        return fingerprint("SHA1");
    }

    private static String fingerprint(String algorithm) {
        try {
            Signature[] signatures = UstvApplication.instance.getPackageManager()
                    .getPackageInfo(UstvApplication.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
