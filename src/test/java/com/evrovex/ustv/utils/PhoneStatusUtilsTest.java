/*
 * Checks the four-character flag string from RetrofitHelper.getAdSign. @Before waits until the
 * app's start-up requests have been answered and their keys kept. It then sets up a phone that
 * raises no flag: READ_PHONE_STATE granted, a subscriber id, a release-keys fingerprint and a
 * fixed serial. Each test changes only what it checks, and @After puts Build.SERIAL back.
 */
package com.evrovex.ustv.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The four device flags (no SIM, root, Wi-Fi proxy, emulator) that sign every ad call (RetrofitHelper.getAdSign,
 * the "ss" parameter).
 */
@RunWith(ServerTestRunner.class)
public class PhoneStatusUtilsTest {

    private TelephonyManager telephony;
    /**
     * Keeps the real Build.SERIAL, because setting the static field would otherwise carry over
     * into later tests in the same sandbox.
     */
    private String serial;

    @Before
    public void aPhoneWithASim() {
        // The start's own requests are answered first: a proxy setting must not meet them.
        Await.until(() -> SPUtils.contains(ConstantsValue.SWITCH_STATUS) && SPUtils.contains("adSizeList"));
        // Granted so that the subscriber id set next can be read, which leaves the no-SIM flag
        // clear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        ShadowBuild.setFingerprint("brand/device/device:14/UP1A/1:user/release-keys");
        serial = Build.SERIAL;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M1234ABC");
    }

    @After
    public void serialBack() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    private static void noProxy() {
        // Clears both proxy properties. It runs in a finally block, so the proxy never reaches
        // later requests even when getAdSign throws.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aPlainPhoneSignsWithNoFlag() {
        assertEquals("0000", RetrofitHelper.getAdSign());
    }

    @Test
    public void aPhoneOnAndroid8OrLaterWhoseSerialReadsUnknownIsNoEmulator() {
        // From Android 8 the serial field reads "unknown" on every real device.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
        assertEquals("0000", RetrofitHelper.getAdSign());
    }

    @Test
    public void noSimAProxyAndAnEmulatorAreFlagged() {
        // With no subscriber id, the phone reads as having no SIM.
        shadowOf(telephony).setSubscriberId(null);
        System.setProperty("http.proxyHost", "192.0.2.1");
        System.setProperty("http.proxyPort", "8888");
        // Compared with the setup, the fingerprint is the only emulator-related value changed
        // here.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:14/UP1A/1:userdebug/dev-keys");
        String flags;
        try {
            flags = RetrofitHelper.getAdSign();
        } finally {
            noProxy();
        }
        // In the order the class comment lists the flags, the expected value is no SIM 1, root 0,
        // proxy 1, emulator 1. Root is the one flag that nothing in the setup raises.
        assertEquals("1011", flags);
    }
}
