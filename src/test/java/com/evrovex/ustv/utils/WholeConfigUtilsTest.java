package com.evrovex.ustv.utils;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.server.ServerTestRunner;
import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * The app's start (UstvApplication: LocationUtils.location, WholeConfigUtils.init) keeps the city from the
 * location answer and is_ad, is_play, switch_status and the script and dex keys from the config (watch/kv.do).
 */
@RunWith(ServerTestRunner.class)
public class WholeConfigUtilsTest {

    @After
    public void switchesBack() {
        SERVER.setAdsOn(false);
        SERVER.setScriptVersion(0);
        JsScriptUtils.JAVA_CALL_JS_FUNCTION = "";
    }

    @Test
    public void theStartKeepsTheCityAndTheConfig() {
        Await.until(() -> SPUtils.contains(ConstantsValue.SWITCH_STATUS) && SPUtils.contains(ConstantsValue.CITY));
        assertEquals("深圳", SPUtils.getString(ConstantsValue.CITY, ""));
        assertEquals(1, SPUtils.getInt(ConstantsValue.SWITCH_STATUS, 0));
        assertFalse(SPUtils.getBoolean(ConstantsValue.IS_AD, true));
        assertTrue(SPUtils.getBoolean("is_play", false));
        assertEquals("", SPUtils.getString("jsurl", ""));

        // The next start, with ads and a new script and plugin on the server.
        SERVER.setAdsOn(true);
        SERVER.setScriptVersion(5);
        SPUtils.remove(ConstantsValue.SWITCH_STATUS);
        WholeConfigUtils.init();
        Await.until(() -> SPUtils.getString("dex_md5", "").length() == 32);
        assertTrue(SPUtils.getBoolean(ConstantsValue.IS_AD, false));
        assertEquals(1, SPUtils.getInt(ConstantsValue.SWITCH_STATUS, 0));
        assertEquals("5", SPUtils.getString("js_vernum", ""));
        assertEquals(SERVER.baseUrl() + "script/urlparse.zip", SPUtils.getString("jsurl", ""));
        assertEquals(32, SPUtils.getString("md5", "").length());
        assertEquals("5", SPUtils.getString("dex_vernum", ""));
        assertEquals(SERVER.baseUrl() + "script/jsDex.apk", SPUtils.getString("dex_url", ""));
        // The script and plugin it then loads are in before the server's switch goes back.
        String plugin = new File(FileUtils.getWritePath(), ".jsDex.apk").getPath();
        Await.until(() -> SPUtils.getInt("js_version", 0) == 5 && RePlugin.getPluginInfo(".jsDex.apk") != null
                && plugin.equals(RePlugin.getPluginInfo(".jsDex.apk").getPath()));
    }
}
