package com.evrovex.ustv;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.activity.HomeTipsDialogActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.ad.AdApi;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.WholeConfigUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Test helpers shared by the test classes: the stand-in server's users, forms and events, and a few screen steps. */
public final class TestServer {
    private TestServer() {
    }

    /** A form POST to the server as user uid; returns the answer's data. */
    public static String post(String path, String uid, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Uid", uid);
        c.getOutputStream().write(form.getBytes(UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).getString("data");
        }
    }

    /** A form POST of name/value pairs (encoded) to the server as user uid; returns the answer's data as an object. */
    public static JSONObject post(String path, String uid, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], UTF_8))
                    .append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        }
        return new JSONObject(post(path, uid, form.toString()));
    }

    /** A newly registered user (a new mobile, the SMS code read from the server's log): the server's mem. */
    public static JSONObject register() throws Exception {
        String mobile = String.format("170%08d", System.nanoTime() / 1000 % 100_000_000L);
        post("memcenter/valid_msg.do", "", "mobile", mobile, "tp", "c");
        return post("memcenter/mobile_register.do", "", "mobile", mobile,
                "valid", SERVER.lastCode(mobile), "psw", "e10adc3949ba59abbe56e057f20f883e").getJSONObject("mem");
    }

    /** Stores the user of mem (id, name, avatar) as the app does after login; returns its id. */
    public static String logIn(JSONObject mem) throws Exception {
        return logIn(mem, null);
    }

    /** As {@link #logIn(JSONObject)}, with this self-description. */
    public static String logIn(JSONObject mem, String memDes) throws Exception {
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mem.getString("userId");
        user.userName = mem.getString("userName");
        user.userImg = mem.getString("userImg");
        user.memDes = memDes;
        UserUtils.saveUser(user);
        return user.userId;
    }

    /** Registers a new user and stores it, without an avatar, as the app does after login; returns its id. */
    public static String registerAndLogIn() throws Exception {
        JSONObject mem = register();
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mem.getString("userId");
        user.userName = mem.getString("userName");
        UserUtils.saveUser(user);
        return user.userId;
    }

    /** How many server events since index from hold every part. */
    public static int newEvents(int from, String... parts) {
        List<String> events = SERVER.events();
        int n = 0;
        for (String e : events.subList(from, events.size())) {
            boolean all = true;
            for (String p : parts) {
                all &= e.contains(p);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /**
     * The app's start has asked for the ad mix and the config; once both are kept the server's ads are switched
     * and the next start asks again (AdApi.initAdSize, WholeConfigUtils.init, as UstvApplication does).
     */
    public static void startWithAds(boolean on) {
        Await.until(() -> SPUtils.contains("adSizeList") && SPUtils.contains("switch_status"));
        SERVER.setAdsOn(on);
        SPUtils.remove("adSizeList");
        SPUtils.remove("switch_status");
        AdApi.initAdSize();
        WholeConfigUtils.init();
        Await.until(() -> SPUtils.contains("adSizeList") && SPUtils.contains("switch_status"));
        assertEquals(on, SPUtils.getBoolean("is_ad", !on));
    }

    /** MainActivity opens its daily tip at start; taken off so the next screen is the one a tap opens. */
    public static void skipDailyTip(MainActivity main) {
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeTipsDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap; the main looper then runs, as between a user's taps (ButterKnife ignores a second tap until it has). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device is connected, on this network type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE). */
    public static void onNetwork(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Runs step while no server answers (the app's setting points at a closed port), then points it back at SERVER. */
    public static void withServerDown(Runnable step) {
        System.setProperty("ustv.server", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("ustv.server", SERVER.baseUrl());
        }
    }

    /** No toast shows within ms milliseconds (an answer that arrives late reaches no screen). */
    public static void assertNoToastFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        Await.until(() -> System.currentTimeMillis() > end || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
