package com.evrovex.ustv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/**
 * The device id (ImeUtils.getDeviceId; the danmu "ime", Utils.getMD5DeviceToken) is made once and kept: the same id on every
 * call, and after a new start of the process (its in-memory copy gone) the kept one, not a new one.
 */
@RunWith(ServerTestRunner.class)
public class ImeUtilsTest {

    @Test
    public void theDeviceIdStaysTheSameAcrossCallsAndStarts() throws Exception {
        newInstall();
        String id = Utils.getMD5DeviceToken();
        assertTrue(id, id.matches("[0-9a-fA-F]{32}"));
        assertEquals(id, Utils.getMD5DeviceToken());
        assertEquals(id, SPUtils.getString("device_id_key", ""));

        newProcess();
        assertEquals(id, Utils.getMD5DeviceToken());

        // A new install (nothing kept) gets a new id.
        newInstall();
        assertNotEquals(id, Utils.getMD5DeviceToken());
    }

    /** A new install has no kept id: none in the prefs, none in the file on the storage (shared by the tests). */
    private static void newInstall() throws Exception {
        newProcess();
        SPUtils.remove("device_id_key");
        new java.io.File(com.evrovex.ustv.video.download.Utils.SYSTEM_SD_PATH, ".YSDQDEVID").delete();
    }

    /** A new process has no in-memory id yet. */
    private static void newProcess() throws Exception {
        Field f = ImeUtils.class.getDeclaredField("DEVICE_ID");
        f.setAccessible(true);
        f.set(null, null);
    }
}
