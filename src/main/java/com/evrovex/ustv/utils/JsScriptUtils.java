/*
 * Keeps two downloadable pieces current: a zipped JavaScript file whose text is exposed through
 * JAVA_CALL_JS_FUNCTION, and an apk installed as a RePlugin plugin. Both take the same path. The
 * server version number stored in SPUtils is compared with the locally recorded one, and the file
 * is downloaded when that version is newer or the local copy is absent. The file's MD5 is then
 * checked against a stored hash before the version is recorded and the file is used. The public
 * entry points queue the work on ThreadPoolUtils, and the workers are static synchronized on one
 * class lock, so the script and plugin updates never run at the same time.
 */
package com.evrovex.ustv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovex.ustv.UstvApplication;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipException;

import net.lingala.zip4j.core.ZipFile;

public class JsScriptUtils {

    /**
     * Script text read from urlparse.js. It stays empty until updateJS has extracted and read it,
     * and keeps its last value if a later update fails.
     */
    public static String JAVA_CALL_JS_FUNCTION = "";

    public static void getJsScript() {

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                updateJS();
            }
        });
    }

    private synchronized static void updateJS() {

        String path = FileUtils.getWritePath();
        String absZipJsFile = path + "/.urlparse.zip";
        String absJsFile = path + "/urlparse.js";

        // The server version arrives as a string under js_vernum; missing or unparsable text
        // counts as 0.
        int localVersion = SPUtils.getInt("js_version", 0);

        int updateVersion = 0;
        try {
            updateVersion = Integer.parseInt((String)SPUtils.get("js_vernum", "0"));
        } catch (Exception e) {}

        File zipJsFile = new File(absZipJsFile);
        // Example: a recorded version of 3 with js_vernum "4" downloads, while equal versions
        // download only when the zip file is missing.
        if (updateVersion > localVersion || !zipJsFile.exists()) {

            LogUtils.e("----------------------js更新中---------------------");
            try {
                String jsurl = (String) SPUtils.get("jsurl", "");
                java.net.URL url = new java.net.URL(jsurl);
                java.net.URLConnection con = url.openConnection();
                con.getContentLength();
                try (InputStream is = con.getInputStream(); OutputStream os = new FileOutputStream(absZipJsFile)) {
                    byte[] bs = new byte[1024];
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                }

                String md5 = MD5Utils.getFileMD5String(zipJsFile);
                // The version is recorded only after the MD5 matches, so a download that throws or
                // fails the check leaves js_version unchanged and the next call downloads again.
                if (TextUtils.equals(md5, (String)SPUtils.get("md5", ""))) {
                    SPUtils.put("js_version", updateVersion);
                } else {
                    // Not the archive named: it is neither unzipped nor kept.
                    zipJsFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {

            // Runs whether or not this call downloaded: a zip kept from an earlier run is
            // extracted again, which is how JAVA_CALL_JS_FUNCTION is filled after a restart.
            if (new File(absZipJsFile).exists()) {
                try {
                    ZipFile zipFile = new ZipFile(absZipJsFile);
                    // An encrypted archive gets a fixed password before extraction.
                    if (zipFile.isEncrypted()) {
                        zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
                    }

                    zipFile.extractAll(FileUtils.getWritePath());

                    try (FileInputStream inStream = new FileInputStream(absJsFile)) {
                        // The buffer is sized from available(), and the text is decoded with the
                        // default charset.
                        byte[] buffer = new byte[inStream.available()];
                        inStream.read(buffer);
                        JAVA_CALL_JS_FUNCTION = new String(buffer);
                    }
                    // The extracted script is removed after reading, so only the dot-named zip
                    // stays on disk.
                    new File(absJsFile).delete();
                } catch (ZipException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The plugin's recorded version and hash live in a separate preferences file, while the server
     * version, URL and expected hash come from SPUtils.
     */
    private static final String SP_SCRIPT_VERSION = "ustv";
    private static final String KEY_SCRIPT_VERSION = "dex_version";
    private static final String KEY_SCRIPT_URL = "dex_url";
    private static final String KEY_SCRIPT_MD5 = "dex_md5";
    private static final String KEY_SCRIPT_VERNUM = "dex_vernum";
    private static final String DEX_PLUGIN_NAME = "com.letv.dex";

    public static void getDex() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                updateDex();
            }
        });
    }

    private synchronized static void updateDex() {

        String path = FileUtils.getWritePath();
        String dexPath = path + "/.jsDex.apk";

        SharedPreferences spDex = UstvApplication.instance.getSharedPreferences(SP_SCRIPT_VERSION, Context.MODE_PRIVATE);
        int localVersion = spDex.getInt(KEY_SCRIPT_VERSION, 0);

        int updateVersion = 0;
        try {
            updateVersion = Integer.parseInt((String)SPUtils.get(KEY_SCRIPT_VERNUM, "0"));
        } catch (Exception e) {}

        // A download is also forced when no plugin named DEX_PLUGIN_NAME is installed, even at the
        // same version.
        if (updateVersion > localVersion || RePlugin.getPluginInfo(DEX_PLUGIN_NAME) == null) {
            LogUtils.e("====>Need to updagte dex updateVersion = " + updateVersion);

            try {
                String dexurl = (String) SPUtils.get(KEY_SCRIPT_URL, "");
                LogUtils.e("====>dexurl: " + dexurl);
                java.net.URL url = new java.net.URL(dexurl);
                java.net.URLConnection con = url.openConnection();
                con.getContentLength();
                try (InputStream is = con.getInputStream(); OutputStream os = new FileOutputStream(dexPath)) {
                    byte[] bs = new byte[1024];
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Verification runs on any apk present, whether downloaded now or earlier, so a matching
        // file reinstalls the plugin on each call whose version is not 0.
        try {
            File dexApk = new File(dexPath);
            if (dexApk.exists()) {
                String dexFileMd5 = MD5Utils.getFileMD5String(dexApk);
                LogUtils.e("====>dex file md5:" + dexFileMd5);
                String md5 = (String)SPUtils.get(KEY_SCRIPT_MD5, "");
                // On a match, the version and hash are saved with commit, which writes
                // synchronously.
                if (dexFileMd5.equals(md5)) {
                    LogUtils.e("====>md5 matched!");
                    SharedPreferences.Editor editor = spDex.edit();
                    editor.putInt(KEY_SCRIPT_VERSION, updateVersion);
                    editor.putString(KEY_SCRIPT_MD5, md5);
                    editor.commit();

                    // A version of 0, from a missing or unparsable dex_vernum, records the match
                    // but installs nothing. Otherwise an installed plugin with the same name is
                    // uninstalled before the new apk is installed and preloaded.
                    if (updateVersion != 0) {
                        //卸载旧插件
                        if (RePlugin.getPluginInfo(DEX_PLUGIN_NAME) != null) {
                            RePlugin.uninstall(DEX_PLUGIN_NAME);
                        }

                        //安装新插件
                        RePlugin.install(dexPath);
                        RePlugin.preload(DEX_PLUGIN_NAME);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
