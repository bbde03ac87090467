package com.evrovex.ustv.utils;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.server.ServerTestRunner;
import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Method;

/**
 * When the config names a newer script, the start (WholeConfigUtils.init) fetches the zip from the server,
 * checks its md5, unzips it into JAVA_CALL_JS_FUNCTION and keeps the version; the dex plugin is fetched, checked
 * and installed through the plugin host. A zip whose md5 does not match is not loaded and keeps the old version.
 */
@RunWith(ServerTestRunner.class)
public class JsScriptUtilsTest {

    @After
    public void noUpdate() {
        SERVER.setScriptVersion(0);
        JsScriptUtils.JAVA_CALL_JS_FUNCTION = "";
    }

    @Test
    public void aNewerScriptAndPluginAreFetchedCheckedAndLoaded() {
        awaitStart();
        JsScriptUtils.JAVA_CALL_JS_FUNCTION = "";
        SERVER.setScriptVersion(4);
        WholeConfigUtils.init();

        Await.until(() -> JsScriptUtils.JAVA_CALL_JS_FUNCTION.contains("urlparse.js v4 from the stand-in server"));
        Await.until(() -> SPUtils.getInt("js_version", 0) == 4);
        Await.until(() -> prefs().getInt("dex_version", 0) == 4);
        // Installed through the plugin host (the stand-in names it by its file).
        String plugin = new File(FileUtils.getWritePath(), ".jsDex.apk").getPath();
        Await.until(() -> RePlugin.getPluginInfo(".jsDex.apk") != null && plugin.equals(RePlugin.getPluginInfo(".jsDex.apk").getPath()));
    }

    @Test
    public void aZipWithTheWrongMd5IsNotLoadedAndKeepsTheOldVersion() throws Exception {
        awaitStart();
        SERVER.setScriptVersion(6);
        // As the player does when a play list's kv names a newer script.
        SPUtils.put("js_vernum", "6");
        SPUtils.put("md5", "0123456789abcdef0123456789abcdef");
        SPUtils.put("jsurl", SERVER.baseUrl() + "script/urlparse.zip");
        JsScriptUtils.JAVA_CALL_JS_FUNCTION = "";
        // The update run of getJsScript, here on this thread so that its end is known.
        Method update = JsScriptUtils.class.getDeclaredMethod("updateJS");
        update.setAccessible(true);
        update.invoke(null);

        // The zip is not unzipped and the version is not kept, so the next start fetches it again.
        assertEquals("", JsScriptUtils.JAVA_CALL_JS_FUNCTION);
        assertEquals(0, SPUtils.getInt("js_version", 0));
    }

    /** The start's own config answer has been kept, so it cannot overwrite the keys written next. */
    private static void awaitStart() {
        Await.until(() -> SPUtils.contains(ConstantsValue.SWITCH_STATUS));
    }

    private static android.content.SharedPreferences prefs() {
        return UstvApplication.instance.getSharedPreferences("ustv", Context.MODE_PRIVATE);
    }
}
